/*
 * Walks one member through greeting another from the main screen's card and then opening a chat
 * with him, against the message server the base class runs. The card's hi button opens
 * SayHiActivity, whose operate button shows a list of common words ending in an "other" entry for
 * a greeting of one's own. A greeting that is too short is refused with a toast and sends nothing,
 * and a longer one reaches the server. Only after the other member answers does the start button
 * lead to ConversationChatActivity. The private dialog helper looks up each dialog fragment by its
 * tag, once its view exists.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.MessageServerTest;
import com.lorvator.seniors.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J21: saying hi from a card with a greeting of one's own, then starting a chat. */
public class SayHiActivityTest extends MessageServerTest {

    @Test
    public void ownGreetingThenChat() throws Exception {
        String me = member("Vera", WOMAN);
        String other = member("Walter", MAN);
        allowLocation();
        FragmentActivity main = (FragmentActivity) logIn(email("Vera"), PASSWORD);
        waitFor("the card", () -> main.findViewById(R.id.fragment_card_content_hi_msg_ib).isShown());
        tap(main, main.findViewById(R.id.fragment_card_content_hi_msg_ib));
        SayHiActivity sayHi = follow(SayHiActivity.class);

        tap(sayHi, sayHi.findViewById(R.id.activity_say_hi_operate_bt));
        View winkList = dialog(sayHi, "winkListDialog");
        String[] words = sayHi.getResources().getStringArray(R.array.say_hi_common_words);
        LinearLayout items = winkList.findViewById(R.id.dialog_wink_list_content_layout);
        // The list is expected to hold exactly twice as many children as there are common words,
        // so any change to what each word adds to the layout breaks this count.
        assertEquals(words.length * 2, items.getChildCount());
        tap(sayHi, text(items, sayHi.getString(R.string.lab_other)));
        View winkOther = dialog(sayHi, "winkOtherDialog");
        EditText content = winkOther.findViewById(R.id.dialog_wink_other_content_et);
        content.setText("Hi Walt!");
        Thread.sleep(2000); // the app shows one toast in two seconds at most
        tap(sayHi, winkOther.findViewById(R.id.dialog_wink_other_confirm_bt));
        // "Hi Walt!" has 8 characters, and the toast it draws is the one formatted with 10, so no
        // message may reach Walter yet.
        assertEquals(sayHi.getString(R.string.lab_enter_last_characters, 10), ShadowToast.getTextOfLatestToast());
        assertTrue(server.messagesTo(other).isEmpty());
        content.setText("Hello Walter, how are you?");
        tap(sayHi, winkOther.findViewById(R.id.dialog_wink_other_confirm_bt));
        // The wait checks both that exactly one message arrived and that its content field holds
        // the longer text, so a leftover refused greeting would also fail here.
        waitFor("the greeting", () -> server.messagesTo(other).size() == 1
                && server.messagesTo(other).get(0).get("content").getAsString().contains("Hello Walter, how are you?"));
        // The operate button hiding is the screen's sign that the greeting was accepted.
        waitFor("the greeted state", () -> !sayHi.findViewById(R.id.activity_say_hi_operate_bt).isShown());

        // Once Walter answers, Vera has the right to chat with him.
        server.sendText(other, me, "Hi Vera");
        // The answer sent just above is what lets this tap open the chat instead of refusing it.
        tap(sayHi, sayHi.findViewById(R.id.activity_say_hi_start_bt));
        ConversationChatActivity chat = followChat(ConversationChatActivity.class);
        // The chat is opened through an intent whose data carries the other member's id in its
        // targetId query parameter.
        assertEquals(other, chat.getIntent().getData().getQueryParameter("targetId"));
    }

    /**
     * Waits until a fragment with the tag exists and its view has been created, because the
     * fragment is added before its view is inflated and an earlier lookup would find a null view.
     */
    private static View dialog(FragmentActivity activity, String tag) {
        waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        assertNotNull(view);
        return view;
    }
}
