/*
 * Checks that the Me tab's header reflects the profile stored on the server. The test posts a
 * height, two interests, an about answer and an album. It then opens the tab and compares each
 * header view with what was posted.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.ProfileServerTest;
import com.lorvator.seniors.data.SMMDataID;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import org.junit.Test;

import java.util.List;

/** J28: the Me tab shows the profile the server holds. */
public class MeFragmentTest extends ProfileServerTest {

    @Test
    public void summaryShowsServerData() {
        String me = member("Alice", WOMAN);
        // In each dictionary entry, element 1 is the value posted and element 0 is the label the
        // tab shows, as the assertions below use them.
        List<String> height = dictionary(SMMDataID.SDItemDictionaryTypeHEIGHT).get(0);
        List<List<String>> interests = dictionary(SMMDataID.SDItemDictionaryTypeINTEREST);
        // The two interest values are sent comma-separated in one string, and the tab turns them
        // into two label views.
        post(me, Constants.UPDATE_EXTRA_URL, "{\"height\":\"" + height.get(1) + "\",\"interest\":\""
                + interests.get(0).get(1) + "," + interests.get(1).get(1) + "\"}");
        post(me, Constants.UPDATE_INTRODUCTION_URL, "{\"aboutMe\":\"I like long walks by the sea\"}");
        post(me, Constants.UPDATE_ALBUM_URL, "{\"mainUrl\":\"http://img.photos.example/a.png\",\"urlList\":[\"http://img.photos.example/b.png\"]}");

        Activity main = meTab("Alice");
        // The expected age comes from the same Tools.getAgeByBirth call, so the check holds
        // whatever the current date.
        assertTrue(text(main, R.id.me_header_item_age_address_tv).startsWith(Tools.getAgeByBirth("05-20-1955") + ", "));
        // The main photo plus the one listed photo make "2 photos".
        assertEquals("2 photos", text(main, R.id.me_header_item_photos_count_tv));
        assertTrue(text(main, R.id.me_header_item_extra_type1_tv).startsWith(height.get(0)));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.me_header_item_interests_labels_view)).getChildCount());
        assertEquals("About me", text(main, R.id.me_header_item_about_one_title_tv));
        assertEquals("I like long walks by the sea", text(main, R.id.me_header_item_about_one_value_tv));
        // The second about answer was never posted, so its slot shows the "+" button to add it.
        assertEquals("+", text(main, R.id.me_header_item_about_two_operate_bt));
    }
}
