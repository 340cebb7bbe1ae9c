/*
 * Opens the "Show me" row of the preferences editor, checks the first gender in DataSelectDialog
 * and saves. The test then compares the stored preference gender with that dictionary row's id,
 * and the Me tab's preference line with its label. In this dialog the choices are found as
 * CheckBox items, while the extra-details editor uses RadioButton items.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.R;
import com.lorvator.seniors.data.SMMDataID;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.view.DataSelectDialog;

import org.junit.Test;

import java.util.List;

/** J35: the gender to be shown is saved as a preference and shown on the Me tab. */
public class EditPreferencesActivityTest extends ProfileServerTest {

    @Test
    public void showMeSavedAndShown() {
        String me = member("Ivan", MAN);
        // Row 0 of the gender dictionary: the label at index 0 is what is ticked, the id at index
        // 1 is what the server keeps.
        List<String> gender = dictionary(SMMDataID.SDItemDictionaryTypeGENDER).get(0);
        FragmentActivity main = meTab("Ivan");
        tap(main.findViewById(R.id.me_header_item_preference_edit_view));
        EditPreferencesActivity edit = follow(EditPreferencesActivity.class);

        tap((View) find(edit.findViewById(R.id.activity_edit_preferences_content_layout), TextView.class, "Show me").getParent());
        View dialog = fragment(edit, DataSelectDialog.class).getView();
        tap(find(dialog, CheckBox.class, gender.get(0)));
        tap(dialog.findViewById(R.id.dialog_data_select_confirm_bt));
        tap(edit.findViewById(R.id.header_layout_right_operate_view));

        waitFor("the preference saved", edit::isFinishing);
        // This preference is stored under baseInfo.preference, not under extraDetailInfo like the
        // other details.
        assertEquals(gender.get(1), post(me, Constants.FIND_USER_DETAIL_URL, "{\"param\":\"" + me + "\"}").getAsJsonObject()
                .getAsJsonObject("baseInfo").getAsJsonObject("preference").get("gender").getAsString());
        waitFor("the Me tab again", () -> text(main, R.id.me_header_item_preference_tv).contains(gender.get(0)));
    }
}
