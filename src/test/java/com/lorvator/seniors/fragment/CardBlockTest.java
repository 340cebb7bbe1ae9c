/*
 * Signs up two members, logs the first one in and blocks the member on the shown card. The block
 * goes through the card's right view, an option dialog and a confirm dialog, each found by tag
 * with the shared dialog helper. The test then checks that the blocked member's recommendations
 * leave out the blocker and that the card tab shows its empty panel.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertFalse;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;
import com.zentafen.library.utils.Constants;

import org.junit.Test;

/** J12: blocking a member from the card's menu passes the card and keeps the two apart. */
public class CardBlockTest extends TabServerTest {

    @Test
    public void blockRemovesMemberFromLaterCards() {
        String me = member("Arthur", MAN);
        String blocked = member("Beatrice", WOMAN);
        allowLocation();
        MainActivity main = logIn(email("Arthur"), PASSWORD);
        waitFor("the cards", () -> main.findViewById(R.id.fragment_card_content_card_slide_layout).isShown());

        tap(main, main.findViewById(R.id.match_card_item_right_view));
        tap(main, dialog(main, "operateSelectDialog").getView().findViewById(R.id.dialog_operate_select_block_view));
        tap(main, dialog(main, "userRelatedDialog").getView().findViewById(R.id.dialog_user_related_operate_bt1));
        // The card counts as passed once the next-round layout shows, and frames are run on each
        // check while waiting for it.
        waitFor("the card to be passed", () -> {
            frames(main, 50);
            return main.findViewById(R.id.fragment_card_content_next_round_layout).isShown();
        });
        runServices();

        // The blocked member's recommendations are read as raw JSON text and must not hold the
        // blocker's id as a userId value.
        assertFalse(post(blocked, Constants.FIND_RECOMMEND_CARDS_URL, "{}").toString().contains("\"userId\":\"" + me + "\""));
        selectTab(main, 0);
        waitFor("the empty panel", () -> main.findViewById(R.id.fragment_card_content_empty_bt).isShown());
    }

    /**
     * Waits until a fragment with the tag is attached, then casts it. A fragment under that tag
     * that is not a DialogFragment throws ClassCastException.
     */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
