/*
 * Feeds RequestManager raw JSON answers, as a finished network call would, and checks where each
 * answer goes. Before each test a fresh RequestManager is built on a started FragmentActivity with
 * a lambda that stores the parsed Result in received, so received staying null shows that the
 * callback was skipped. TestApp counts sign-outs instead of leaving the app. Its ARouter setup
 * lets the 9001 answer start a routed activity, which the application shadow then records.
 */
package com.zentafen.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.rong.CustomizeMessageItemProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.rong.imlib.RongIMClient;

/**
 * Every answer passes RequestManager: 200 reaches the screen's callback, an 85xx code signs the
 * user out to the splash instead, and 9001 opens the avatar upload screen instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RequestManagerTest.TestApp.class)
public class RequestManagerTest {

    /** The library's App with only what these answers reach: the context, routes and sign-out. */
    public static class TestApp extends App {
        /**
         * Incremented by exitAppStartSplash. Robolectric creates a new application for every test,
         * so the count starts at 0 each time.
         */
        int signOuts;

        @Override
        public void onCreate() {
            // Set before ARouter starts so that code reading App.mContext during the tests finds
            // this application; the tests cast it back to TestApp to read signOuts.
            mContext = this;
            // Debug mode loads the routes without the installed-version check (the test manifest
            // has no versionName) and lets onTerminate reset ARouter after each test.
            ARouter.openDebug();
            ARouter.init(this);
        }

        @Override
        public void exitAppStartSplash() {
            signOuts++;
        }

        @Override
        public CustomizeMessageItemProvider getCustomizeMessageItemProvider() {
            return null;
        }

        @Override
        public RongIMClient.OnReceiveMessageWrapperListener getOnReceiveMessageWrapperListener() {
            return null;
        }
    }

    private Result received;
    private RequestManager requestManager;

    @Before
    public void newRequest() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The tag given here is copied into each Result, as code200ReachesTheCallback checks.
        requestManager = new RequestManager("tag", activity, result -> received = result);
    }

    @Test
    public void code200ReachesTheCallback() {
        requestManager.requestResult("{\"code\":200,\"success\":true,\"message\":\"ok\",\"data\":{\"userId\":\"u1\"}}");
        assertEquals(200, received.getCode());
        assertEquals("tag", received.getTag());
        // data comes back as the JSON text of the object, not as a parsed object.
        assertEquals("{\"userId\":\"u1\"}", received.getData());
        assertEquals(0, ((TestApp) App.mContext).signOuts);
    }

    @Test
    public void code85xxSignsOutInsteadOfTheCallback() {
        requestManager.requestResult("{\"code\":8502,\"success\":false,\"message\":\"expired\"}");
        // The code field alone decides the route: 8502 falls in the 85xx range, so the callback
        // never runs and exactly one sign-out is counted.
        assertNull(received);
        assertEquals(1, ((TestApp) App.mContext).signOuts);
    }

    @Test
    public void code9001OpensTheAvatarUploadInsteadOfTheCallback() {
        requestManager.requestResult("{\"code\":9001,\"success\":false,\"message\":\"avatar\"}");
        // Idling runs whatever the 9001 handling posted to the main thread, so the started
        // activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(received);
        Intent started = shadowOf((Application) App.mContext).getNextStartedActivity();
        assertEquals("com.lorvator.seniors.activity.UploadAvatarActivity", started.getComponent().getClassName());
    }
}
