/*
 * Buys a VIP subscription and a coin pack through the app's own pay screens, and checks that
 * nothing is granted until the store reports payment. Each purchase is run twice. First the store
 * answers unpaid, and the screen must show the cancel toast and stay open. Then
 * StandInBillingService.payNextPurchase is called before the next attempt, and the screen must
 * close after the order check, with both the server and the local user updated. The coin test buys
 * the same pack once more, which needs the first purchase to have been consumed.
 */
package com.zentafen.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.StandInBillingService;
import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.EditBasicActivity;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.service.SendEmailService;
import com.zentafen.library.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * J44 and J45: nothing is bought while the store answers unpaid; a paid purchase is credited, and
 * a coin pack is consumed so that it can be bought again.
 */
public class PurchaseTest extends BillingServerTest {

    @Test
    public void upgradeMakesTheMemberVipOnlyWhenPaid() throws Exception {
        String me = member("Vera", WOMAN);
        // main is the screen whose header is tapped here and whose coins header is read later.
        FragmentActivity main = meTab("Vera");
        tap(main.findViewById(R.id.me_header_item_basic_edit_view));
        EditBasicActivity edit = follow(EditBasicActivity.class);
        View save = edit.findViewById(R.id.header_layout_right_operate_view);
        // For a member who is not VIP, saving the basic profile opens the pay screen instead of
        // saving; that is why the same save is tried again at the end.
        tap(save);
        GooglePayActivity pay = follow(GooglePayActivity.class);
        View left = pay.findViewById(R.id.activity_google_play_left_month_view);
        View center = pay.findViewById(R.id.activity_google_play_center_month_view);
        // The prices arrive from the store after the screen opens; the centre option's tag being
        // set is taken as the sign that they have arrived.
        waitFor("the store's prices", () -> center.getTag() != null);
        // The left option shows its total and the centre option its monthly average, both from the
        // prices the store reports.
        assertEquals("Total USD19.99", text(left, R.id.google_play_item_original_average_price_tv));
        assertEquals("USD15.0/mo", text(center, R.id.google_play_item_average_price_tv));

        tap(pay.findViewById(R.id.activity_google_play_submit_bt));
        // payNextPurchase has not been called yet, so the store's answer is unpaid.
        storeAnswers(pay);
        assertEquals(pay.getString(R.string.lab_play_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertFalse(AppUserManager.Instance().isVipFlag());

        // Called before each purchase that is meant to be paid.
        StandInBillingService.payNextPurchase();
        tap(pay.findViewById(R.id.activity_google_play_submit_bt));
        storeAnswers(pay);
        waitFor("the order check", pay::isFinishing);
        assertTrue(AppUserManager.Instance().isVipFlag());
        // The server must also hold vipFlag as true, not just the local user.
        assertTrue(post(me, Constants.FIND_USER_BASIC_URL, "{}").getAsJsonObject().get("vipFlag").getAsBoolean());
        // The paid purchase also sends a mail to the operator that names the product, here
        // sub_3_months.
        assertTrue(operatorMail().contains("sub_3_months"));

        // Now that the member is VIP, the same save finishes the edit screen instead of opening
        // the pay screen.
        tap(save);
        waitFor("the VIP edit saved", edit::isFinishing);
    }

    @Test
    public void coinsAreCreditedOnlyWhenPaid() throws Exception {
        String me = member("Cole", MAN);
        FragmentActivity main = meTab("Cole");
        tap(main.findViewById(R.id.header_layout_coins_view));
        CoinsPayActivity shop = follow(CoinsPayActivity.class);
        // The pack is found by its coin count, and the test then waits until its store price
        // shows.
        View pack = row(shop, "100");
        waitFor("the store's price", () -> "$0.99".equals(text(pack, R.id.coins_product_item_money_tv)));

        tap(pack);
        storeAnswers(shop);
        assertEquals(shop.getString(R.string.lab_play_cancel), ShadowToast.getTextOfLatestToast());
        // An unpaid answer leaves the balance on the server at 0.
        assertEquals(0, post(me, Constants.FIND_USER_BALANCE_URL, "{}").getAsJsonObject().get("coins").getAsInt());

        StandInBillingService.payNextPurchase();
        tap(pack);
        storeAnswers(shop);
        waitFor("the order check", shop::isFinishing);
        // The coins header of the main screen updates to the new balance with no further action.
        waitFor("the balance", () -> "100".equals(text(main, R.id.header_layout_coins_view)));
        assertEquals(100, post(me, Constants.FIND_USER_BALANCE_URL, "{}").getAsJsonObject().get("coins").getAsInt());
        // Waits until the store holds no unconsumed in-app purchase, which is what allows the same
        // pack to be bought again.
        waitFor("the purchase consumed", () -> ownedInApp().isEmpty());

        tap(main.findViewById(R.id.header_layout_coins_view));
        CoinsPayActivity again = follow(CoinsPayActivity.class);
        View samePack = row(again, "$0.99"); // the balance shows 100 now: the pack is found by its price
        StandInBillingService.payNextPurchase();
        tap(samePack);
        storeAnswers(again);
        waitFor("the second order check", again::isFinishing);
        // The first 100 plus the second 100 gives 200.
        waitFor("the balance", () -> "200".equals(text(main, R.id.header_layout_coins_view)));
    }

    /**
     * Text of the TextView with the given id inside parent; if no view has that id, a
     * NullPointerException is thrown.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the mail service the purchase started, against the server's mail receiver; the mail it sent. */
    private static String operatorMail() throws IOException {
        // A port of 0 or less means the server has no mail receiver, so the test fails here with
        // the hint instead of waiting in vain later.
        assertTrue("no mail receiver: its port is taken (-Dstubserver.smtpPort=0 picks a free one)", server.smtpPort() > 0);
        // commit saves the port synchronously, before the service is created below.
        RuntimeEnvironment.getApplication().getSharedPreferences("senior", Context.MODE_MULTI_PROCESS).edit()
                .putString("smtpPort", String.valueOf(server.smtpPort())).commit();
        Intent started;
        // Skips started services until it reaches the one for SendEmailService.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started.getComponent() == null || !SendEmailService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services by itself, so the recorded intent is used to
        // create the service and deliver one start command.
        Robolectric.buildService(SendEmailService.class, started).create().startCommand(0, 1);
        waitFor("the mail", () -> {
            try {
                // A read failure counts as the mail not having arrived yet, so waitFor keeps
                // trying.
                return server.latestMailTo("orders@localhost") != null;
            } catch (IOException e) {
                return false;
            }
        });
        return server.latestMailTo("orders@localhost");
    }
}
