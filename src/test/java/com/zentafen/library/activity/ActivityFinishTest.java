/*
 * Checks how BaseActivity screens respond to ActivityFinish events on the event bus. Two trivial
 * subclasses are opened before each test and destroyed after it. The second extends the first only
 * to have a different class name. Each test posts one event and reads isFinishing straight after
 * the post. One event closes all screens, one closes all but the named screen, and one closes only
 * the named screen.
 */
package com.zentafen.library.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.manager.EventBusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Every BaseActivity listens for ActivityFinish on the event bus: log-out closes all screens but
 * the splash, sign-in closes the splash by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityFinishTest {

    /**
     * A minimal BaseActivity whose class name the events can name.
     */
    public static class SplashActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate, because the theme must be in place
            // before the window is built.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected boolean onMyCreate(Bundle savedInstanceState) {
            return true;
        }

        @Override
        protected void initViews() {
        }
    }

    /**
     * Its only difference from SplashActivity is its name, so name-based events can tell the two
     * screens apart.
     */
    public static class MainActivity extends SplashActivity {
    }

    private ActivityController<SplashActivity> splash;
    private ActivityController<MainActivity> main;

    @Before
    public void openBoth() {
        // Both screens are opened, each to its resumed state.
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void closeBoth() {
        // Destroying both after each test keeps the screens of one test from seeing the next
        // test's events.
        splash.destroy();
        main.destroy();
    }

    @Test
    public void finishAllClosesEveryScreen() {
        // ActivityFinish(true) names no screen, so every screen closes.
        EventBusManager.Instance().post(new ActivityFinish(true));
        assertTrue(splash.get().isFinishing());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void finishAllButOneKeepsTheNamedScreen() {
        // With true and a name, the named screen is spared and the rest close.
        EventBusManager.Instance().post(new ActivityFinish(true, "SplashActivity"));
        assertFalse(splash.get().isFinishing());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void finishByNameClosesOnlyThatScreen() {
        // With only a name, only that screen closes.
        EventBusManager.Instance().post(new ActivityFinish("SplashActivity"));
        assertTrue(splash.get().isFinishing());
        assertFalse(main.get().isFinishing());
    }
}
