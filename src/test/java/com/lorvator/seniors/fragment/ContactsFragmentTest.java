/*
 * Checks the Contacts tab for a VIP member in three stages. Three members are set up: one likes
 * the test member, and the test member likes another. A checkerboard avatar is stored for the
 * liker and a subscription order is registered and checked, so the test member has VIP. The Liked
 * me page must list the liker with item and tab badges and a blurred image smoother than the clear
 * one. Opening the entry must clear both badges. Greeting the liker must mark only that contact.
 * The page and cell helpers find views inside the child pages.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;
import com.lorvator.seniors.activity.SayHiActivity;
import com.lorvator.seniors.activity.UserVisitingCardActivity;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.view.GeneralGridRefreshView;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.view.BadgeView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * J15: a like shows in "Liked me" with the New badges, and opening it clears them; the picture that
 * a non-VIP member's entry shows is blurred; a greeting marks the greeted contact alone.
 */
public class ContactsFragmentTest extends TabServerTest {

    @Test
    public void likeShowsNewUntilOpened() throws Exception {
        String me = member("Arthur", MAN);
        String liker = member("Beatrice", WOMAN);
        String liked = member("Clara", WOMAN);
        server.startLiteralHosts();
        // Squares of 8 by 8 pixels alternate by (x / 8 + y / 8) % 2; for example, x 9 and y 3 give
        // 1, blue, while x 17 and y 3 give 2, white. The hard edges make roughness high, so any
        // blur lowers it.
        BufferedImage photo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                photo.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.WHITE : Color.rgb(40, 60, 160));
            }
        }
        // The file goes under objects/avatars beside the server's outbox, named like the path in
        // the avatar URL posted next.
        File stored = new File(server.outbox().getParentFile(), "objects/avatars/" + liker + ".png");
        stored.getParentFile().mkdirs();
        ImageIO.write(photo, "png", stored);
        post(liker, Constants.UPDATE_USER_AVATAR_URL, "{\"param\":\"http://img.photos.example/avatars/" + liker + ".png\"}");
        server.like(liker, me);
        server.like(me, liked);
        // A VIP member sees who liked them: the test's own paid subscription, credited by the backend.
        String order = "{\"purchaseToken\":\"tabs-vip\",\"productId\":\"vip_month\",\"type\":\"subs\"}";
        // The same order text is registered with the server's billing endpoint and then sent for
        // checking, so the purchase token and product match. The response is closed at once to
        // free the connection.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "billing/register")
                .post(RequestBody.create(MediaType.parse("application/json"), order)).build()).execute().close();
        post(me, Constants.SUB_PAY_ORDER_CHECK_URL, order);

        MainActivity main = logIn(email("Arthur"), PASSWORD);
        selectTab(main, 2);
        View page = contactsPage(main, ContactsTabType.LikedMe);
        GeneralGridRefreshView likedMe = page.findViewById(R.id.general_refresh_content_view);
        // Only the liker liked the test member, so the page must settle on exactly one entry.
        waitFor("the like", () -> likedMe.getBaseAdapter().getObjCount() == 1);
        frames(main, 100);
        ContactsInfo contact = (ContactsInfo) likedMe.getBaseAdapter().getItemObj(0);
        assertEquals(liker, contact.getUserInfo().getUserId());
        // The picture a non-VIP member's entry loads (ContactsGridAdapter) against the clear one.
        BufferedImage clear = image(contact.getUserInfo().getCropUrl(200));
        BufferedImage blurred = image(contact.getUserInfo().getBlurCropUrl(200));
        assertEquals(clear.getWidth(), blurred.getWidth());
        assertEquals(clear.getHeight(), blurred.getHeight());
        assertTrue(roughness(blurred) < roughness(clear));
        BadgeView itemBadge = page.findViewById(R.id.contacts_grid_child_item_badge_view);
        assertTrue(itemBadge.isShown());
        // The tab badge is found by a view tag equal to the enum value.
        BadgeView tabBadge = fragment(main, ContactsFragment.class).getView().findViewWithTag(ContactsTabType.LikedMe);
        assertTrue(tabBadge.isShown());

        TabLayout childTabs = fragment(main, ContactsFragment.class).getView().findViewById(R.id.fragment_contacts_tab_view);
        // The third child tab loads My likes, whose single entry is the member the test member
        // liked; the test then returns to the first tab.
        childTabs.getTabAt(2).select();
        GeneralGridRefreshView myLikes = contactsPage(main, ContactsTabType.MyLikes).findViewById(R.id.general_refresh_content_view);
        waitFor("my like", () -> myLikes.getBaseAdapter().getObjCount() == 1);
        childTabs.getTabAt(0).select();
        frames(main, 600);

        tap(main, cell(likedMe));
        UserVisitingCardActivity card = follow(UserVisitingCardActivity.class);
        // The contact is the same object the adapter holds, so the flag change made by opening the
        // card shows here.
        waitFor("the flag cleared", () -> !contact.isNewFlag());
        frames(main, 100);
        assertFalse(itemBadge.isShown());
        waitFor("the tab badge cleared", () -> !tabBadge.isShown());

        // A greeting from her profile marks her in "Liked me", and not the first of "My likes".
        waitFor("her profile", () -> card.findViewById(R.id.activity_user_visiting_card_hi_operate_ib).isShown());
        tap(card, card.findViewById(R.id.activity_user_visiting_card_hi_operate_ib));
        SayHiActivity sayHi = follow(SayHiActivity.class);
        tap(sayHi, sayHi.findViewById(R.id.activity_say_hi_operate_bt));
        LinearLayout words = CardBlockTest.dialog(sayHi, "winkListDialog").getView().findViewById(R.id.dialog_wink_list_content_layout);
        tap(sayHi, words.getChildAt(0));
        // The greeting must mark the liker's contact while the first My likes entry stays
        // unmarked.
        waitFor("the greeted mark", contact::isSayHi);
        assertFalse(((ContactsInfo) myLikes.getBaseAdapter().getItemObj(0)).isSayHi());
    }

    /**
     * The response is closed by try-with-resources after the body is decoded.
     */
    private static BufferedImage image(String url) throws IOException {
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return ImageIO.read(response.body().byteStream());
        }
    }

    /** The mean difference of the red, green and blue values of neighbouring pixels in a row. */
    private static double roughness(BufferedImage image) {
        // Shifts 0, 8 and 16 take the blue, green and red bytes, leaving alpha out. A white and
        // blue pair adds 95 + 195 + 215 = 505. The test photo has 7 edges per row, giving 3535 ×
        // 64 rows = 226240 over 64 × 63 = 4032 pairs, about 56.1. An image one pixel wide gives 0
        // / 0.0, which is NaN.
        long sum = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 1; x < image.getWidth(); x++) {
                int a = image.getRGB(x - 1, y), b = image.getRGB(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    sum += Math.abs((a >> shift & 0xff) - (b >> shift & 0xff));
                }
            }
        }
        return sum / (double) (image.getHeight() * (image.getWidth() - 1));
    }

    /** The page of the Contacts tab that lists the given tab type. */
    static View contactsPage(FragmentActivity main, ContactsTabType type) {
        // Pages are matched by identity on their contactsTabType argument, which is enough for
        // enum constants. An AssertionError is thrown when no page matches.
        for (Fragment page : fragment(main, ContactsFragment.class).getChildFragmentManager().getFragments()) {
            if (page.getArguments().getSerializable("contactsTabType") == type) {
                return page.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The first contact shown in a contacts grid. */
    static View cell(GeneralGridRefreshView grid) {
        RecyclerView list = grid.getAppRecyclerView();
        // Children without the name view are skipped, and the first one that has it is returned;
        // an empty grid throws an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.contacts_grid_child_item_name_tv) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no contact shown");
    }
}
