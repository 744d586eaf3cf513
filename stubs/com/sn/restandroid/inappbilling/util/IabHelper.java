// Stand-in for the Play in-app billing helper: billing is not available, so nothing is paid for
// unless a test records an owned purchase with recordOwnedPurchase.
package com.sn.restandroid.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    private static final Map<String, Purchase> ownedPurchases = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public static void recordOwnedPurchase(String sku) {
        ownedPurchases.put(sku, new Purchase(sku));
    }

    public static void clearOwnedPurchases() {
        ownedPurchases.clear();
    }

    /**
     * Always reports success, unlike the real helper, which binds the Play billing service and can
     * fail.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(true, "Setup successful (stand-in)")));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory(new HashMap<>(ownedPurchases));
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful (stand-in)"), inventory));
    }

    /**
     * Answers at once on the main looper without showing the Play purchase screen, and succeeds
     * only for a SKU given to recordOwnedPurchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = ownedPurchases.get(sku);
        IabResult result = purchase != null ? new IabResult(true, "Purchase successful (stand-in)")
                : new IabResult(false, "Purchase failed: billing is not available (stand-in)");
        handler.post(() -> listener.onIabPurchaseFinished(result, purchase));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        handler.post(() -> listener.onConsumeFinished(purchase, new IabResult(false, "Consume failed: billing is not available (stand-in)")));
    }

    /**
     * Always false, so this stub never claims an activity result as a purchase result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
