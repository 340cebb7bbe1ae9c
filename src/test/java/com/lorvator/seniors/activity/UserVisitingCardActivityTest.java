/*
 * Opens profile cards in two ways: one's own from the Me tab header, and another member's through
 * the deep link the lists use. Each member's introduction is first saved on the server, and each
 * card must show that text once loaded. One's own card hides the hi and header operate buttons,
 * while another member's card shows the hi button, which leads to SayHiActivity.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.R;
import com.zentafen.library.utils.Constants;

import org.junit.Test;

/** J29: profile cards, the own one from the Me tab and a member's through the deep link, say hi from it. */
public class UserVisitingCardActivityTest extends ProfileServerTest {

    @Test
    public void cardsAndSayHi() {
        String bruno = member("Bruno", MAN);
        post(bruno, Constants.UPDATE_INTRODUCTION_URL, "{\"aboutMe\":\"Retired pilot who loves jazz\"}");
        String carla = member("Carla", WOMAN);
        post(carla, Constants.UPDATE_INTRODUCTION_URL, "{\"headLine\":\"Dancing every weekend\"}");
        FragmentActivity main = meTab("Bruno");

        tap(main.findViewById(R.id.header_layout_visiting_card_view));
        UserVisitingCardActivity own = follow(UserVisitingCardActivity.class);
        // The card fills in after loading, so the wait looks for the saved introduction among the
        // content layout's text views.
        waitFor("the own card", () -> find(own.findViewById(R.id.activity_user_visiting_card_content_layout), TextView.class, "Retired pilot who loves jazz") != null);
        assertEquals(View.GONE, own.findViewById(R.id.activity_user_visiting_card_hi_operate_ib).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.header_layout_right_operate_view).getVisibility());

        // As the lists open a member's card.
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("senior://com.lorvator.seniors/UserDetail/params?nickName=Carla&userId=" + carla)));
        UserVisitingCardActivity card = follow(UserVisitingCardActivity.class);
        View hi = card.findViewById(R.id.activity_user_visiting_card_hi_operate_ib);
        // The hi button only becomes visible once the card has loaded a member other than oneself.
        waitFor("Carla's card", () -> hi.getVisibility() == View.VISIBLE);
        assertNotNull(find(card.findViewById(R.id.activity_user_visiting_card_content_layout), TextView.class, "Dancing every weekend"));
        tap(hi);
        follow(SayHiActivity.class);
    }
}
