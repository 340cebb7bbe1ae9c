/*
 * Follows a member into a room twice. The first time the member has no coins, so the join dialog
 * appears and sends the member to the coin shop. The second time, after buying a 100-coin pack,
 * the room lists its members and a call can be started. The room list fragment is added by hand
 * over the main screen, the pack is bought with the billing helpers of BillingServerTest, and the
 * call is checked by the activity it starts.
 */
package com.zentafen.room.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.StandInBillingService;
import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.LocalCallActivity;
import com.lorvator.seniors.activity.RoomActivity;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.pay.activity.BillingServerTest;
import com.zentafen.pay.activity.CoinsPayActivity;
import com.zentafen.room.fragment.RoomFragment;
import com.zentafen.room.view.RoomJoinDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J46: a room with too few coins offers the join dialog; with enough coins it lists its members, and one is called. */
public class RoomActivityTest extends BillingServerTest {

    @Test
    public void roomNeedsCoinsThenListsItsMembers() throws Exception {
        // Both members exist on the server before the second one logs in, so the room has someone
        // to list.
        member("Wanda", WOMAN);
        member("Roy", MAN);
        FragmentActivity main = logIn(email("Roy"), PASSWORD);
        // No tab of this app shows rooms: the room list is shown over the main screen.
        RoomFragment rooms = new RoomFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rooms).commitNow();
        // The fragment is added directly rather than through a pager, so it is marked visible by
        // hand.
        rooms.setUserVisibleHint(true);

        tap(row(main, "Ladies' Lounge"));
        RoomActivity room = follow(RoomActivity.class);
        RoomJoinDialog join = fragment(room, RoomJoinDialog.class);
        // The hint must be the lab_not_to_join_hint text formatted with 100.
        assertEquals(room.getString(R.string.lab_not_to_join_hint, 100),
                ((TextView) join.getView().findViewById(R.id.dialog_room_join_hint_tv)).getText().toString());
        // Choosing to get coins closes the room and opens the coin shop.
        tap(join.getView().findViewById(R.id.dialog_room_join_get_coins_view));
        assertTrue(room.isFinishing());

        CoinsPayActivity shop = follow(CoinsPayActivity.class);
        StandInBillingService.payNextPurchase();
        tap(row(shop, "100"));
        storeAnswers(shop);
        // The local coin balance is null until it loads, so the test waits for it to exist and to
        // reach 100.
        waitFor("the coins", () -> AppUserManager.Instance().getMyCoinsMinutes() != null
                && AppUserManager.Instance().getMyCoinsMinutes().getCoins() == 100);

        tap(row(main, "Ladies' Lounge"));
        room = follow(RoomActivity.class);
        View call = row(room, "Wanda").findViewById(R.id.room_user_item_call_view);
        // With 100 coins, the join dialog is no longer shown.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("roomJoinDialog"));
        // All three call permissions are granted first, so the call starts without asking for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(call);
        Intent started;
        // Skips recorded starts that carry no component until it reaches the first explicit one,
        // which must be LocalCallActivity; if the starts run out, started is null and getComponent
        // throws.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        assertEquals(LocalCallActivity.class.getName(), started.getComponent().getClassName());
    }
}
