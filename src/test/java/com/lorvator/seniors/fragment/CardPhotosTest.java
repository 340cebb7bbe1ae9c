/*
 * Checks that tapping a photo on a card opens the full-screen viewer at that photo. The card's
 * owner posts an album of a main photo plus two more. The viewer member then taps the second child
 * of the card body, and the test reads the pager and its counter button.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;
import com.zentafen.library.activity.NetWorkResourceCheckActivity;
import com.zentafen.library.utils.Constants;

import org.junit.Test;

/** J13: a card's photo opens the member's photos full screen at that photo. */
public class CardPhotosTest extends TabServerTest {

    @Test
    public void photoOpensFullScreen() {
        member("Arthur", MAN);
        String owner = member("Beatrice", WOMAN);
        // The main URL plus the two in urlList make three photos in all, which is the pager count
        // expected below.
        post(owner, Constants.UPDATE_ALBUM_URL, "{\"mainUrl\":\"http://img.photos.example/b0.jpg\","
                + "\"urlList\":[\"http://img.photos.example/b1.jpg\",\"http://img.photos.example/b2.jpg\"]}");
        allowLocation();
        MainActivity main = logIn(email("Arthur"), PASSWORD);
        waitFor("the cards", () -> main.findViewById(R.id.fragment_card_content_card_slide_layout).isShown());

        // The card's body: the first photo with its badges, then the other two photos.
        ViewGroup body = main.findViewById(R.id.match_card_item_content_layout);
        // Child 0 is the first photo with its badges, so child 1 is the second photo.
        tap(main, body.getChildAt(1));
        NetWorkResourceCheckActivity photos = follow(NetWorkResourceCheckActivity.class);
        ViewPager pager = photos.findViewById(R.id.activity_image_check_vp);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager's current item is zero-based, so index 1 is the second photo, the one tapped.
        assertEquals(1, pager.getCurrentItem());
        // The button shows the one-based position over the count: index 1 of 3 gives "2/3".
        assertEquals("2/3", ((Button) photos.findViewById(R.id.activity_image_check_finish_bt)).getText().toString());
    }
}
