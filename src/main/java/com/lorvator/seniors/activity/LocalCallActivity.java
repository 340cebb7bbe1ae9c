/*
 * Specialises the shared local call screen with this app's gender dictionary id and its own
 * dialogs for saying hi and for having too few coins. Each dialog gets the other user as its
 * userInfo argument and cannot be cancelled. Each ends this activity when its operate action is
 * clicked.
 */
package com.lorvator.seniors.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.view.GoldInadequateDialog;
import com.lorvator.seniors.view.SayHiCommunicationDialog;

@Route(path = "/app/LocalCallActivity")
public class LocalCallActivity extends com.zentafen.interact.activity.LocalCallActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected void showAlertSayHiDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SayHiCommunicationDialog mSayHiDialog = new SayHiCommunicationDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        mSayHiDialog.setArguments(bundle);
        mSayHiDialog.setOnClickListener(new com.zentafen.interact.view.SayHiCommunicationDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        // setCancelable(false) blocks dismissal by back press or outside touch, leaving the
        // operate click to close the screen.
        mSayHiDialog.setCancelable(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(mSayHiDialog, "sayHiCommunicationDialog");
        // commitAllowingStateLoss adds the dialog even if the activity state was already saved,
        // instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void showBuyCoinsDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        GoldInadequateDialog mCoinsDialog = new GoldInadequateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        mCoinsDialog.setArguments(bundle);
        mCoinsDialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        // Same non-cancelable setup as the say-hi dialog, so the coin prompt also leads out only
        // through its operate click.
        mCoinsDialog.setCancelable(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(mCoinsDialog, "goldInadequateDialog");
        transaction.commitAllowingStateLoss();
    }
}
