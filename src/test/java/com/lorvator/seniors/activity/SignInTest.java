/*
 * Drives the app from its launcher through the splash, login, password reset, registration, Google
 * sign-in and server-address screens against the test server. Each test creates its users on the
 * server, launches the app and follows each started activity in turn, typing into fields and
 * tapping buttons by id. Taps go through a throttle kept in a static map, so the same button is
 * never tapped twice within 600 ms. Toast checks first clear the app's own toast limit by
 * reflection, and screens started for a result are answered with RESULT_OK through Robolectric. A
 * system property set by the Google test is cleared after every test.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorvator.seniors.R;
import com.lorvator.seniors.ServerTest;
import com.zentafen.library.activity.NetWebActivity;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.activity.ConfirmPassActivity;
import com.zentafen.sign.activity.ForgotPassActivity;
import com.zentafen.sign.activity.UpdateLinkActivity;
import com.zentafen.sign.activity.VerifCodeConfActivity;
import com.zentafen.sign.fragment.RegisterNickFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StandInSignIn;

/** J1-J8: the app's start and its sign-in screens, from the launcher. */
public class SignInTest extends ServerTest {

    /**
     * Holds the time of the last tap on each button; it is static, so it outlives a single test.
     */
    private static final java.util.Map<View, Long> lastTaps = new java.util.HashMap<>();

    /**
     * Runs after every test, so the account set by the Google sign-in test never leaks into a
     * later one.
     */
    @After
    public void noSignInAccount() {
        System.clearProperty(StandInSignIn.ACCOUNT_PROPERTY);
    }

