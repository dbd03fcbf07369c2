/*
 * Paywall screen that sells a yearly and a monthly subscription and a one-time pack of five OCR
 * uses, with prices taken from the store's SKU details. onCreate binds the layout, creates a
 * BillingHelper and wires the buttons. When the helper reports ready, both SKU types are queried,
 * and each response fills the price labels and stores the SkuDetails that the buttons need before
 * they can launch a purchase. Completed purchases are consumed or acknowledged, recorded in MMKV
 * or UsageQuota, tracked with the caller's source tag, and then the screen closes. While yearly
 * pricing is known, leaving shows an exit offer instead of closing.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.microsoft.appcenter.analytics.Analytics;
import com.fenbelix.textscanner.imagetotext.pdf.R;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityBillingBinding;
import unnamed.BillingHelper;
import unnamed.DimenUtils;
import unnamed.ExitOfferDialog;
import unnamed.SkuList;
import unnamed.UsageQuota;

public class BillingActivity extends AppCompatActivity implements BillingHelper.BillingCallback,
        SkuDetailsResponseListener, ExitOfferDialog.ExitOfferListener {
    private static final String TAG = BillingActivity.class.getSimpleName();
    /**
     * Assigned in onCreate before initView runs, because every view reference goes through it.
     */
    ActivityBillingBinding binding;
    private BillingHelper billingHelper;
    /**
     * Holds only the caller's source tag and is sent with every billing analytics event.
     */
    private Map<String, String> analyticsParams;
    /**
     * These three stay null until onSkuDetailsResponse delivers the matching SKU, and each
     * purchase button does nothing while its details are null.
     */
    private SkuDetails monthlyDetails;
    private SkuDetails yearlyDetails;
    private SkuDetails fiveTimesDetails;

    private void initView() {
        // Close shows the yearly exit offer once that price is known and otherwise exits at once,
        // the same rule onBackPressed follows.
        binding.btnClose.setOnClickListener(v -> {
            if (yearlyDetails != null) {
                ExitOfferDialog dialog = new ExitOfferDialog(this, this, yearlyDetails);
                dialog.show();
            } else
                finish();
        });

        binding.btnYearly.setOnClickListener(v -> {
            if (yearlyDetails != null) billingHelper.launchPurchase(yearlyDetails);
        });

        binding.btnMonthly.setOnClickListener(v -> {
            if (monthlyDetails != null) billingHelper.launchPurchase(monthlyDetails);
        });

        binding.btnFiveTimes.setOnClickListener(v -> {
            if (fiveTimesDetails != null) billingHelper.launchPurchase(fiveTimesDetails);
        });

        // Slides animatedView 8 dp and back without end: REVERSE makes each 350 ms run alternate
        // direction, so one full swing takes 700 ms.
        float offset = DimenUtils.dpToPx(this, 8);
        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.animatedView, "translationX", offset, 0);
        animator.setDuration(350);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();

        String source = getIntent().getStringExtra("source");
        // A missing or empty extra is recorded as unknown.
        if (TextUtils.isEmpty(source)) source = "unknown";
        analyticsParams = new HashMap<>();
        analyticsParams.put("source", source);
        Analytics.trackEvent("BillingView", analyticsParams);
        // Stores, in epoch milliseconds, when the paywall was last shown.
        MMKV.defaultMMKV().encode("billing_view_time", System.currentTimeMillis());
    }

    /**
     * Entry point that passes the source tag initView reads back for analytics.
     */
    public static void start(Activity context, String source) {
        Intent intent = new Intent(context, BillingActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // A null or empty list is ignored and the screen stays open.
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                purchase.getOrderId();
                purchase.getSignature();
                String purchaseToken = purchase.getPurchaseToken();
                purchase.getPurchaseState();
                String sku = purchase.getSku();
                // five_time_ocr is consumed so it can be bought again, and the quota grows by 5.
                // Every other SKU is treated as a subscription, acknowledged, and flagged under
                // OCR_subscription.
                if ("five_time_ocr".equals(sku)) {
                    billingHelper.consumePurchase(purchaseToken);
                    UsageQuota.INSTANCE.addTimes(5);
                    Analytics.trackEvent("BillingFiveTimes", analyticsParams);
                } else {
                    billingHelper.acknowledgePurchase(purchase);
                    MMKV.defaultMMKV().encode("OCR_subscription", true);
                    // Any subscription SKU other than yearly_19.99 is reported as monthly.
                    if ("yearly_19.99".equals(sku)) {
                        Analytics.trackEvent("BillingYear", analyticsParams);
                    } else {
                        Analytics.trackEvent("BillingMonth", analyticsParams);
                    }
                }
                // finish is called for each purchase, but the loop still continues, so every
                // purchase in the list is handled.
                finish();
            }
        }
    }

    @Override
    public void onBillingReady() {
        // Skips the queries when the helper becomes ready after the user has already left.
        if (isFinishing())
            return;
        // Both queries report to this same listener, so onSkuDetailsResponse runs once per type
        // and sees only that type's SKUs each time.
        billingHelper.querySkuDetails("inapp", SkuList.getSkus("inapp"), this);
        billingHelper.querySkuDetails("subs", SkuList.getSkus("subs"), this);
    }

    @Override
    public void onRetryPurchase() {
        if (yearlyDetails != null) billingHelper.launchPurchase(yearlyDetails);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A failed or empty response changes nothing, so labels keep their layout text and the
        // buttons stay inactive.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails skuDetails : skuDetailsList) {
                String sku = skuDetails.getSku();
                if ("five_time_ocr".equals(sku)) {
                    fiveTimesDetails = skuDetails;
                    binding.btnFiveTimes.setText(String.format(getResources().getString(
                            R.string.bt_billing_times), skuDetails.getPrice()));
                }
                if ("yearly_19.99".equals(sku)) {
                    yearlyDetails = skuDetails;
                    binding.tvYearly.setText(String.format(getResources().getString(R.string.bt_new_yearly), skuDetails.getPrice()));
                    binding.tvYearlyDesc.setText(String.format(getResources().getString(R.string.bt_new_yearly_desc), skuDetails.getPrice()));
                } else if ("monthly_5.99".equals(sku)) {
                    binding.tvMonthly.setText(String.format(getResources().getString(R.string.bt_new_monthly), skuDetails.getPrice()));
                    binding.tvMonthlyDesc.setText(String.format(getResources().getString(R.string.bt_new_monthly_desc), skuDetails.getPrice()));
                    monthlyDetails = skuDetails;
                }
            }
            // Built only when both subscription prices are known. setText resets the text before
            // the appends, so a later response (for example the inapp one arriving second)
            // rebuilds it instead of doubling it. Each price fills two placeholders in its string.
            if (monthlyDetails != null && yearlyDetails != null) {
                String monthlyPrice = monthlyDetails.getPrice();
                String yearlyPrice = yearlyDetails.getPrice();
                binding.tvBillingDesc.setText(getResources().getString(R.string.new_billing_desc));
                binding.tvBillingDesc.append(getResources().getString(R.string.new_billing_mo_desc, monthlyPrice, monthlyPrice));
                binding.tvBillingDesc.append(getResources().getString(R.string.new_billing_yr_desc, yearlyPrice, yearlyPrice));
                // getText keeps the policy string's styled spans, and LinkMovementMethod makes its
                // links respond to taps.
                binding.tvBillingDesc.append(getText(R.string.billing_policy));
                binding.tvBillingDesc.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onBillingError() {
        // Any billing error closes the paywall.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (yearlyDetails != null) {
            ExitOfferDialog dialog = new ExitOfferDialog(this, this, yearlyDetails);
            dialog.show();
        } else
            finish();
    }

    @Override
    public void onDialogDismissed(String sku, int rc) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Order matters: the binding must exist before initView touches views, and billingHelper
        // before any button can launch a purchase.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_billing);
        billingHelper = new BillingHelper(this, this);
        initView();
    }

    @Override
    public void onDestroy() {
        // The null check covers an onDestroy reached without the helper having been created.
        if (billingHelper != null) billingHelper.release();
        super.onDestroy();
    }
}
