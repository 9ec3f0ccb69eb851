// Stand-in for the au Market client: au Market is an app store with its own licence and billing
// service, and is not rebuilt here. Binding succeeds, but it answers unpaid and refuses: a receipt
// request is cancelled, and a confirmation or invalidation finds no registered item. It never makes
// a receipt or a signature.
package com.lanretix.market.alml.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient {

    public static final int ALML_ITEM_BUY_CANCEL = -20;
    public static final int ALML_ITEM_NOT_REGISTERED = -24;

    public interface IItemReceiptCallback {
        void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extra);

        void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extra);

        void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extra);

        void onInvalidateItemResult(int resultCode, Map<String, Object> extra);
    }

    public int bind(Context context) {
        return 0;
    }

    public void unbind() {
    }

    public void issueReceipt(String packageName, IItemReceiptCallback callback, String itemId, String description, String extra) {
        callback.onIssueReceiptResult(ALML_ITEM_BUY_CANCEL, null, null, new HashMap<String, Object>());
    }

    public void confirmReceipt(String packageName, IItemReceiptCallback callback, String itemId, String description, String extra, int type) {
        callback.onConfirmReceiptResult(ALML_ITEM_NOT_REGISTERED, null, null, new HashMap<String, Object>());
    }

    public void invalidateItem(String packageName, IItemReceiptCallback callback, String itemId, String description, String extra) {
        callback.onInvalidateItemResult(ALML_ITEM_NOT_REGISTERED, new HashMap<String, Object>());
    }
}
