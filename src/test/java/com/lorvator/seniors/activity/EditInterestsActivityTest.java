/*
 * Saving with no label selected is refused with a toast, and the editor stays open. Selecting the
 * first and third labels saves both dictionary ids, and the Me tab then shows exactly two labels.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.R;
import com.lorvator.seniors.data.SMMDataID;
import com.zentafen.library.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J34: interests chosen as labels are saved and shown; saving none is refused. */
public class EditInterestsActivityTest extends ProfileServerTest {

    @Test
    public void interestsSavedAndShown() {
        String me = member("Hana", WOMAN);
        List<List<String>> interests = dictionary(SMMDataID.SDItemDictionaryTypeINTEREST);
        FragmentActivity main = meTab("Hana");
        tap(main.findViewById(R.id.me_header_item_interests_edit_view));
        EditInterestsActivity edit = follow(EditInterestsActivity.class);

        tap(edit.findViewById(R.id.header_layout_right_operate_view));
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ViewGroup labels = edit.findViewById(R.id.activity_edit_interests_label_view);
        // Labels follow dictionary order, so children 0 and 2 are rows 0 and 2; their ids are
        // stored comma-joined in that order, e.g. ids a and c give "a,c".
        labels.getChildAt(0).performClick();
        labels.getChildAt(2).performClick();
        tap(edit.findViewById(R.id.header_layout_right_operate_view));
        waitFor("the interests saved", edit::isFinishing);
        assertEquals(interests.get(0).get(1) + "," + interests.get(2).get(1), post(me, Constants.FIND_USER_DETAIL_URL,
                "{\"param\":\"" + me + "\"}").getAsJsonObject().getAsJsonObject("extraDetailInfo").get("interest").getAsString());
        // The count of label views on the Me tab is polled, since it changes only once the tab
        // reloads after the editor closes.
        waitFor("the Me tab again", () -> ((ViewGroup) main.findViewById(R.id.me_header_item_interests_labels_view)).getChildCount() == 2);
    }
}
