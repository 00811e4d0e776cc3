package de.fenrevia.funke_newsapp.account;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Google Play's part in a purchase: a purchase as Play describes it in JSON, handed to the app's
 * PurchasesUpdatedListener (MainActivity) with Play's response code.
 */
final class Purchases {

    /**
     * Only static helpers; no instances.
     */
    private Purchases() {
    }

    /** A new, not yet acknowledged purchase of the product. */
    static Purchase bought(String productId) throws JSONException {
        return purchase(productId, 0);
    }

    /** A purchase Play has not been paid for yet (a pending payment). */
    static Purchase pending(String productId) throws JSONException {
        // The Billing library reads purchaseState 4 as PENDING.
        return purchase(productId, 4);
    }

    private static Purchase purchase(String productId, int state) throws JSONException {
        // The token is derived from the product, e.g. "token-abo_monat", so each product gets its
        // own token. "acknowledged" is false, so the app sees the purchase as still to
        // acknowledge. purchaseTime is the moment of the call, which the day-pass test brackets.
        JSONObject json = new JSONObject()
                .put("orderId", "GPA.3300-0000-0000-00001")
                .put("packageName", "de.fenrevia.funke_newsapp")
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", state)
                .put("purchaseToken", "token-" + productId)
                .put("acknowledged", false);
        return new Purchase(json.toString(), "signature");
    }

    static void deliver(MainActivity activity, Purchase purchase) {
        deliver(activity, BillingClient.BillingResponseCode.OK, purchase);
    }

    static void deliver(MainActivity activity, int responseCode, Purchase purchase) {
        // Calls the listener directly, as Play would, with one purchase per delivery.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode).build(),
                Collections.singletonList(purchase));
        // Lets the work the listener posts run before the caller checks the result.
        AppHost.run(300);
    }
}
