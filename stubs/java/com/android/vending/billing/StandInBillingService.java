// Stand-in for the Play billing service (com.android.vending.billing.InAppBillingService.BIND),
// which cannot be had here. It answers unpaid:
// - getSkuDetails: details of every asked product id, priced from the small table below;
// - getBuyIntent: a buy intent for BuyActivity, which ends cancelled (RESPONSE_CODE 1); 7 (already owned)
//   for an in-app product bought and not consumed yet;
// - getPurchases("inapp"): the in-app purchases owned and not consumed (kept on the device, as the store does);
//   consumePurchase: drops the one with that token, 8 (not owned) for an unknown token.
// Only a test's own call of payNextPurchase() makes the next BuyActivity end paid: it then
// registers the purchase with the backend replacement (billing/register) and returns RESULT_OK
// with INAPP_PURCHASE_DATA, as a store would.
// Under Robolectric, the app's bind (action above, package com.android.vending) reaches this
// service only when the test wires it, e.g. ShadowApplication.setComponentNameAndServiceForBindServiceForIntent
// with the binder of Robolectric.buildService(StandInBillingService.class).get().onBind(intent).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubs.StandInServer;

public class StandInBillingService extends Service {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /** Product id → {price in micros, introductory price in micros (0: none)}. */
    private static final Map<String, long[]> PRICES = new HashMap<>();

    static {
        PRICES.put("sub_1_month", new long[]{19_990_000, 0});
        PRICES.put("sub_3_months", new long[]{44_990_000, 0});
        PRICES.put("sub_6_months", new long[]{71_990_000, 0});
        PRICES.put("sub_1_month_sale", new long[]{19_990_000, 9_990_000});
        PRICES.put("sub_3_months_sale", new long[]{44_990_000, 29_990_000});
        PRICES.put("sub_6_months_sale", new long[]{71_990_000, 47_990_000});
        PRICES.put("coins_100", new long[]{990_000, 0});
        PRICES.put("coins_550", new long[]{4_990_000, 0});
        PRICES.put("coins_1200", new long[]{9_990_000, 0});
        PRICES.put("coins_2600", new long[]{19_990_000, 0});
    }

    private static volatile boolean payNext;

    /**
     * For tests only: the next purchase ends paid. No app code, start or setting calls this.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
                // Every asked id gets an entry, even one missing from PRICES, whereas the store
                // leaves unknown product ids out of DETAILS_LIST.
                for (String id : ids == null ? new ArrayList<String>() : ids) {
                    details.add(details(id, type).toString());
                }
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", OK);
                reply.putStringArrayList("DETAILS_LIST", details);
                return reply;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                // Only unconsumed in-app items are kept, and subscriptions never are, so a sku the
                // user already subscribes to is offered again here, where the store answers 7.
                if (owned(StandInBillingService.this).contains(sku)) {
                    Bundle reply = new Bundle();
                    reply.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return reply;
                }
                Intent buy = new Intent(StandInBillingService.this, BuyActivity.class)
                        .putExtra("productId", sku).putExtra("type", type)
                        .putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", OK);
                reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0, buy, flags));
                return reply;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> items = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                // Subscriptions are never listed, while the store also returns active
                // subscriptions for type "subs". The continuationToken is ignored, and no
                // continuation token is returned.
                if ("inapp".equals(type)) {
                    for (Map.Entry<String, ?> purchase : owned(StandInBillingService.this).getAll().entrySet()) {
                        items.add(purchase.getKey());
                        data.add((String) purchase.getValue());
                        // The signature is empty, where the store signs each purchase's data with
                        // the app's key.
                        signatures.add("");
                    }
                }
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", OK);
                reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return reply;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                SharedPreferences owned = owned(StandInBillingService.this);
                for (Map.Entry<String, ?> purchase : owned.getAll().entrySet()) {
                    if (purchaseToken != null && purchaseToken.equals(json((String) purchase.getValue()).optString("purchaseToken"))) {
                        owned.edit().remove(purchase.getKey()).commit();
                        return OK;
                    }
                }
                return ITEM_NOT_OWNED;
            }
        };
    }

    /** The in-app purchases owned and not consumed: product id → purchase data JSON. */
    private static SharedPreferences owned(Context context) {
        return context.getSharedPreferences("stand-in-billing-owned", Context.MODE_PRIVATE);
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject details(String id, String type) {
        long[] price = PRICES.get(id);
        if (price == null) {
            // An unknown id is priced rather than dropped: 19.99 for "subs", 0.99 otherwise. For
            // example, "coins_x" as "inapp" gives "$0.99" and 990000 micros, with no introductory
            // price.
            price = new long[]{"subs".equals(type) ? 19_990_000 : 990_000, 0};
        }
        JSONObject o = StandInServer.json("productId", id, "type", type,
                "price", String.format(Locale.US, "$%.2f", price[0] / 1e6), "price_amount_micros", price[0],
                "price_currency_code", "USD", "title", id, "description", id);
        if (price[1] > 0) {
            try {
                o.put("introductoryPrice", String.format(Locale.US, "$%.2f", price[1] / 1e6));
                o.put("introductoryPriceAmountMicros", price[1]);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return o;
    }

    /** The store's buy screen: it finishes at once, unpaid unless a test asked for payNextPurchase(). */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent data = new Intent();
            boolean paid = payNext;
            payNext = false;
            if (paid) {
                Intent in = getIntent();
                final JSONObject purchase = StandInServer.json(
                        "orderId", "GPA.stub-" + UUID.randomUUID(), "packageName", in.getStringExtra("packageName"),
                        "productId", in.getStringExtra("productId"), "purchaseTime", System.currentTimeMillis(),
                        "purchaseState", 0, "developerPayload", in.getStringExtra("developerPayload"),
                        "purchaseToken", UUID.randomUUID().toString(), "autoRenewing", "subs".equals(in.getStringExtra("type")));
                final JSONObject register = StandInServer.json("purchaseToken", purchase.optString("purchaseToken"),
                        "orderId", purchase.optString("orderId"), "productId", purchase.optString("productId"),
                        "packageName", purchase.optString("packageName"), "purchaseTime", purchase.optLong("purchaseTime"),
                        "type", "subs".equals(in.getStringExtra("type")) ? "subs" : "inapp");
                Thread registration = new Thread(() -> {
                    try {
                        StandInServer.post("billing/register", register);
                    } catch (Exception e) {
                        // the server's order check then finds no such purchase
                    }
                }, "billing-register");
                registration.start();
                try {
                    registration.join(20_000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (!"subs".equals(in.getStringExtra("type"))) {
                    owned(this).edit().putString(purchase.optString("productId"), purchase.toString()).commit();
                }
                data.putExtra("RESPONSE_CODE", OK);
                data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
                data.putExtra("INAPP_DATA_SIGNATURE", "");
                setResult(RESULT_OK, data);
            } else {
                data.putExtra("RESPONSE_CODE", USER_CANCELED);
                setResult(RESULT_CANCELED, data);
            }
            finish();
        }
    }
}
