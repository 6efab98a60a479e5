// Stand-in for Google Play Billing's client: only the SKU type that the app names.
package com.android.billingclient.api;

public class BillingClient {
    public static class SkuType {
        public static final String SUBS = "subs";
    }
}
