/*
 * Adapts the library video call screen: it checks camera, microphone and storage permissions, then
 * the user's coins and minutes, before starting a call. It then opens either the call or a
 * non-cancelable top-up dialog carrying the callee. The gender dictionary id is given to the base
 * class through getGenderParams.
 */
package com.lorvator.seniors.fragment;

import android.Manifest;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;
import com.lorvator.seniors.data.SMMDataID;
import com.lorvator.seniors.view.GoldInadequateDialog;

@Route(path = "/app/VideoCallFragment")
public class VideoCallFragment extends com.zentafen.message.fragment.VideoCallFragment {

/**
 * 获取当前性别;
 * @return
 */
@Override
protected int[]getGenderParams(){
           return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
           }

@Override
public void requestCallPermission(Object obj){
        // The base handling runs first. obj is then cast to BaseUserInfo, so callers must pass
        // one.
        super.requestCallPermission(obj);
        String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext,permissions)){//没有权限;
        super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        }else{
        UserCoinsMinutes userCoinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        // Missing coin data counts as zero coins and zero minutes, which leads to the top-up
        // dialog.
        int minutes=0;
        int coins=0;
        if (userCoinsMinutes!=null){
        minutes=userCoinsMinutes.getMinutes();
        coins=userCoinsMinutes.getCoins();
        }
        BaseUserInfo userInfo = (BaseUserInfo) obj;
        // The call is blocked only when both are short. For example, 50 coins and 0 minutes show
        // the dialog, while 50 coins with 3 minutes, or 150 coins with 0 minutes, start the call.
        if (coins<100&&minutes<= 0 ){
        showBuyCoinsDialog(userInfo);
        }else{
        UIHelper.startVideoCallActivity(userInfo);
        }
        }
        }

private void showBuyCoinsDialog(BaseUserInfo userInfo){
        FragmentManager childFragmentManager = super.getChildFragmentManager();
        GoldInadequateDialog dialog=new GoldInadequateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo",userInfo);
        dialog.setArguments(bundle);
        // Not cancelable, so back presses and outside taps do not dismiss it.
        dialog.setCancelable(false);
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.add(dialog,"goldInadequateDialog");
        fragmentTransaction.commitAllowingStateLoss();
        }

        }
