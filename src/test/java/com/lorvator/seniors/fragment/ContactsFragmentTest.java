package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;
import com.lorvator.seniors.activity.UserVisitingCardActivity;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.view.GeneralGridRefreshView;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.view.BadgeView;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** J15: a like shows in "Liked me" with the New badges, and opening it clears them. */
public class ContactsFragmentTest extends TabServerTest {

    @Test
    public void likeShowsNewUntilOpened() throws Exception {
        String me = member("Arthur", MAN);
        String liker = member("Beatrice", WOMAN);
        server.like(liker, me);
        // A VIP member sees who liked them: the test's own paid subscription, credited by the backend.
        String order = "{\"purchaseToken\":\"tabs-vip\",\"productId\":\"vip_month\",\"type\":\"subs\"}";
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "billing/register")
                .post(RequestBody.create(MediaType.parse("application/json"), order)).build()).execute().close();
        post(me, Constants.SUB_PAY_ORDER_CHECK_URL, order);

        MainActivity main = logIn(email("Arthur"), PASSWORD);
        selectTab(main, 2);
        View page = contactsPage(main, ContactsTabType.LikedMe);
        GeneralGridRefreshView likedMe = page.findViewById(R.id.general_refresh_content_view);
        waitFor("the like", () -> likedMe.getBaseAdapter().getObjCount() == 1);
        frames(main, 100);
        ContactsInfo contact = (ContactsInfo) likedMe.getBaseAdapter().getItemObj(0);
        assertEquals(liker, contact.getUserInfo().getUserId());
        BadgeView itemBadge = page.findViewById(R.id.contacts_grid_child_item_badge_view);
        assertTrue(itemBadge.isShown());
        BadgeView tabBadge = fragment(main, ContactsFragment.class).getView().findViewWithTag(ContactsTabType.LikedMe);
        assertTrue(tabBadge.isShown());

        tap(main, cell(likedMe));
        follow(UserVisitingCardActivity.class);
        waitFor("the flag cleared", () -> !contact.isNewFlag());
        frames(main, 100);
        assertFalse(itemBadge.isShown());
        waitFor("the tab badge cleared", () -> !tabBadge.isShown());
    }

    /** The page of the Contacts tab that lists the given tab type. */
    static View contactsPage(FragmentActivity main, ContactsTabType type) {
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
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.contacts_grid_child_item_name_tv) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no contact shown");
    }
}
