/*
 * Picks a height in the extra-details editor through DataSelectDialog. The test then checks the
 * row's value, the value saved on the server and the Me tab summary. One dictionary row supplies
 * both forms: the label shown and picked on screen, and the id the server stores.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.R;
import com.lorvator.seniors.data.SMMDataID;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.view.DataSelectDialog;

import org.junit.Test;

import java.util.List;

/** J33: a detail chosen in the editor is saved and shown on the Me tab. */
public class EditExtraActivityTest extends ProfileServerTest {

    @Test
    public void heightSavedAndShown() {
        String me = member("Gina", WOMAN);
        // Dictionary rows are [label, id]; row 1 is used, so height.get(0) is what the dialog
        // shows and height.get(1) what the server must hold.
        List<String> height = dictionary(SMMDataID.SDItemDictionaryTypeHEIGHT).get(1);
        FragmentActivity main = meTab("Gina");
        tap(main.findViewById(R.id.me_header_item_extra_edit_view));
        EditExtraActivity edit = follow(EditExtraActivity.class);

        // The row is the parent of its "Height" caption, and the whole row is what opens the
        // dialog.
        View row = (View) find(edit.findViewById(R.id.activity_edit_extra_content_layout), TextView.class, "Height").getParent();
        tap(row);
        View dialog = fragment(edit, DataSelectDialog.class).getView();
        tap(find(dialog, RadioButton.class, height.get(0)));
        tap(dialog.findViewById(R.id.dialog_data_select_confirm_bt));
        // The row shows the picked label as soon as the dialog is confirmed, before anything is
        // saved.
        assertEquals(height.get(0), ((TextView) row.findViewById(R.id.edit_user_item_value_tv)).getText().toString());
        tap(edit.findViewById(R.id.header_layout_right_operate_view));

        waitFor("the details saved", edit::isFinishing);
        assertEquals(height.get(1), post(me, Constants.FIND_USER_DETAIL_URL, "{\"param\":\"" + me + "\"}").getAsJsonObject()
                .getAsJsonObject("extraDetailInfo").get("height").getAsString());
        // The first extra line on the Me tab starts with the height label and also carries the
        // body-type caption, so both are checked.
        waitFor("the Me tab again", () -> text(main, R.id.me_header_item_extra_type1_tv).startsWith(height.get(0)));
        assertTrue(text(main, R.id.me_header_item_extra_type1_tv).contains("Body type"));
    }
}
