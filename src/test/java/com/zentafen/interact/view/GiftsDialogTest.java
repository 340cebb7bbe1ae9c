/*
 * Tests sending gifts from a chat. The member and a match like each other, coins are bought if the
 * test needs them, and the chat and its gift dialog are opened. With coins, the sent gift plays
 * for the sender, the balance drops and a custom message reaches the match. A gift message from
 * the match then plays for the member. Without coins, sending opens the coin shop and sends
 * nothing.
 */
package com.zentafen.interact.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.lorvator.seniors.CallServerTest;
import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.ConversationChatActivity;
import com.zentafen.interact.activity.GiftPlayActivity;
import com.zentafen.library.utils.Constants;

import org.junit.Test;

/** J26: gifts from the chat, paid in coins, played for the sender and for the receiver. */
public class GiftsDialogTest extends CallServerTest {

    /**
     * These are set by giftsOfChat and read afterwards by the tests.
     */
    private String me, match;
    private ConversationChatActivity chat;

    @Test
    public void giftIsSentAndPlayedOnBothSides() throws Exception {
        server.startLiteralHosts();
        View send = giftsOfChat("Kate", "Leo", true);
        tap(chat, send);
        GiftPlayActivity played = followCall(GiftPlayActivity.class);
        assertNotNull(((ImageView) played.findViewById(R.id.activity_gift_play_svg_iv)).getDrawable());
        // The send is paid in coins, leaving 90.
        assertEquals(90, balance(me).get("coins").getAsInt());
        // The first message the match receives is the gift, of type senior:custom and naming Rose.
        JsonObject gift = server.messagesTo(match).get(0);
        assertEquals("senior:custom", gift.get("objectName").getAsString());
        assertTrue(gift.get("content").getAsString().contains("Rose"));
        waitFor("the animation to end", played::isFinishing);

        // The second entry of the gift list, as the match's app would fetch it, is used for the
        // reply gift.
        JsonObject coffee = post(match, Constants.FIND_GIFTS_URL, "{\"page\":{\"page\":1,\"size\":10}}")
                .getAsJsonObject().getAsJsonArray("dataList").get(1).getAsJsonObject();
        // The incoming gift is a custom message whose content is the gift's JSON, marked with
        // customType 2.
        JsonObject message = new JsonObject();
        message.addProperty("customType", 2);
        message.addProperty("content", coffee.toString());
        server.sendMessage(match, me, "senior:custom", message.toString());
        // Receiving the gift opens a second play screen for the member.
        assertNotNull(((ImageView) followCall(GiftPlayActivity.class).findViewById(R.id.activity_gift_play_svg_iv)).getDrawable());
    }

    @Test
    public void giftWithoutCoinsOpensTheCoinShop() throws Exception {
        View send = giftsOfChat("Mia", "Ned", false);
        tap(chat, send);
        waitFor("the coin shop", () -> peekStarted() != null);
        assertTrue(peekStarted().getData().getPath().startsWith("/CoinsPlay"));
        // Without coins the gift is never delivered, so the match receives no messages.
        assertEquals(0, server.messagesTo(match).size());
    }

    /** Chats with a match and opens the gifts; returns the send button once the gifts are listed. */
    private View giftsOfChat(String myName, String matchName, boolean withCoins) throws Exception {
        // Likes in both directions make the two a match, so the chat can be opened from the match
        // strip.
        me = member(myName, WOMAN);
        match = member(matchName, MAN);
        server.like(match, me);
        server.like(me, match);
        if (withCoins) {
            coins(me, "coins_100");
        }
        FragmentActivity main = mainScreen(myName);
        tap(main, matchSlot(main, openMessages(main), match));
        chat = follow(ConversationChatActivity.class);
        // The gift toggle opens the dialog, which is found by its tag "GiftsDialog".
        tapWhenShown(chat, R.id.rc_gift_toggle);
        DialogFragment gifts = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("GiftsDialog");
        // The send button is returned only once "Rose" is listed, meaning the gifts have loaded.
        waitFor("the gifts", () -> text(gifts.getDialog().getWindow().getDecorView(), "Rose") != null);
        return gifts.getDialog().findViewById(R.id.dialog_gifts_send_view);
    }
}
