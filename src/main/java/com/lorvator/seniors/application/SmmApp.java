/*
 * Hooks this app into the base App for startup, sign-out and Rong messaging setup. Sign-out opens
 * the splash screen, logs out of RongIM, Facebook and Firebase, and clears stored user info. It
 * then posts an ActivityFinish event that names the splash screen. The last two overrides supply
 * this app's own message item provider and receive listener.
 */
package com.lorvator.seniors.application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.rong.CustomizeMessageItemProvider;
import com.lorvator.seniors.activity.SplashActivity;
import com.lorvator.seniors.listener.OnReceiveMessageWrapperListener;
import com.lorvator.seniors.manager.SmmUserManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class SmmApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        // Built only for the work its constructor does; the instance is not kept.
        new SmmUserManager();
        //初始化声网引擎
        AgoraEngineManager.Instance();
    }

    @Override
    public void exitAppStartSplash() {
        // Navigation to the splash route starts before any logout, so it has already been
        // requested even if a later step throws.
        this.startSplashActivity();
        RongIM.getInstance().logout();
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
        AppUserManager.Instance().clearUserInfo();
        String className = SplashActivity.class.getSimpleName();
        ActivityFinish finish = new ActivityFinish(true, className);
        EventBusManager.Instance().post(finish);
    }

    @Override
    public CustomizeMessageItemProvider getCustomizeMessageItemProvider() {
        return new com.lorvator.seniors.rong.CustomizeMessageItemProvider();
    }

    private void startSplashActivity() {
        ARouter.getInstance().build("/app/SplashActivity4").navigation();
    }

    @Override
    public RongIMClient.OnReceiveMessageWrapperListener getOnReceiveMessageWrapperListener() {
        return new OnReceiveMessageWrapperListener();
    }

}
