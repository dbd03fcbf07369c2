/*
 * Stand-in for Google Play billing (com.android.billingclient:billing) and its store, a service:
 * connects at once; sells only the products a test or the start adds; owns no purchase and ends
 * each purchase flow in USER_CANCELED unless a test's own call set that purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static int orders;

    /** The store: puts a product on sale. */
    public static synchronized void addProduct(String sku, String type, String price) {
        products.put(sku, new SkuDetails(sku, type, price));
    }

    /** Test hook: the store's user has paid for sku (a product on sale); its flow now ends OK. */
    public static synchronized void setPurchase(String sku) {
        if (!products.containsKey(sku)) throw new IllegalArgumentException("not on sale: " + sku);
        orders++;
        purchases.add(new Purchase(sku, "GPA.0000-" + orders, "token-" + orders));
    }

    /** Test hook: empties the store. */
    public static synchronized void clearStore() {
        products.clear();
        purchases.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, and build() checks nothing; the library's build() throws
         * IllegalArgumentException without a listener or without pending purchases enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Never calls onBillingServiceDisconnected; the library's client reports it when the Play
        // Store service drops.
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Empty, so later calls keep answering; after the library's endConnection, calls report
     * SERVICE_DISCONNECTED.
     */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener answer) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = products.get(sku);
                if (details != null && details.getType().equals(params.getSkuType())) found.add(details);
            }
        }
        handler.post(() -> answer.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (skuType.equals(products.get(purchase.getSku()).getType())) owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), owned);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        Purchase paid = null;
        int code;
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) if (purchase.getSku().equals(sku)) paid = purchase;
            code = !products.containsKey(sku) ? BillingResponseCode.ITEM_UNAVAILABLE
                    : paid == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK;
        }
        List<Purchase> list = code == BillingResponseCode.OK ? List.of(paid) : null;
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(code), list));
        return new BillingResult(code);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener answer) {
        BillingResult result = new BillingResult(owned(params.getPurchaseToken(), true));
        handler.post(() -> answer.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener answer) {
        BillingResult result = new BillingResult(owned(params.getPurchaseToken(), false));
        handler.post(() -> answer.onAcknowledgePurchaseResponse(result));
    }

    /** Consumes (removes) or acknowledges the purchase with that token. */
    private int owned(String token, boolean consume) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (!purchase.getPurchaseToken().equals(token)) continue;
                if (consume) purchases.remove(purchase);
                else purchase.acknowledged = true;
                return BillingResponseCode.OK;
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }
}
