/*
 * Drives the billing screen against the billing client's product store, which each test fills with
 * the three product ids and prices; setPurchase() names the product that a purchase will succeed
 * for. The tests check the labels built from those prices, and that a subscription sets the
 * OCR_subscription flag, is acknowledged and finishes the screen. They also check that the
 * five-scan pack is consumed and adds five to UsageQuota, and how closing, declining and billing
 * errors end the screen.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import unnamed.ExitOfferDialog;
import unnamed.UsageQuota;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BillingActivityTest {
    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // The store is emptied before every test, so products and purchases from an earlier test
        // do not carry over.
        BillingClient.clearStore();
        BillingClient.addProduct("five_time_ocr", "inapp", "$1.99");
        BillingClient.addProduct("yearly_19.99", "subs", "$19.99");
        BillingClient.addProduct("monthly_5.99", "subs", "$5.99");
    }

    static BillingActivity start() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Idling the main looper runs any work posted while the screen started, so the price
        // labels are filled before the tests read them.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Purchase> owned(String type) {
        // A separate client with an empty listener is built only to ask the store which purchases
        // of the type are owned now.
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((result, list) -> { })
                .build().queryPurchases(type).getPurchasesList();
    }

    @Test
    public void showsPricesAndEachButtonBuysItsSubscription() {
        BillingActivity activity = start();
        // Each label combines a fixed string with the price registered in setUp.
        assertEquals("Yearly: $19.99", activity.binding.tvYearly.getText().toString());
        assertEquals("$5.99 a month, unlimited scans", activity.binding.tvMonthlyDesc.getText().toString());
        assertEquals("Five scans for $1.99", activity.binding.btnFiveTimes.getText().toString());
        assertTrue(activity.binding.tvBillingDesc.getText().toString().contains("each year at $19.99"));

        // Only monthly is set to succeed, so tapping yearly must leave the screen open and the
        // flag unset.
        BillingClient.setPurchase("monthly_5.99");
        activity.binding.btnYearly.performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(MMKV.defaultMMKV().decodeBool("OCR_subscription"));

        activity.binding.btnMonthly.performClick();
        idle();
        assertTrue(MMKV.defaultMMKV().decodeBool("OCR_subscription"));
        // The subscription purchase stays owned but must be acknowledged.
        assertTrue(owned("subs").get(0).isAcknowledged());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fiveTimesPurchaseIsConsumedAndAddsFive() {
        BillingActivity activity = start();
        BillingClient.setPurchase("five_time_ocr");
        activity.binding.btnFiveTimes.performClick();
        idle();
        // 10 free times plus the 5 from the pack gives 15.
        assertEquals(15, UsageQuota.total());
        // No in-app purchase is left owned, so the pack was consumed and can be bought again.
        assertTrue(owned("inapp").isEmpty());
        // A one-time pack must not set the subscription flag.
        assertFalse(MMKV.defaultMMKV().decodeBool("OCR_subscription"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingOffersTheYearlyPlanWhenKnown() {
        BillingActivity activity = start();
        activity.binding.btnClose.performClick();
        // While the yearly product is known, closing does not finish at once; it shows the exit
        // offer instead.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof ExitOfferDialog && offer.isShowing());
        // Set before the offer's positive button is tapped, so that button's yearly purchase
        // succeeds.
        BillingClient.setPurchase("yearly_19.99");
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(MMKV.defaultMMKV().decodeBool("OCR_subscription"));

        BillingActivity declined = start();
        // Back behaves like the close button and shows the same offer; its negative button then
        // closes the screen.
        declined.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declined.isFinishing());

        // With the store empty the yearly plan is unknown, so back finishes the screen without an
        // offer.
        BillingClient.clearStore();
        BillingActivity unknown = start();
        unknown.onBackPressed();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void billingErrorCloses() {
        BillingActivity activity = start();
        // Emptied after the screen started, so the yearly purchase now fails in the billing client
        // and the screen must close.
        BillingClient.clearStore();
        activity.binding.btnYearly.performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
