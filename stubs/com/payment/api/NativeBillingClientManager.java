// Stand-in for the billing helper over Google Play Billing. No store is reachable here, so it answers
// unpaid: a purchase ends in BILLING_UNAVAILABLE, and the only purchases are those that a test grants
// with grantPurchase. Each is kept with a random signature, and only that signature verifies.
package com.payment.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NativeBillingClientManager {
    private static final int BILLING_UNAVAILABLE = 3;
    private static SharedPreferences granted;
    private static OnPurchaseCallBack callBack;

    public static void init(Context context, OnPurchaseCallBack purchaseCallBack) {
        granted = context.getSharedPreferences("billing-stand-in", Context.MODE_PRIVATE);
        callBack = purchaseCallBack;
    }

    // There is no store to connect to.
    public static boolean getServiceConnected() {
        return false;
    }

    public static void startSubPurchase(String sku) {
        callBack.responseCode(BILLING_UNAVAILABLE);
    }

    public static List<Purchase> queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (Map.Entry<String, ?> entry : granted.getAll().entrySet()) {
                purchases.add(new Purchase(entry.getKey(), (String) entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }

    public static boolean verifyValidSignature(String json, String signature) {
        return signature != null && signature.equals(granted.getString(json, null));
    }

    // For tests only: records a paid subscription to sku bought at purchaseTime and reports it.
    public static void grantPurchase(String sku, long purchaseTime) throws JSONException {
        String json = new JSONObject().put("productId", sku).put("purchaseTime", purchaseTime)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", UUID.randomUUID().toString()).toString();
        String signature = UUID.randomUUID().toString();
        granted.edit().putString(json, signature).commit();
        callBack.onPaySuccess(Collections.singletonList(new Purchase(json, signature)));
    }
}
