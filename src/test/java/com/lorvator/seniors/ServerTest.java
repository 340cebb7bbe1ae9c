/*
 * The JUnit and Robolectric base class for the server tests. One stub server runs per test class,
 * and before each test the app's "domainName" preference is pointed at it and the manifest's
 * content providers are created. The screens are driven by running the main looper in 100 ms steps
 * until a condition holds, then taking the next started activity and building it with Robolectric.
 * post calls the server's endpoints with a member's session token and fails the test when the
 * reply is not a success.
 */
package com.lorvator.seniors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvator.seniors.activity.LoginActivity;
import com.lorvator.seniors.activity.MainActivity;
import com.lorvator.seniors.activity.SplashActivity;
import com.zentafen.library.utils.Tools;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * Base of the job tests: the backend replacement runs in this JVM, and the app is pointed at it
 * through its "domainName" setting, as UpdateLinkActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final String PASSWORD = "secret123";
    /**
     * Gender codes passed to createUser when a member is made.
     */
    protected static final int MAN = 2, WOMAN = 1;

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // The preference is written again before every test, because Robolectric gives each test a
        // fresh application.
        pointAppAt(server.baseUrl());
    }

    /** Creates the manifest's content providers as Android does when the process starts (Firebase starts from one). */
    @Before
    public void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each provider named in the manifest is loaded by its class name and created with its
        // ProviderInfo, in the order the package lists them.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    protected static void pointAppAt(String baseUrl) {
        // commit() writes synchronously, unlike apply(), so the value is stored before the app's
        // first request reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("senior", Context.MODE_MULTI_PROCESS)
                .edit().putString("domainName", baseUrl).commit();
    }

    /**
     * Runs the main looper until the condition holds: requests answer on other threads. The app's
     * clock runs five times as fast as real time meanwhile, so its delays (the launcher's three
     * seconds) pass as on a device, only sooner.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 30 s of real time. Because each round idles first and checks after, even
        // a condition that already holds costs one 100 ms idle.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idling moves the app's clock 100 ms and runs what became due, while the 20 ms real
            // sleep below gives network threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws AssertionError, so a missed condition ends the test with the description
        // passed in.
        fail("timed out waiting for " + what);
    }

    /** The next screen the app started, checked to resolve to the expected activity, then created. */
    protected static <T extends Activity> T follow(Class<T> expected) {
        waitFor("an activity to start", () -> peekStarted() != null);
        // The intent is taken off the queue here, so each follow consumes exactly one activity
        // start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // A start that does not resolve fails with the intent in the message, rather than as a
        // null dereference.
        assertNotNull("no activity for " + intent, info);
        assertEquals(expected.getName(), info.activityInfo.name);
        // setup() takes the activity through create, start and resume to a visible window before
        // it is returned.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static Intent peekStarted() {
        // Peeks without removing the start, so waitFor can poll it and follow can still take it
        // afterwards.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Starts the app as the system does: the package's launch intent, its activity created. */
    protected static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The same intent the system launcher uses, so the activity that starts is whichever one
        // the manifest marks as launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in from the app's start: launcher, splash, its log-in screen, to the main screen. */
    protected static MainActivity logIn(String email, String password) {
        // Each follow takes the next start in turn: the launcher's splash, then login, then main.
        // A missing or wrong screen fails at the step where it occurs.
        launch();
        follow(SplashActivity.class).findViewById(R.id.activity_splash_sign_in_bt).performClick();
        LoginActivity login = follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.activity_login_identity_et)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_credential_et)).setText(password);
        login.findViewById(R.id.activity_login_now_bt).performClick();
        return follow(MainActivity.class);
    }

    protected static String email(String nickName) {
        // Locale.US makes the lowercasing the same on every machine: "Anna" becomes "anna", with
        // no locale-specific dotless i.
        return nickName.toLowerCase(Locale.US) + "@members.example";
    }

    /** A member registered through the server; returns the user id. */
    protected static String member(String nickName, int gender) {
        return server.createUser(email(nickName), PASSWORD, nickName, gender, "05-20-1955");
    }

    /** Posts to a backend endpoint (a Constants URL) as the user, and returns the reply's data. */
    protected static JsonElement post(String userId, String url, String body) {
        // The token header is the member's session from the server, so the call runs as that user
        // without logging in through the app.
        Request request = new Request.Builder().url(Tools.getCompleteUrl(url)).header("token", server.sessionToken(userId))
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // try-with-resources closes the response, which releases its connection even when an
        // assertion is thrown.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!reply.get("success").getAsBoolean()) {
                throw new AssertionError(url + ": " + reply);
            }
            // Returns the reply's data element, which can be a JSON null, or null when the reply
            // has no data.
            return reply.get("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Location services on and both location permissions granted. */
    protected static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Location mode is set to high accuracy in secure settings, so checks for location
        // services being on pass along with the permissions.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Idles the main looper for the time given, drawing a frame of the screen every 16 ms. */
    protected static void frames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is at least 1 by 1, because createBitmap rejects a width or height of 0,
        // which a window that is not laid out yet reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // With millis 100 the loop runs at t = 0, 16, … 96: seven frames, idling 112 ms of app
        // time.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    /** The first view under root of the given type whose text or content equals text, or any when text is null. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // A TextView is compared by its text and any other view by its content description.
        // String.valueOf turns a missing description into "null".
        if (type.isInstance(root) && (text == null || text.equals(String.valueOf(
                root instanceof TextView ? ((TextView) root).getText() : root.getContentDescription())))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
