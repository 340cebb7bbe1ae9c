/*
 * Points the shared launcher at the route path of this app's splash screen.
 */
package com.lorvator.seniors.activity;

public class LauncherActivity extends com.zentafen.sign.activity.LauncherActivity {

    @Override
    protected String getSplashActivity() {
        return "/app/SplashActivity4";
    }
}
