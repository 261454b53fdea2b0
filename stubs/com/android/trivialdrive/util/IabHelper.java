// Stand-in for the in-app billing helper and the Play Store behind it: no billing service can be
// had here. Set-up succeeds; the store's products are read from products.json beside this file;
// the purchases paid for and not yet consumed are kept for the whole process, as the store keeps
// them. It answers unpaid: a purchase ends in a failure result. Only a test may switch it to paid.
package com.android.trivialdrive.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final Inventory owned = new Inventory();
    private static boolean paid = false;

    private final Context mContext;
    private boolean mDebugLog = false;

    /**
     * The key is ignored here; the real helper keeps it to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Succeeds at once on the calling thread, whereas the real helper binds to the billing
        // service and reports later.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Answers synchronously with everything owned, whereas the real query runs on a background
        // thread.
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), owned);
    }

    public IabHelper getService() {
        return this;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws Exception {
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        InputStream in = IabHelper.class.getResourceAsStream("products.json");
        JSONArray products = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        in.close();
        ArrayList<String> details = new ArrayList<String>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (asked.contains(product.getString("productId")))
                details.add(product.toString());
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws Exception {
        if (!paid) {
            logDebug("No payment for " + sku);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Payment declined."), null);
            return;
        }
        String json = new JSONObject().put("orderId", UUID.randomUUID().toString())
                .put("packageName", mContext.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString()).toString();
        // The signature is a SHA-256 digest of the JSON, not a signature made with the store's
        // key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
        Purchase purchase = new Purchase(sku, json, Base64.encodeToString(digest, Base64.NO_WRAP));
        owned.addPurchase(purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (owned.erasePurchase(purchase.getSku())) {
            logDebug("Consumed " + purchase.getSku());
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
        }
    }

    // The purchase flow opens no activity here, so no activity result belongs to it.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Nothing is bound to a store service here.
    public void dispose() {
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
