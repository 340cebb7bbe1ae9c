/*
 * Tests the Messages tab against the server. In the first test, a mutual like is followed by a
 * text, and the test checks the match strip, the like count, the online banner, the video-call tab
 * title and the chats badge. In the second, a long press on a chat and the dialog's first item end
 * the match, seen both on the server and in the list.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorvator.seniors.MessageServerTest;
import com.lorvator.seniors.R;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.view.BadgeView;
import com.zentafen.message.entity.MessageTabType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J17, J19: the Messages tab. */
public class MessageFragmentTest extends MessageServerTest {

    /** J17: the new match in the strip, the like counter, the online banner, the chats badge. */
    @Test
    public void newMatchAndUnreadChat() {
        String me = member("Mabel", WOMAN);
        String match = member("Norman", MAN);
        // Likes in both directions make the two members a match.
        server.like(match, me);
        server.like(me, match);
        FragmentActivity main = (FragmentActivity) logIn(email("Mabel"), PASSWORD);
        MessageFragment messages = openMessages(main);
        // matchSlot is called for the match to appear in the strip before the other views are
        // read.
        matchSlot(main, messages, match);
        View page = messages.getView();
        assertEquals("1", ((TextView) page.findViewById(R.id.fragment_message_like_count_tv)).getText().toString());
        waitFor("the online banner", () -> page.findViewById(R.id.fragment_message_online_member_view).isShown());
        TabLayout tabs = page.findViewById(R.id.fragment_message_tab_view);
        // The tab at index 1 is the video-call list.
        assertEquals(main.getString(R.string.lab_video_call), String.valueOf(tabs.getTabAt(1).getText()));

        // One text from the match should raise the unread count to 1.
        server.sendText(match, me, "Hello Mabel");
        BadgeView chatsBadge = tabs.findViewWithTag(MessageTabType.Chats);
        // The badge is found by its tag of the Chats tab type and must be shown with the text "1".
        waitFor("the unread badge", () -> chatsBadge.isShown() && "1".contentEquals(chatsBadge.getText()));
        // The same count must be kept in the cache under the unread-count key.
        assertEquals("1", Tools.getDataParam(Tools.getCacheKey(Constants.Cache.MESSAGE_UNREAD_COUNT_KEY)));
    }

    /** J19: deleting the chat of a match in the chats list ends the match. */
    @Test
    public void removingConversationUnmatches() {
        String me = member("Olga", WOMAN);
        String match = member("Peter", MAN);
        server.like(match, me);
        server.like(me, match);
        // A message is sent so that a conversation exists to appear in the chats list.
        server.sendText(match, me, "Hi Olga");
        FragmentActivity main = (FragmentActivity) logIn(email("Olga"), PASSWORD);
        RecyclerView chats = openMessages(main).getView().findViewById(R.id.rc_conversation_list);
        waitFor("the chat in the list", () -> chats.getChildCount() == 1);
        // The long press opens a dialog, and its first item is the delete that ends the match.
        chats.getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // The server's new-match list for Olga must be empty, which shows that the match ended.
        waitFor("the match ended", () -> post(me, Constants.NEW_MATCH_LIST_URL, "{}").getAsJsonArray().size() == 0);
        waitFor("the list emptied", () -> chats.getChildCount() == 0);
    }
}
