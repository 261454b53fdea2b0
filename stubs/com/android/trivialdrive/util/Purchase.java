// Stand-in for the in-app billing helper's Purchase: the purchase's JSON as the store gives it,
// and its signature.
package com.android.trivialdrive.util;

public class Purchase {
    private final String mSku;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String sku, String jsonPurchaseInfo, String signature) {
        mSku = sku;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseInfo() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    // launchPurchaseFlow takes no developer payload, so every purchase has the empty one.
    public String getDeveloperPayload() {
        return "";
    }

    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
