/*
 * JUnit helpers for tests that play the other side of a call against the local stub server. They
 * grant permissions, log in, credit coins or daily bonuses through the server's endpoints, send
 * RTC join and leave events, and read the commands the server relayed. Call screens opened by
 * followCall are kept per test instance and torn down after each test. reports() drains the app's
 * started services and runs the CallReportService ones in place, so the reports reach the server
 * in the order the app started them.
 */
package com.lorvator.seniors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvator.seniors.activity.MainActivity;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.interact.service.CallReportService;
import com.zentafen.library.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Helpers of the call, gift, bonus and online tests (J24–J27, J43): the other member played
 * through the server and its RTC channels, the balance given by the daily bonus or the test's own
 * paid coin purchase, and the call reports the app's CallReportService sends.
 */
public abstract class CallServerTest extends MessageServerTest {

    /** The ringtone plays on the device's media player: here a sound that outlasts the test. */
    @Before
    public void mediaPlays() {
        // Each media source is given as one hour long (3_600_000 ms) with a preparation delay of
        // 0, so it is ready at once and is still playing when the test ends.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /**
     * Filled only by followCall and emptied by destroyCallScreens. It is an instance field, so
     * each test starts with an empty list.
     */
    private final List<ActivityController<? extends Activity>> callScreens = new ArrayList<>();

    /** The next screen started, a call screen, checked as follow() does; it is destroyed when the test ends. */
    protected <T extends Activity> T followCall(Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, while peekStarted only looks,
        // so the wait does not use up the start.
        waitFor("the call screen to start", () -> peekStarted() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
        callScreens.add(screen);
        return screen.get();
    }

    /** Robolectric destroys no screen: a call screen left open would stay in the call, on the event bus. */
    @After
    public void destroyCallScreens() {
        // pause, stop and destroy follow the Android lifecycle order. JUnit runs this @After
        // before the base class's closeChats, so call screens close before chat screens.
        for (ActivityController<? extends Activity> screen : callScreens) {
            screen.pause().stop().destroy();
        }
        // The list is cleared so a later teardown does not destroy the same controllers a second
        // time.
        callScreens.clear();
    }

    /** Logged in to the main screen, with location, camera, microphone and storage allowed. */
    protected static MainActivity mainScreen(String nickName) {
        // Location, camera, microphone and storage are granted before logIn, so they are already
        // held when the screens are created.
        allowLocation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return logIn(email(nickName), PASSWORD);
    }

    /** Today's daily bonus drawn for the member: one free minute on a first day. */
    protected static void bonus(String userId) {
        // post fails the test when the server does not answer with success, so a draw the backend
        // refuses shows up as an AssertionError.
        post(userId, Constants.SIGN_DRAW_URL, "{}");
    }

    /** The test's own paid coin purchase, credited by the backend. */
    protected static void coins(String userId, String productId) throws IOException {
        // The token is "call-" plus the user id, so a member's coin order never has the same token
        // as the "msg-vip-" subscription in MessageServerTest.
        String order = "{\"purchaseToken\":\"call-" + userId + "\",\"productId\":\"" + productId + "\",\"type\":\"inapp\"}";
        // The purchase is registered with the server before the app's check endpoint is called.
        // execute() blocks, so the registration is in place before the check is posted.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "billing/register")
                .post(RequestBody.create(MediaType.parse("application/json"), order)).build()).execute().close();
        post(userId, Constants.INAPP_PAY_ORDER_CHECK_URL, order);
    }

    protected static JsonObject balance(String userId) {
        // Returns the reply's data object. post has already failed the test if success was false.
        return post(userId, Constants.FIND_USER_BALANCE_URL, "{}").getAsJsonObject();
    }

    /** The member joins or leaves an RTC channel, as the other side's engine does. */
    protected static void rtc(String path, String channelId, int uid) throws IOException {
        // The uid is written without quotes, so it reaches the server as a JSON number. The
        // channel is a string.
        String body = "{\"channel\":\"" + channelId + "\",\"uid\":" + uid + "}";
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
    }

    /** The content of the newest call command (senior:command) the member received. */
    protected static JsonObject lastCommand(String userId) {
        // The loop keeps overwriting found, so the result is the last matching message in the
        // order messagesTo lists them. It is null when there is none.
        JsonObject found = null;
        for (JsonObject m : server.messagesTo(userId)) {
            if ("senior:command".equals(m.get("objectName").getAsString())) {
                // The message content is itself a JSON string, so it is parsed a second time to
                // get an object.
                found = JsonParser.parseString(m.get("content").getAsString()).getAsJsonObject();
            }
        }
        return found;
    }

    /** Runs the call reports the app started so far, as the system runs its service; returns their events. */
    protected static List<Integer> reports() {
        // Every started service is taken off the queue, and intents for any other service are
        // dropped without being run.
        List<Integer> events = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (CallReportService.class.getName().equals(intent.getComponent().getClassName())) {
                // The event is read from the intent before the service runs, so it is recorded
                // even if handling changes nothing.
                events.add(((CallStatusInfo) intent.getParcelableExtra("callStatusInfo")).getEvent());
                // The service is created, handles this one intent and is destroyed, much as the
                // system would run it, one report at a time in start order.
                Robolectric.buildIntentService(CallReportService.class, intent).create().handleIntent().destroy();
            }
        }
        return events;
    }

    /** Waits for the view of the screen to show, then taps it. */
    protected static void tapWhenShown(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // this waits past parents that are still hidden.
        waitFor("the view to show", view::isShown);
        tap(activity, view);
    }

    /** The list item under root that shows the text, once it does. */
    protected static View item(View root, String text) {
        // The text is looked up once more after the wait, because the value found inside the
        // lambda is not kept.
        waitFor(text + " listed", () -> text(root, text) != null);
        View item = text(root, text);
        // Climbs the parents until the view sits directly in a RecyclerView, giving the whole row
        // rather than the text inside it.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        return item;
    }

    protected static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }
}
