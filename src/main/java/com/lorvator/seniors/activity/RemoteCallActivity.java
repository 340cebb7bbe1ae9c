/*
 * Adapts the shared remote call screen to this app by supplying the gender dictionary id and its
 * own two dialogs. Both dialogs receive objUserInfo from the base activity, ignore back and
 * outside taps, and end the activity when their operate button is clicked. Each dialog is added
 * under its own tag.
 */
package com.lorvator.seniors.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.view.GoldInadequateDialog;
import com.lorvator.seniors.view.SayHiCommunicationDialog;

@Route(path = "/app/RemoteCallActivity")
public class RemoteCallActivity extends com.zentafen.interact.activity.RemoteCallActivity {

    @Override
    protected int[] getGenderParams() {
        // Returns a single-element array holding the gender dictionary id.
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected void showAlertSayHiDialog(String title) {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        SayHiCommunicationDialog communicationDialog = new SayHiCommunicationDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // objUserInfo comes from the base class and is handed to the dialog as an argument.
        bundle.putParcelable("userInfo", objUserInfo);
        communicationDialog.setArguments(bundle);
        communicationDialog.setOnClickListener(new com.zentafen.interact.view.SayHiCommunicationDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        // Being non-cancelable, the dialog is not closed by back or outside taps; its operate
        // button finishes the activity.
        communicationDialog.setCancelable(false);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(communicationDialog, "sayHiCommunicationDialog");
        // commitAllowingStateLoss avoids the exception that commit raises once the activity state
        // has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showBuyCoinsDialog() {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        GoldInadequateDialog inadequateDialog = new GoldInadequateDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", objUserInfo);
        inadequateDialog.setArguments(bundle);
        inadequateDialog.setOnClickListener(new com.zentafen.interact.view.GoldInadequateDialog.OnClickListener() {
            @Override
            public void onOperateClick() {
                finish();
            }
        });
        // This dialog uses the same non-cancelable pattern as the say-hi dialog.
        inadequateDialog.setCancelable(false);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(inadequateDialog, "goldInadequateDialog");
        transaction.commitAllowingStateLoss();
    }
}
