/*
 * Shared setup and helpers for the purchase and room tests, built on ProfileServerTest. Before
 * each test, a StandInBillingService is created and its binder is registered on the application
 * shadow for the store's bind intent, so the app's bindService reaches it. The same binder is kept
 * in store so that ownedInApp can query it. storeAnswers runs the store's buy screen for the
 * latest purchase request and returns its result to the buying screen. row finds the list row that
 * shows a given text.
 */
package com.zentafen.pay.activity;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.lorvator.seniors.activity.ProfileServerTest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Helpers of the purchase and room tests: the Play billing stand-in bound as the device would bind
 * the store's service, and the store's buy screen run for the app's purchase request.
 */
public abstract class BillingServerTest extends ProfileServerTest {
    /**
     * The request handled by the last storeAnswers call. It is static, so it carries over between
     * calls and lets assertNotSame catch a purchase that never started a new request.
     */
    private static ShadowActivity.IntentSenderRequest lastRequest;
    /**
     * The binder of the service created in bindBillingStandIn, reused for direct queries by
     * ownedInApp.
     */
    private static IInAppBillingService store;

    /** The app's bind (store action, store package) reaches the billing stand-in. */
    @Before
    public void bindBillingStandIn() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        StandInBillingService service = Robolectric.buildService(StandInBillingService.class).create().get();
        store = IInAppBillingService.Stub.asInterface(service.onBind(bind));
        // An app bind made with this same action and package gets this binder back instead of
        // reaching a real store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), store.asBinder());
    }

    /** The purchase data of the in-app products that the store holds as owned and not consumed. */
    protected static List<String> ownedInApp() {
        try {
            // Asks with billing API version 3 for the "inapp" type; the null continuation token
            // asks from the start of the list.
            return store.getPurchases(3, RuntimeEnvironment.getApplication().getPackageName(), "inapp", null)
                    .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates the store's buy screen that the screen's startIntentSenderForResult started, and hands
     * its result back to the screen, as the system does.
     */
    protected static void storeAnswers(Activity screen) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        // Fails when the screen made no new request since the last call, because the recorded
        // request would then be the same object.
        assertNotSame("no new purchase was asked for", lastRequest, request);
        lastRequest = request;
        // follow starts the buy screen that the request points at, and that screen's shadow holds
        // the result the screen set.
        ShadowActivity buy = shadowOf(follow(StandInBillingService.BuyActivity.class));
        // onActivityResult is protected, so it is called by reflection to pass the buy screen's
        // request code, result code and data back to the screen, as the system would.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(screen, request.requestCode, buy.getResultCode(), buy.getResultIntent());
        waitFor("the answer", () -> true);
    }

    /** The list row (RecyclerView item) that shows the text. */
    protected static View row(Activity activity, String text) {
        // Lists fill after the server answers, so this first waits until a TextView in the window
        // shows the text.
        waitFor("a row showing " + text, () -> find(activity.getWindow().getDecorView(), TextView.class, text) != null);
        View view = find(activity.getWindow().getDecorView(), TextView.class, text);
        // Climbs from the text view to the child that sits directly under a RecyclerView, which is
        // the row; the text must be inside a list for the climb to stop.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
