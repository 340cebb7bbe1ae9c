/*
 * Likes one recommended member and passes another, in whatever order the panel shows them. The
 * member who already liked Arthur is told apart by the user id on the current card, and that card
 * must show her first-date answer under its question. Liking her must send Arthur a push naming
 * her for the mutual like, while the passed member gets no push. Both choices stay on the server,
 * so a new round brings no cards and the panel shows its empty state.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;
import com.lorvator.seniors.entitiy.UserDetailInfo;
import com.zentafen.card.view.template.CardPanelView;
import com.zentafen.library.utils.Constants;

import org.junit.Test;

/** J10: the recommended cards, liked or passed with the buttons. */
public class CardFragmentTest extends TabServerTest {

    @Test
    public void likeMakesMatchAndPassIsKept() {
        String me = member("Arthur", MAN);
        String liker = member("Beatrice", WOMAN);
        String other = member("Clara", WOMAN);
        server.like(liker, me);
        post(liker, Constants.UPDATE_INTRODUCTION_URL, "{\"myFirstDateIdea\":\"A picnic by the lake\"}");
        allowLocation();
        MainActivity main = logIn(email("Arthur"), PASSWORD);
        CardPanelView panel = main.findViewById(R.id.fragment_card_content_card_panel_view);
        waitFor("the cards", () -> main.findViewById(R.id.fragment_card_content_card_slide_layout).isShown());

        for (int i = 0; i < 2; i++) {
            // The card order is not fixed, so each pass of the loop decides from the current
            // card's user id whether to like or to pass.
            boolean like = liker.equals(((UserDetailInfo) panel.getObject()).getBaseInfo().getUserId());
            if (like) {
                // the answer stands under its own question
                TextView question = find(panel, TextView.class, "My first date idea");
                // The answer is taken as the second child of the question's parent, so the layout
                // must keep the question first and the answer right after it.
                assertEquals("A picnic by the lake", ((TextView) ((ViewGroup) question.getParent()).getChildAt(1)).getText().toString());
            }
            tap(main, main.findViewById(like ? R.id.fragment_card_content_like_ib : R.id.fragment_card_content_pass_ib));
            // Runs the services after each choice, so that it reaches the server before the next
            // card.
            runServices();
        }
        waitFor("the next-round panel", () -> main.findViewById(R.id.fragment_card_content_next_round_layout).isShown());
        // The push for the match is recognised by its likeEachOther value naming the liker's user
        // id.
        waitFor("the match", () -> server.pushes(me).stream().anyMatch(p -> String.valueOf(p.get("likeEachOther")).contains("userId=" + liker)));
        assertTrue(server.pushes(other).isEmpty());

        // Both choices are kept: a new round finds nobody left.
        waitFor("both choices", () -> post(me, Constants.FIND_RECOMMEND_CARDS_URL, "{}").getAsJsonArray().size() == 0);
        // Selecting the first tab asks for a new round, which finds nobody left.
        selectTab(main, 0);
        waitFor("the empty panel", () -> main.findViewById(R.id.fragment_card_content_empty_bt).isShown());
    }
}
