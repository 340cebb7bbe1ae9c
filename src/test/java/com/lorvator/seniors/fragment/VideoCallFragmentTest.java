/*
 * Tests a video call placed from the Messages tab's video-call list. callFromList creates both
 * members and gives each the daily bonus. The peer calls first, so it is listed, and the member
 * then taps it. This fixes the invitation's channel, which answer() uses to connect the peer, so
 * callFromList must run first. One test hangs up the answered call. The other idles past the free
 * minute, and the coins dialog then leads to the coin shop. Both expect the member's minutes to
 * end at 0.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lorvator.seniors.CallServerTest;
import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.LocalCallActivity;
import com.lorvator.seniors.activity.MainActivity;
import com.zentafen.library.utils.Constants;

import org.junit.Test;

import java.time.Duration;

/** J24: calling a member from the Messages tab's video-call list. */
public class VideoCallFragmentTest extends CallServerTest {

    /**
     * Both are set by callFromList and read by answer and the assertions.
     */
    private String me, peer;
    /**
     * The item object from the invitation's content, holding the channelId and answerUid that
     * answer() uses.
     */
    private JsonObject channel;

    @Test
    public void answeredCallIsHungUp() throws Exception {
        LocalCallActivity call = callFromList("Carol", "Dave");
        answer();
        tapWhenShown(call, R.id.activity_local_call_turn_decline_view);
        // The call reports must be exactly these events, in this order.
        assertEquals("[1, 5]", reports().toString());
        // The answered call used up the day's free minute.
        assertEquals(0, balance(me).get("minutes").getAsInt());
        waitFor("the call screen to close", call::isFinishing);
    }

    @Test
    public void callRunsOutOfMinutes() throws Exception {
        LocalCallActivity call = callFromList("Erin", "Frank");
        answer();
        waitFor("the answered call", call.findViewById(R.id.activity_local_call_turn_group_view)::isShown);
        // The main looper is idled for 61 seconds, a minute plus a margin, which is past the
        // single free minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("[1, 7]", reports().toString());
        // Running out of minutes shows the coins dialog, found by its tag "goldInadequateDialog".
        DialogFragment coins = (DialogFragment) call.getSupportFragmentManager().findFragmentByTag("goldInadequateDialog");
        tap(call, coins.getDialog().findViewById(R.id.dialog_gold_inadequate_confirm_bt));
        // The confirm button opens the coin shop, whose path starts with "/CoinsPlay".
        assertTrue(peekStarted().getData().getPath().startsWith("/CoinsPlay"));
        assertEquals(0, balance(me).get("minutes").getAsInt());
    }

    /** The member, with the day's free minute, calls the peer it called before from the list. */
    private LocalCallActivity callFromList(String myName, String peerName) {
        me = member(myName, WOMAN);
        peer = member(peerName, MAN);
        bonus(me);
        bonus(peer);
        // The peer's earlier call to the member and its status report are what put the peer in the
        // member's video-call list.
        String before = post(peer, Constants.FIND_RTC_TOKEN_URL, "{\"answerUserId\":\"" + me + "\"}").getAsJsonObject().get("channelId").getAsString();
        post(peer, Constants.CALL_STATUS_REPORT_URL, "{\"channelId\":\"" + before + "\",\"event\":2}");
        MainActivity main = mainScreen(myName);
        MessageFragment messages = openMessages(main);
        ((TabLayout) messages.getView().findViewById(R.id.fragment_message_tab_view)).getTabAt(1).select();
        // The child fragment at index 1 is the one behind tab 1.
        Fragment list = messages.getChildFragmentManager().getFragments().get(1);
        assertTrue(list instanceof VideoCallFragment);
        tap(main, item(list.getView(), peerName));
        LocalCallActivity call = followCall(LocalCallActivity.class);
        // The tap sends the peer an invitation command. Its content carries the channel as item
        // and the caller as user.
        waitFor("the invitation", () -> lastCommand(peer) != null);
        JsonObject command = lastCommand(peer);
        assertEquals(1, command.get("cmdType").getAsInt());
        channel = json(command.get("content").getAsString()).getAsJsonObject().getAsJsonObject("item");
        assertEquals(me, json(command.get("content").getAsString()).getAsJsonObject().getAsJsonObject("user").get("userId").getAsString());
        return call;
    }

    /** The peer answers as its app does: BEFORE_CONNECT, then into the channel. */
    private void answer() throws Exception {
        String channelId = channel.get("channelId").getAsString();
        // BEFORE_CONNECT comes before the RTC join, in the order the peer's app uses, and the join
        // uses the answerUid from the invitation.
        post(peer, Constants.BEFORE_CONNECT_URL, "{\"channelId\":\"" + channelId + "\"}");
        rtc("rtc/join", channelId, channel.get("answerUid").getAsInt());
    }
}
