/*
 * Checks the main screen as seen from the Me tab. It counts five tabs and sees the Me tab's badge
 * clear after its button is tapped. Events posted on EventBusManager make the app fetch the
 * balance again (FindCoinsMinutes) and upload a new push token (FcmTokenInfo). Two back presses
 * leave the screen.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.lorvator.seniors.R;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.view.BadgeView;
import com.zentafen.main.event.FcmTokenInfo;

import org.junit.Test;

/** J9: the five tabs and a badge, the balance fetched again when the app asks, a new push token uploaded, back twice to leave. */
public class MainActivityTest extends ProfileServerTest {

    @Test
    public void tabsBalanceAndBack() {
        String me = member("Albert", MAN);
        FragmentActivity main = meTab("Albert");
        TabLayout tabs = main.findViewById(R.id.activity_main_tab_view);
        // Tab index 4 is the Me tab, the last of the five.
        assertEquals(5, tabs.getTabCount());
        // The Me tab's badge stays until the daily bonus has been looked at today.
        View badge = find(tabs.getTabAt(4).getCustomView(), BadgeView.class, "1");
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Tapping the Me header's button looks at the bonus, which clears the badge right away.
        tap(main.findViewById(R.id.me_header_item_vip_become_ib));
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("0", text(main, R.id.me_header_item_free_minutes_tv));

        // Minutes won outside this screen show once the app asks for the balance again.
        int minutes = post(me, Constants.SIGN_DRAW_URL, "{}").getAsJsonObject().get("minutes").getAsInt();
        EventBusManager.Instance().post(new FindCoinsMinutes());
        waitFor("the new balance", () -> String.valueOf(minutes).equals(text(main, R.id.me_header_item_free_minutes_tv)));

        // A new push token, as the messaging service passes it on, is uploaded.
        EventBusManager.Instance().post(new FcmTokenInfo("fcm-token-1"));
        waitFor("the token uploaded", () -> "fcm-token-1".equals(AppUserManager.Instance().getPushToken()));
        // toString on the JSON element keeps the quotes, so this also checks that pushToken is
        // stored as a JSON string.
        assertEquals("\"fcm-token-1\"", post(me, Constants.FIND_USER_BASIC_URL, "{}").getAsJsonObject().get("pushToken").toString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press leaves the screen open; only a second press right after finishes
        // it.
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
