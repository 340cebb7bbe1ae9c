/*
 * Checks that after the last card is passed, the next-round button opens the editor for the first
 * missing profile answer. The member fills every extra field but the about answers, then logs in
 * and passes the only other member's card. Services are run so that the next-round panel appears,
 * and the button is then tapped. The test expects the editor to open on the headline.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;
import com.lorvator.seniors.activity.PerfectDateActivity;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.UIHelper;

import org.junit.Test;

/** J11: the next round first asks for what the profile lacks. */
public class CardNextRoundTest extends TabServerTest {

    @Test
    public void missingHeadlineOpensItsEditor() {
        String me = member("Arthur", MAN);
        member("Beatrice", WOMAN);
        // Everything but the about answers is filled in.
        StringBuilder extra = new StringBuilder("{\"interest\":\"51\"");
        // Each listed extra field gets a value, so the about answers are the only gaps left in the
        // profile.
        for (String field : new String[]{"height", "bodyType", "eyeColor", "hairColor", "ethnicity", "religion", "personality",
                "languages", "education", "politicalBeliefs", "occupation", "annualIncome", "drinking", "smoking", "music",
                "haveChildren", "havePets"}) {
            extra.append(",\"").append(field).append("\":\"1\"");
        }
        // The closing brace goes on only after the loop, so the posted JSON is one object holding
        // interest and every field above.
        post(me, Constants.UPDATE_EXTRA_URL, extra.append('}').toString());
        allowLocation();
        MainActivity main = logIn(email("Arthur"), PASSWORD);
        waitFor("the cards", () -> main.findViewById(R.id.fragment_card_content_card_slide_layout).isShown());
        // Beatrice holds the only other card, so passing it empties the deck.
        tap(main, main.findViewById(R.id.fragment_card_content_pass_ib));
        // The pass may start services that the test must run itself; the panel is awaited only
        // after they have run.
        runServices();
        waitFor("the next-round panel", () -> main.findViewById(R.id.fragment_card_content_next_round_layout).isShown());

        tap(main, main.findViewById(R.id.fragment_card_content_next_round_bt));
        PerfectDateActivity editor = follow(PerfectDateActivity.class);
        // The editor receives the field it asks for as the introduceType extra; the headline's
        // label shows it asks for the headline first.
        assertEquals(UIHelper.getString(R.string.lab_headline), editor.getIntent().getStringExtra("introduceType"));
    }
}
