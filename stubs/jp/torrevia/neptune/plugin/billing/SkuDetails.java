// Stand-in for the billing helper's product details (see IabHelper), read from the store's JSON.
package jp.torrevia.neptune.plugin.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
