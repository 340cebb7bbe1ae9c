/*
 * Sets the member up through the server as a VIP with an avatar and face flag, grants location and
 * simulates a position fix, then opens the online banner on the Messages tab. Flash chat opens a
 * chat with the only other member. Once that member blocks her, a banner tap shows the
 * no-online-members toast and starts nothing.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.MessageServerTest;
import com.lorvator.seniors.R;
import com.zentafen.library.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J20: flash chat from the online banner of the Messages tab. */
public class FlashChatActivityTest extends MessageServerTest {

    /** The banner finds the member online nearby to chat with, then nobody once none is left. */
    @Test
    public void flashChatFromOnlineBanner() throws Exception {
        String me = member("Queenie", WOMAN);
        String near = member("Ralph", MAN);
        // The member's VIP state, avatar and face flag are set on the server before sign-in, so
        // the first profile the app loads already has them.
        vip(me);
        post(me, Constants.UPDATE_USER_AVATAR_URL, "{\"param\":\"http://img.photos.example/queenie.jpg\"}");
        post(me, Constants.UPDATE_FACE_FLAG_URL, "{\"param\":\"true\"}");
        allowLocation();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        // The simulated fix is passed to the app's LocationManager listeners; the coordinates only
        // give the member a fixed position.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        FragmentActivity main = (FragmentActivity) logIn(email("Queenie"), PASSWORD);
        View banner = openMessages(main).getView().findViewById(R.id.fragment_message_online_member_view);
        waitFor("the online banner", banner::isShown);

        tap(main, banner);
        FlashChatActivity flash = follow(FlashChatActivity.class);
        tap(flash, flash.findViewById(R.id.activity_flash_chat_quik_now_bt));
        ConversationChatActivity chat = followChat(ConversationChatActivity.class);
        // The chat screen's intent data carries the chosen member as the targetId query parameter,
        // and it must be the one other member.
        assertEquals(near, chat.getIntent().getData().getQueryParameter("targetId"));

        // The block comes from the other member's side, which leaves no online member to offer.
        post(near, Constants.BLOCK_USER_URL, "{\"param\":\"" + me + "\"}");
        Thread.sleep(2000); // the app shows one toast in two seconds at most
        tap(main, banner);
        waitFor("the empty case", () -> main.getString(R.string.lab_no_online_members).equals(ShadowToast.getTextOfLatestToast()));
        // No activity may be started by the tap that found nobody.
        assertNull(peekStarted());
    }
}
