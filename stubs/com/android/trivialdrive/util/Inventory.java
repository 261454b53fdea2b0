// Stand-in for the in-app billing helper's Inventory: the purchases owned and not yet consumed.
package com.android.trivialdrive.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    boolean erasePurchase(String sku) {
        return mPurchaseMap.remove(sku) != null;
    }
}
