/* Stand-in for Google Play billing (a service): see BillingClient. */
package com.android.billingclient.api;

public class ConsumeParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Accepts a missing token; the library's build() throws IllegalArgumentException in that
         * case.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
