/*
 * JUnit helpers for the messages tests. Each test starts the IM client and location manager afresh
 * before the providers are created. Chat screens opened by followChat are closed after every test.
 * Members become VIP through a registered subscription that the app's check endpoint credits. tap
 * waits past the app's double-tap guard, and the Messages tab and its new-matches strip are found
 * by walking the view tree.
 */
package com.lorvator.seniors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorvator.seniors.fragment.MessageFragment;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.message.adapter.MatchesAdapter;
import com.zentafen.message.entity.MatchInfo;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Helpers of the messages tests (J17–J23): members made and played through the server, VIP by the
 * test's own paid purchase, the Messages tab and its new-matches strip, taps as a user gives them.
 */
public abstract class MessageServerTest extends ServerTest {
    /**
     * Static, so it is shared by all tests in the JVM. closeChats empties it after each test, so
     * entries never carry over.
     */
    private static final List<ActivityController<?>> CHATS = new ArrayList<>();

    /**
     * Starts the app as a new process: the IM and location singletons, which outlive a test under
     * Robolectric, start empty, and the manifest's content providers are created (Firebase starts
     * from one).
     */
    @Override
    public void installProviders() throws Exception {
        // Both singletons are reset before super.installProviders() creates the providers, so
        // providers that read them at creation see them empty. JUnit still runs this method
        // through the base class's @Before, and the call dispatches to this override.
        RongIMClient.getInstance().logout();
        // Setting the static field "instance" to null makes the next access build a new manager.
        ReflectionHelpers.setStaticField(AppLocationManager.class, "instance", null);
        super.installProviders();
    }

    /**
     * As follow, for a chat screen: it is closed after the test, as a new process would not have
     * it (its conversation would mark the next test's messages of the same user id as read).
     */
    protected static <T extends Activity> T followChat(Class<T> expected) {
        waitFor("an activity to start", () -> peekStarted() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(expected.getName(), info.activityInfo.name);
        // The controller is kept, not only the activity, so that closeChats can drive the screen
        // through its teardown.
        ActivityController<T> chat = Robolectric.buildActivity(expected, intent).setup();
        CHATS.add(chat);
        return chat.get();
    }

    @After
    public void closeChats() {
        for (ActivityController<?> chat : CHATS) {
            // pause, stop and destroy follow the lifecycle order, and the list is cleared
            // afterwards so no chat is destroyed twice.
            chat.pause().stop().destroy();
        }
        CHATS.clear();
    }

    /** The test's own paid subscription, credited by the backend: the member logs in as VIP. */
    protected static void vip(String userId) throws IOException {
        // "subs" with vip_month goes to the subscription check URL. The "msg-vip-" token is unique
        // per user, so each member's subscription is separate.
        String order = "{\"purchaseToken\":\"msg-vip-" + userId + "\",\"productId\":\"vip_month\",\"type\":\"subs\"}";
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "billing/register")
                .post(RequestBody.create(MediaType.parse("application/json"), order)).build()).execute().close();
        post(userId, Constants.SUB_PAY_ORDER_CHECK_URL, order);
    }

    /** A tap as the user gives it: after the app's one-second double-tap guard. */
    protected static void tap(Activity activity, View view) {
        try {
            // This sleeps 1100 ms of real time, 100 ms more than the one-second guard. An
            // interrupt is turned into an AssertionError, so the tap is never given early.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        // After the click, 100 ms of frames let the screen change and redraw: seven 16 ms steps.
        frames(activity, 100);
    }

    /** The first text view under root showing the text. */
    protected static TextView text(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled or spannable text
        // matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // The search is depth-first in child order. A view that is not a ViewGroup stops the loop
        // at once, and null comes back when nothing matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows the Messages tab of the main screen and returns its page. */
    protected static MessageFragment openMessages(FragmentActivity main) {
        ((TabLayout) main.findViewById(R.id.activity_main_tab_view)).getTabAt(3).select();
        // Frames run after selecting the tab so the fragment transaction runs and the page's
        // fragment is attached before the search.
        frames(main, 100);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return (MessageFragment) f;
            }
        }
        // The test fails here if no MessageFragment is attached after the tab was selected.
        throw new AssertionError("no Messages tab");
    }

    /** The slot of the new-matches strip that shows the member, once it does. */
    protected static View matchSlot(FragmentActivity main, MessageFragment messages, String userId) {
        RecyclerView strip = messages.getView().findViewById(R.id.fragment_message_new_matches_rv);
        // The wait ends only when item 0 is a real match (isPlaceFlag is false) and belongs to
        // userId. Placeholders and other members keep it waiting.
        waitFor("the new match in the strip", () -> {
            MatchInfo first = ((MatchesAdapter) strip.getAdapter()).getItemObj(0);
            return !first.isPlaceFlag() && userId.equals(first.getUserInfo().getUserId());
        });
        // 100 ms of frames let the RecyclerView lay out the row for item 0 before its first child
        // view is returned.
        frames(main, 100);
        return strip.getChildAt(0);
    }
}
