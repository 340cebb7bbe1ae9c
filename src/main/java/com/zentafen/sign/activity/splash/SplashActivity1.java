/*
 * Abstract splash screen that only inflates the activity_splash1 layout; everything else comes
 * from SplashActivity4.
 */
package com.zentafen.sign.activity.splash;

import android.os.Bundle;

import com.zentafen.sign.R;

public abstract class SplashActivity1 extends SplashActivity4 {

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_splash1);
        return true;
    }

}