    @Test
    public void startWithoutSavedTokenOpensTheSplash() {
        Activity launcher = launch();
        assertEquals(LauncherActivity.class, launcher.getClass());
        follow(SplashActivity.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void startWithSavedTokenChecksItAndOpensTheMainScreen() {
        server.createUser("kept@seniors.example", "secret1", "Kept Token", 1, "03-04-1950");
        logIn("kept@seniors.example", "secret1");
        // Drops the activities already queued by the login, so that the follow below sees only
        // what the new launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch();
        follow(MainActivity.class);
    }

    @Test
    public void agreementLinksOpenTheWebPage() {
        launch();
        TextView agreement = follow(SplashActivity.class).findViewById(R.id.activity_splash_user_agreement_tv);
        Spanned text = (Spanned) agreement.getText();
        String terms = agreement.getContext().getString(R.string.service_agreement);
        int start = text.toString().indexOf(terms);
        // The span for the terms is found by where the agreement string's text sits inside the
        // whole label, and clicking it opens the web screen.
        text.getSpans(start, start + terms.length(), ClickableSpan.class)[0].onClick(agreement);
        NetWebActivity web = follow(NetWebActivity.class);
        assertEquals(terms, ((TextView) web.findViewById(R.id.header_layout_content_tv)).getText().toString());
        assertEquals(server.baseUrl() + "terms", shadowOf(web.<android.webkit.WebView>findViewById(R.id.activity_web_view)).getLastLoadedUrl());
    }

    @Test
    public void logInChecksTheFormThenOpensTheMainScreenAndClosesTheSplash() throws Exception {
        server.createUser("bob@seniors.example", "secret1", "Bob Brown", 1, "03-04-1950");
        launch();
        SplashActivity splash = follow(SplashActivity.class);
        splash.findViewById(R.id.activity_splash_sign_in_bt).performClick();
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.activity_login_identity_et, "bob@seniors.example");
        tap(login, R.id.activity_login_now_bt);
        // No password has been typed yet, so the form shows the length error in its hint and sends
        // nothing.
        assertEquals(login.getString(R.string.password_length_error), text(login, R.id.activity_login_credential_hint_tv));

        type(login, R.id.activity_login_credential_et, "wrong12");
        allowToast();
        tap(login, R.id.activity_login_now_bt);
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The email or password is wrong", ShadowToast.getTextOfLatestToast());
        // After the refusal no further screen has been started.
        assertNull(peekStarted());

        type(login, R.id.activity_login_credential_et, "secret1");
        tap(login, R.id.activity_login_now_bt);
        follow(MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        server.createUser("cat@seniors.example", "oldpass", "Cat Green", 2, "03-04-1950");
        launch();
        follow(SplashActivity.class).findViewById(R.id.activity_splash_sign_in_bt).performClick();
        follow(LoginActivity.class).findViewById(R.id.activity_login_forgot_pass_view).performClick();
        ForgotPassActivity forgot = follow(ForgotPassActivity.class);
        assertFalse(forgot.findViewById(R.id.activity_forget_pass_continue_bt).isEnabled());
        type(forgot, R.id.activity_forget_pass_email_et, "cat@seniors.example");
        tap(forgot, R.id.activity_forget_pass_continue_bt);
        VerifCodeConfActivity verify = follow(VerifCodeConfActivity.class);
        Matcher code = Pattern.compile("code is (\\d{6})").matcher(server.latestMailTo("cat@seniors.example"));
        assertTrue(code.find());

        // The wrong code only has to differ from the mailed one: if the mail says 000000 the test
        // types 111111, and 000000 otherwise.
        String wrong = code.group(1).equals("000000") ? "111111" : "000000";
        type(verify, R.id.activity_verif_code_conf_et, wrong);
        tap(verify, R.id.activity_verif_code_conf_bt);
        // The code is only checked by the server when the new password is confirmed, so the screen
        // opens even for the wrong code.
        ConfirmPassActivity confirm = follow(ConfirmPassActivity.class);
        type(confirm, R.id.activity_confirm_pass_new_et, "newpass");
        type(confirm, R.id.activity_confirm_pass_new_again_et, "newpass");
        allowToast();
        tap(confirm, R.id.activity_confirm_pass_bt);
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The verification code is wrong or has expired", ShadowToast.getTextOfLatestToast());
        // Going back returns to the code screen, where the right code is typed over the wrong one.
        confirm.onBackPressed();

        type(verify, R.id.activity_verif_code_conf_et, code.group(1));
        tap(verify, R.id.activity_verif_code_conf_bt);
        confirm = follow(ConfirmPassActivity.class);
        type(confirm, R.id.activity_confirm_pass_new_et, "newpass");
        type(confirm, R.id.activity_confirm_pass_new_again_et, "newpass");
        tap(confirm, R.id.activity_confirm_pass_bt);
        // The reset ends in a dialog whose positive button takes the member back to the splash.
        waitFor("the reset", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(SplashActivity.class);
        assertTrue(verify.isFinishing());
        // Logging in with the new password proves the reset reached the server.
        logIn("cat@seniors.example", "newpass");
    }

    @Test
    public void registrationWithEmailEndsOnTheMainScreen() throws Exception {
        server.startLiteralHosts();
        // Granting location and storage up front keeps permission prompts out of the registration
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        follow(SplashActivity.class).findViewById(R.id.activity_splash_email_sign_up_bt).performClick();
        RegisterActivity register = follow(RegisterActivity.class);
        type(register, R.id.fragment_register_param_et, "dan@seniors.example");
        submit(register);
        type(register, R.id.fragment_register_param_et, "secret1");
        submit(register);
        type(register, R.id.fragment_register_param_et, "Dan White");
        submit(register);
        RadioGroup genders = register.findViewById(R.id.fragment_register_param_rg);
        // Picks the first choice in the gender group.
        genders.getChildAt(0).performClick();
        submit(register);
        Fragment birthday = register.getSupportFragmentManager().findFragmentById(R.id.activity_register_content_frame);
        // The date picker belongs to the birthday page, so it is found through that page's child
        // fragment manager, and it is confirmed with the date it starts with.
        DialogFragment picker = (DialogFragment) birthday.getChildFragmentManager().findFragmentByTag("datePickerDialog");
        picker.getView().findViewById(R.id.dialog_date_select_confirm_bt).performClick();
        submit(register);

        // no address for the device's place: the member chooses it from the app's own list
        waitFor("the location dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the main looper run, so the region dialog fragment is added before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment regions = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("regionSelectDialog");
        ListView list = regions.getView().findViewById(R.id.dialog_region_select_list_view);
        // Picks the first entry at each of three levels, idling first so that the list is refilled
        // before every click.
        for (int level = 0; level < 3; level++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            list.performItemClick(null, 0, 0);
        }
        regions.getView().findViewById(R.id.dialog_region_select_confirm_bt).performClick();
        submit(register);

        register.findViewById(R.id.fragment_register_avatar_add_view).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment source = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("resourceSelectDialog");
        source.getView().findViewById(R.id.dialog_resource_select_lib_view).performClick();
        // Answers the gallery request with the photo's file URI, after which the app starts a crop
        // screen.
        answer(register, new Intent().setData(Uri.fromFile(photo())));
        Uri cropped = peekStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop answer is given by copying the photo to the output path the app asked for, then
        // answering OK with an empty intent.
        java.nio.file.Files.copy(photo().toPath(), new File(Tools.getPathForUri(cropped)).toPath());
        answer(register, new Intent());
        submit(register);
        follow(MainActivity.class);
        assertTrue(register.isFinishing());
        BasicInfo member = AppUserManager.Instance().getBasicInfo();
        // The avatar was uploaded, so the member's avatar is an address on the image host and no
        // longer a local path.
        assertTrue(member.getAvatar(), member.getAvatar().startsWith("http://img.photos.example/"));
        // The region chosen from the app's list gave the member a country.
        assertFalse(member.getCountryName().isEmpty());
    }

    @Test
    public void googleSignInOfANewAccountStartsRegistrationWithoutEmailPages() {
        // The property named by StandInSignIn.ACCOUNT_PROPERTY holds the account email; it is
        // cleared after the test.
        System.setProperty(StandInSignIn.ACCOUNT_PROPERTY, "eve@gmail.example");
        launch();
        SplashActivity splash = follow(SplashActivity.class);
        splash.findViewById(R.id.activity_splash_google_login_bt).performClick();
        answer(splash, new Intent());
        RegisterActivity register = follow(RegisterActivity.class);
        Fragment first = register.getSupportFragmentManager().findFragmentById(R.id.activity_register_content_frame);
        assertEquals(RegisterNickFragment.class, first.getClass());
        // A Google account skips the email and password pages, so registration opens on the
        // nickname page as step 1 of 5.
        assertEquals("1/5", text(register, R.id.activity_register_step_view));
    }

    @Test
    public void longPressOnTheSplashSetsTheServerAddress() throws Exception {
        server.createUser("fay@seniors.example", "secret1", "Fay Black", 2, "03-04-1950");
        // The app starts pointed at an address other than the test server's, so the login below
        // only works once the long-press screen has saved the right one.
        pointAppAt("http://127.0.0.1:9/senior/");
        launch();
        SplashActivity splash = follow(SplashActivity.class);
        assertTrue(splash.findViewById(R.id.activity_splash_sign_in_bt).performLongClick());
        UpdateLinkActivity link = follow(UpdateLinkActivity.class);
        // The trailing slash is stripped from the base address before it is typed.
        type(link, R.id.activity_update_link_url_et, server.baseUrl().replaceAll("/$", ""));
        tap(link, R.id.activity_update_link_save_bt);
        assertTrue(link.isFinishing());
        splash.findViewById(R.id.activity_splash_sign_in_bt).performClick();
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.activity_login_identity_et, "fay@seniors.example");
        type(login, R.id.activity_login_credential_et, "secret1");
        tap(login, R.id.activity_login_now_bt);
        follow(MainActivity.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A tap as a person makes it: the app ignores a second tap on one button within half a second. */
    private static void tap(Activity screen, int id) throws InterruptedException {
        View button = screen.findViewById(id);
        // The new time is stored before the check, and the previous one comes back from put; for
        // example, a last tap at 1000 and a new one at 1200 sleep 400 ms before clicking.
        Long last = lastTaps.put(button, System.currentTimeMillis());
        if (last != null && System.currentTimeMillis() - last < 600) {
            Thread.sleep(600 - (System.currentTimeMillis() - last));
            // Stores the time again after the sleep, so that the next tap measures from the real
            // click.
            lastTaps.put(button, System.currentTimeMillis());
        }
        button.performClick();
    }

    /** Continue on the registration screen, and the next page (or the checks before it) to show. */
    private static void submit(RegisterActivity register) throws InterruptedException {
        // The page is recorded before the tap, so that the wait can tell when it has changed.
        Fragment page = register.getCurrPageFragment();
        tap(register, R.id.activity_register_submit_view);
        // Any one of three outcomes ends the wait: a new page, a started activity (the main screen
        // after the last page), or an alert dialog such as the location one.
        waitFor("the next page", () -> register.getCurrPageFragment() != page || peekStarted() != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** The app shows at most one toast in two seconds, a limit that outlives the test before. */
    private static void allowToast() throws Exception {
        // Zeroing the static last-toast time makes the app's limit treat the last toast as long
        // past, whichever test showed it.
        Field last = UIHelper.class.getDeclaredField("lastToastTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // Resetting the shadow leaves the latest toast null, which the waits for a refusal rely
        // on.
        ShadowToast.reset();
    }

    /** A picture in the device's storage. */
    private static File photo() throws Exception {
        // The file is written once as a 40 by 40 PNG in a single colour in the cache directory,
        // and is reused on later calls.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3F8EE8);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }

    /** The screen the app started for a result (gallery, crop, sign-in) answers OK with the data. */
    private static void answer(Activity asker, Intent data) {
        // Takes the next started intent from the queue, so each call answers one request, in the
        // order the app made them.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, data);
    }
}
