// Stand-in for the client helper of Google Play billing: the billing service does not run here
// and is not rebuilt. Setup succeeds, the store answers at once, and it answers unpaid: a purchase
// flow ends as a user-cancelled failure, and the owned items and product details are empty unless
// a test puts them there. After dispose, each call reports through OnCatchNullListener instead.
package jp.torrevia.neptune.plugin.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    /** What the store account owns, and the products it offers, for the whole process. */
    static final Inventory sStore = new Inventory();

    /** The purchase that the next purchase flow hands out; null, the store's answer, is unpaid. */
    static Purchase sPaidPurchase = null;

    private final OnCatchNullListener mCatchNullListener;
    private boolean mDisposed = false;

    public IabHelper(Activity activity, String publicKey, OnCatchNullListener catchNullListener) {
        mCatchNullListener = catchNullListener;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (disposed()) return;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    public void flagEndAsync() {
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, new ArrayList<String>(), listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        if (disposed()) return;
        Inventory inventory = new Inventory();
        inventory.mPurchaseMap.putAll(sStore.mPurchaseMap);
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                if (sStore.mSkuMap.containsKey(sku)) inventory.mSkuMap.put(sku, sStore.mSkuMap.get(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        if (disposed()) return;
        Purchase purchase = sPaidPurchase;
        sPaidPurchase = null;
        if (purchase == null || !purchase.getSku().equals(sku)) {
            listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
            return;
        }
        purchase.mDeveloperPayload = payload;
        sStore.mPurchaseMap.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (disposed()) return;
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        if (disposed()) return;
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mDisposed = true;
    }

    private IabResult consume(Purchase purchase) {
        if (purchase == null || sStore.mPurchaseMap.remove(purchase.getSku()) == null) {
            return new IabResult(8, "Item not owned.");
        }
        return new IabResult(0, "Successful consume of sku " + purchase.getSku());
    }

    private boolean disposed() {
        if (mDisposed) mCatchNullListener.onCatchNull();
        return mDisposed;
    }

    public interface OnCatchNullListener {
        void onCatchNull();
    }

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

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
