// Stand-in for the billing helper's inventory (see IabHelper): owned purchases and product
// details, each by SKU.
package jp.torrevia.neptune.plugin.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(mSkuMap.values());
    }
}
