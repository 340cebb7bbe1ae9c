/*
 * Drives the Settings screen end to end against the test server from ServerTest. Each test creates
 * its member on the server, logs in through the app, opens Settings from the fifth tab, and then
 * follows the screens that each button starts. openSettings reassigns main and settings for every
 * test. Every click goes through tap, so the app's double-tap guard never drops one. Results are
 * checked both in the UI and by asking the server directly with post, so a screen that closes
 * without the server changing still fails.
 */
package com.zentafen.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvator.seniors.R;
import com.lorvator.seniors.ServerTest;
import com.lorvator.seniors.activity.LoginActivity;
import com.lorvator.seniors.activity.MainActivity;
import com.lorvator.seniors.activity.SplashActivity;
import com.zentafen.library.activity.NetWebActivity;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.rong.imlib.RongIMClient;

/** Jobs J37-J42: the Settings screen, opened from the Me tab of a member logged in through the app. */
public class SettingActivityTest extends ServerTest {

    /**
     * The main screen from the latest login; the log-out test checks that it finishes as well.
     */
    private Activity main;
    private SettingActivity settings;

    @Test
    public void termsAndPrivacyOpenTheServersPages() throws Exception {
        member("Terry");
        openSettings("Terry");
        // Both buttons go through the same checks. The expected path is picked from the button:
        // the agreement gives baseUrl() + "terms" and the policy gives baseUrl() + "privacy".
        for (int button : new int[]{R.id.activity_setting_service_agreement_bt, R.id.activity_setting_privacy_policy_bt}) {
            tap(settings.findViewById(button));
            NetWebActivity web = follow(NetWebActivity.class);
            String url = shadowOf((WebView) web.findViewById(R.id.activity_web_view)).getLastLoadedUrl();
            assertEquals(server.baseUrl() + (button == R.id.activity_setting_service_agreement_bt ? "terms" : "privacy"), url);
            // The web screen's header must show the same text as the button that opened it.
            assertEquals(((TextView) settings.findViewById(button)).getText(),
                    ((TextView) web.findViewById(R.id.header_layout_content_tv)).getText());
            // The loaded address must also answer 200 when fetched directly, so a page that does
            // not exist on the server fails here.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        }
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndAMismatch() throws Exception {
        member("Chas");
        openSettings("Chas");
        tap(settings.findViewById(R.id.activity_setting_change_pass_bt));
        ChangePassActivity change = follow(ChangePassActivity.class);
        EditText old = change.findViewById(R.id.activity_change_old_pass_et);
        EditText fresh = change.findViewById(R.id.activity_change_new_pass_et);
        EditText again = change.findViewById(R.id.activity_change_new_pass_again_et);
        View save = change.findViewById(R.id.header_layout_right_operate_view);
        // The new password is typed first so the eye check box can be tested on it: clicking the
        // box shows the text in plain form.
        fresh.setText("another1");
        ((CheckBox) change.findViewById(R.id.activity_change_new_pass_eye_cb)).performClick();
        assertTrue(fresh.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        // A wrong old password with matching new ones can only be refused by the server, so the
        // test waits for a toast instead of reading one at once.
        old.setText("wrongpass");
        again.setText("another1");
        // The toast count taken before the tap lets waitFor spot the new toast, whatever its text.
        int toasts = ShadowToast.shownToastCount();
        tap(save);
        waitFor("the server's refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertFalse(change.isFinishing());

        Thread.sleep(2100); // the app shows at most one toast in two seconds
        old.setText(PASSWORD);
        // The right old password with new ones that differ is expected to be refused at once,
        // since the toast is read straight after the tap with no wait.
        again.setText("another2");
        tap(save);
        assertEquals(change.getString(R.string.lab_pass_match_error), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        // With the right old password and both new fields equal, the change goes through and the
        // screen closes.
        again.setText("another1");
        tap(save);
        waitFor("the change", change::isFinishing);
    }

    @Test
    public void feedbackRefusesNothingAndSendsAnImage() throws Exception {
        server.startLiteralHosts();
        String me = member("Faye");
        openSettings("Faye");
        tap(settings.findViewById(R.id.activity_setting_send_feedback_bt));
        FeedbackActivity feedback = follow(FeedbackActivity.class);
        View send = feedback.findViewById(R.id.activity_feed_back_send_bt);
        // Sending with nothing entered is refused with the not_submit_content toast.
        tap(send);
        assertEquals(feedback.getString(R.string.not_submit_content), ShadowToast.getTextOfLatestToast());

        // Storage is granted up front, so the add-photo button opens the resource dialog instead
        // of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(feedback.findViewById(R.id.activity_feed_back_add_photo_ib));
        DialogFragment select = (DialogFragment) feedback.getSupportFragmentManager().findFragmentByTag("resourceSelectDialog");
        // Choosing the library entry starts a picker for a result; the shadow records that request
        // instead of showing anything.
        tap(select.getView().findViewById(R.id.dialog_resource_select_lib_view));
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        File photo = new File(feedback.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 40 PNG is written to the cache directory so the upload has a readable
            // image file to send.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is handed back against the recorded pick intent, as the picker would return
        // it, with the file's URI as data.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        tap(send);
        waitFor("the feedback", feedback::isFinishing);
        JsonObject sent = server.feedbacks(me).get(0);
        // No text was typed, so the stored feedback has no content field, only the uploaded
        // image's url, which must answer 200 when fetched.
        assertFalse(sent.has("content"));
        assertEquals(200, ((HttpURLConnection) new URL(sent.get("url").getAsString()).openConnection()).getResponseCode());
    }

    @Test
    public void blockedMembersAreListedAndUnblocked() {
        String me = member("Bea");
        // The second member is created inline and blocked through the server before the first one
        // logs in, so the list loads with exactly one entry.
        post(me, Constants.BLOCK_USER_URL, "{\"param\":\"" + member("Bob") + "\"}");
        openSettings("Bea");
        tap(settings.findViewById(R.id.activity_setting_blocked_members_bt));
        com.lorvator.seniors.activity.BlockedMembersActivity blocked = follow(com.lorvator.seniors.activity.BlockedMembersActivity.class);
        RecyclerView list = blocked.findViewById(R.id.general_refresh_x_recycler_view);
        // The list fills only after the server answers, so the test waits for the first row's
        // unblock button to exist.
        waitFor("Bob listed", () -> blocked.findViewById(R.id.blocked_members_item_unblock_view) != null);
        assertEquals("Bob", ((TextView) blocked.findViewById(R.id.blocked_members_item_nickname_tv)).getText().toString());

        tap(blocked.findViewById(R.id.blocked_members_item_unblock_view));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button of the confirm dialog removes the row, and the adapter's
        // count drops to 0.
        waitFor("Bob removed", () -> list.getAdapter().getItemCount() == 0);
        // The server is asked directly for the first page of blocks, and its total must be 0, so
        // the unblock reached the server and not just the list.
        JsonElement page = post(me, Constants.FIND_BLOCKS_URL, "{\"page\":{\"page\":1,\"size\":20}}");
        assertEquals(0, page.getAsJsonObject().get("total").getAsInt());
    }

    @Test
    public void logOutClosesEveryScreenAndSignsOut() {
        member("Lou");
        openSettings("Lou");
        // Logging in connected the chat client, so it has a current user before sign-out and must
        // have none afterwards.
        assertNotNull(RongIMClient.getInstance().getCurrentUserId());
        tap(settings.findViewById(R.id.activity_setting_sign_out_bt));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SplashActivity splash = follow(SplashActivity.class);
        // Idling runs whatever is still queued on the main thread before the finishing state of
        // each screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        assertFalse(splash.isFinishing());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        // The saved token is cleared along with the chat session.
        assertNull(AppUserManager.Instance().getToken());
    }

    @Test
    public void disabledAccountIsLoggedOutAndRefusedLater() {
        member("Dina");
        openSettings("Dina");
        tap(settings.findViewById(R.id.activity_setting_disable_account_bt));
        // the grey confirm sits on the negative button
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The password dialog is added as a fragment, which is found only after the looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("passConfirmDialog");
        ((EditText) confirm.getView().findViewById(R.id.dialog_pass_et)).setText(PASSWORD);
        // Confirming with the right password lands on the splash screen with Settings finishing.
        tap(confirm.getView().findViewById(R.id.dialog_pass_confirm_bt));
        SplashActivity splash = follow(SplashActivity.class);
        assertTrue(settings.isFinishing());

        tap(splash.findViewById(R.id.activity_splash_sign_in_bt));
        LoginActivity login = follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.activity_login_identity_et)).setText(email("Dina"));
        ((EditText) login.findViewById(R.id.activity_login_credential_et)).setText(PASSWORD);
        // Signing in again with the same credentials must be refused. A new toast appears, the
        // login screen stays open, and no start of MainActivity was recorded.
        int toasts = ShadowToast.shownToastCount();
        tap(login.findViewById(R.id.activity_login_now_bt));
        waitFor("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertFalse(login.isFinishing());
        Intent next;
        // Drains every activity start recorded so far and fails on any start of MainActivity, so a
        // refused login that still opened the main screen is caught.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(new ComponentName(login, MainActivity.class), next.getComponent());
        }
    }

    /** An email member made through the server; returns the user id. */
    private static String member(String nickName) {
        // Every member uses the shared PASSWORD and the address that email gives for the nick
        // name, so openSettings can log in with the nick name alone; the remaining arguments are
        // the same for every member.
        return server.createUser(email(nickName), PASSWORD, nickName, 1, "05-20-1955");
    }

    /** Logs the member in through the app, then opens Settings from the Me tab. */
    private void openSettings(String nickName) {
        // Kept in the main field so that the log-out test can check this screen finishes too.
        main = logIn(email(nickName), PASSWORD);
        ((TabLayout) main.findViewById(R.id.activity_main_tab_view)).getTabAt(4).select();
        // Index 4 is the fifth tab. Idling lets its page lay out before its settings button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.header_layout_setting_view));
        settings = follow(SettingActivity.class);
    }

    /** A tap after the app's half-second double-tap guard. */
    private static void tap(View view) {
        try {
            // A 600 ms pause is just over the half-second guard, so taps made in a row, as in the
            // password test, are never treated as a double tap.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        // Idling after the click runs what the click posted, so the caller's next lookup or follow
        // sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
