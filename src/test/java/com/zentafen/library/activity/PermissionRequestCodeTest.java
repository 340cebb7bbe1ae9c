/*
 * Runs two Robolectric activities built on the library's permission base classes, and checks the
 * request code each one asks with and what happens once the grant comes back. Each test builds its
 * activity through setup() and calls the request method directly. It then reads the request that
 * the activity shadow recorded and grants those same permissions on the application shadow. Last,
 * it feeds onRequestPermissionsResult with the all-granted array that granted() builds.
 * App.mContext is set before each test because CallActivity checks its permissions against that
 * context.
 */
package com.zentafen.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Activities ask for storage with 10020 and for call permissions with 10040, and go on with the
 * job once the user grants them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequestCodeTest {

    /**
     * A presenter with no behaviour of its own; it exists only to fill the generic presenter type
     * of both activities, and each activity returns a fresh one from createPresenter.
     */
    static class NoPresenter extends BasePresenter<IBaseView> {
    }

    /** Starts a call as ConversationChatActivity does: asks with 10040 while a permission is missing. */
    public static class CallActivity extends BaseCallPermissionMvpActivity<IBaseView, NoPresenter> implements IBaseView {
        /**
         * Assigned only in the else branch of requestCallPermission, when every permission is
         * already held; the call test expects it to hold its user object after the granted result
         * is delivered, and it stays null while the request is still pending.
         */
        Object called;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate, because AppCompat activities refuse to
            // start without an AppCompat theme and setting it afterwards would be too late.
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

        @Override
        public NoPresenter createPresenter() {
            return new NoPresenter();
        }

        @Override
        public void findDataCallBack(Result result, Object obj) {
        }

        @Override
        public void requestCallPermission(Object object) {
            // The base call runs first. Then the three permissions a call needs are checked
            // against App.mContext; if any one of them is missing, the request goes out with 10040
            // and called is left untouched.
            super.requestCallPermission(object);
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!UIHelper.isHasPermission(App.mContext, permissions)) {
                super.requestPermission(10040);
            } else {
                called = object;
            }
        }
    }

    /** Picks a photo as FeedbackActivity does: asks with 10020 for storage. */
    public static class PhotoActivity extends BasePermissionMvpActivity<IBaseView, NoPresenter> implements IBaseView {
        /**
         * Counts how often the base class opened the picker; the storage test expects exactly one
         * opening after the grant, so a second opening would show up as 2.
         */
        int pickerShown;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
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

        @Override
        public NoPresenter createPresenter() {
            return new NoPresenter();
        }

        @Override
        public void findDataCallBack(Result result, Object obj) {
        }

        @Override
        public void showResourceSelectDialog() {
            pickerShown++;
        }
    }

    @Before
    public void appContext() {
        // The plain Application configured for this class does not set App.mContext, and
        // CallActivity's permission check reads it, so it is set before each test.
        App.mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aCallAsksWith10040AndStartsOnceGranted() {
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();
        Object user = new Object();
        // Nothing has been granted yet, so this call sends a request with 10040 instead of
        // recording the user.
        activity.requestCallPermission(user);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10040, request.requestCode);
        // The three are camera, microphone and storage, the same array that CallActivity checks.
        assertEquals(3, request.requestedPermissions.length);

        // Granting on the application shadow makes any permission check made after the result see
        // the permissions as held; the results array alone does not change what isHasPermission
        // returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(10040, request.requestedPermissions, granted(3));
        assertSame(user, activity.called);
    }

    @Test
    public void storageAsksWith10020AndOpensThePickerOnceGranted() {
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        // With nothing granted, the request is expected to go out with 10020 and leave the picker
        // closed.
        activity.requestPermission(10020);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10020, request.requestCode);
        // Only the first requested permission is checked, so the array may hold more than one.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(10020, request.requestedPermissions, granted(1));
        assertEquals(1, activity.pickerShown);
    }

    /**
     * Builds a grantResults array of the given length with every entry set to PERMISSION_GRANTED,
     * to match the permissions array passed beside it; for example, granted(3) gives {0, 0, 0}.
     */
    private static int[] granted(int count) {
        int[] results = new int[count];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        return results;
    }
}
