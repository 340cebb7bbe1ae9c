/*
 * A non-VIP member opens the basic editor from the Me tab and sees the name and birthday stored
 * for the member. A tap on the name row then leads to GooglePayActivity instead of letting the
 * member edit the name.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.R;
import com.zentafen.pay.activity.GooglePayActivity;

import org.junit.Test;

/** J30: name, birthday and gender editing is for VIP members; others are sent to the upgrade screen. */
public class EditBasicActivityTest extends ProfileServerTest {

    @Test
    public void nonVipIsSentToUpgrade() {
        member("Dora", WOMAN);
        FragmentActivity main = meTab("Dora");
        tap(main.findViewById(R.id.me_header_item_basic_edit_view));
        EditBasicActivity edit = follow(EditBasicActivity.class);
        assertEquals("Dora", text(edit, R.id.activity_edit_name_tv));
        // The birthday is shown month first, in MM-dd-yyyy form.
        assertEquals("05-20-1955", text(edit, R.id.activity_edit_birthday_tv));

        // The gate sits on the row tap, not on opening the editor, which the lines above show is
        // allowed.
        tap(edit.findViewById(R.id.activity_edit_name_view));
        follow(GooglePayActivity.class);
    }
}
