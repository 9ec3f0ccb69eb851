// Stand-in for the billing helper's purchase (see IabHelper): the store's signed purchase JSON.
package jp.torrevia.neptune.plugin.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mSku;
    /**
     * Set by this stub's purchase flow to the payload it is given; the real store returns it
     * inside the signed JSON.
     */
    String mDeveloperPayload;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
