/*
 * Checks the about-me editor in three steps. A too-short answer is refused with a toast and the
 * screen stays open. A question picked in AboutListActivity is handed back to the editor by hand,
 * and its title replaces the editor's title. A valid answer is saved, read back from the server's
 * user detail and shown on the Me tab. Taps go through ProfileServerTest.tap, so each waits out
 * the app's double-tap guard.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.R;
import com.zentafen.library.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J36: an about answer under 10 characters is refused; a question picked from the list is answered and shown. */
public class EditAboutActivityTest extends ProfileServerTest {

    @Test
    public void answerCheckedSavedAndShown() {
        String me = member("Julia", WOMAN);
        FragmentActivity main = meTab("Julia");
        tap(main.findViewById(R.id.me_header_item_about_one_view));
        EditAboutActivity edit = follow(EditAboutActivity.class);
        EditText answer = edit.findViewById(R.id.activity_edit_about_content_et);

        // "Too short" has 9 characters, one below the 10 the toast names.
        answer.setText("Too short");
        tap(edit.findViewById(R.id.header_layout_right_operate_view));
        assertEquals("An answer needs 10 to 200 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        tap(edit.findViewById(R.id.activity_edit_about_list_view));
        AboutListActivity list = follow(AboutListActivity.class);
        ListView questions = list.findViewById(R.id.activity_about_list_view);
        questions.performItemClick(questions.getChildAt(0), 0, 0);
        // Robolectric does not pass results between activities on its own, so the list's result
        // intent is delivered to the editor as the answer to the request the editor started.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("About me", text(edit, R.id.activity_edit_about_title_tv));

        answer.setText("Gardening in the morning, music at night");
        tap(edit.findViewById(R.id.header_layout_right_operate_view));
        waitFor("the answer saved", edit::isFinishing);
        // The stored answer is read from the server as this member, so the check does not rest on
        // what the screen holds.
        assertEquals("Gardening in the morning, music at night", post(me, Constants.FIND_USER_DETAIL_URL, "{\"param\":\"" + me + "\"}")
                .getAsJsonObject().getAsJsonObject("extraIntroduceInfo").get("aboutMe").getAsString());
        // The Me tab refreshes only after the editor closes, so its value view is polled.
        waitFor("the Me tab again", () -> "Gardening in the morning, music at night".equals(text(main, R.id.me_header_item_about_one_value_tv)));
    }
}
