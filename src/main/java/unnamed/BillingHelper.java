/*
 * Owns one BillingClient for an activity: the constructor starts connecting, and the result
 * arrives as onBillingReady or onBillingError. After that the owner queries SKU details, launches
 * a purchase, and acknowledges or consumes what onPurchasesUpdated reports; release closes the
 * connection.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/** Connects to Play billing for a screen and reports purchases, readiness and errors to it. */
public class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener {
    public interface BillingCallback {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingReady();

        /** The purchase flow of sku ended without a purchase (responseCode USER_CANCELED). */
        void onDialogDismissed(String sku, int responseCode);

        default void onBillingError() {
        }
    }

    private final Activity activity;
    private final BillingCallback callback;
    private final BillingClient billingClient;
    /**
     * SKU of the last launched flow, used to name the SKU on a cancel; null until launchPurchase
     * runs and overwritten by each launch.
     */
    private String launchedSku;

    public BillingHelper(Activity activity, BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // This helper receives both purchase updates and the connection result, so callers wait
        // for onBillingReady before querying or launching.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) callback.onBillingReady();
        else callback.onBillingError();
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped connection is reported as an error; nothing here reconnects.
        callback.onBillingError();
    }

    /** Reports the owned in-app items and subscriptions together. */
    public void queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String type : new String[]{SkuType.INAPP, SkuType.SUBS}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(type);
            // A type whose query fails is skipped, so the list may hold one type's purchases only,
            // or none, and is reported either way.
            if (result.getResponseCode() == BillingResponseCode.OK) purchases.addAll(result.getPurchasesList());
        }
        callback.onPurchasesUpdated(purchases);
    }

    public void querySkuDetails(String type, List<String> skus, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), listener);
    }

    public void launchPurchase(SkuDetails skuDetails) {
        launchedSku = skuDetails.getSku();
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // Only USER_CANCELED counts as a dismissal; every other non-OK code goes to
        // onBillingError.
        if (code == BillingResponseCode.OK) callback.onPurchasesUpdated(purchases);
        else if (code == BillingResponseCode.USER_CANCELED) callback.onDialogDismissed(launchedSku, code);
        else callback.onBillingError();
    }

    public void consumePurchase(String purchaseToken) {
        // Consuming lets an in-app item be bought again; the result is not passed on.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                (billingResult, token) -> { });
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Already acknowledged purchases are skipped, so calling this for every reported purchase
        // sends no repeat request.
        if (purchase.isAcknowledged()) return;
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> { });
    }

    public void release() {
        // Ends the connection; no method here opens it again, so the helper is done after this.
        billingClient.endConnection();
    }
}
