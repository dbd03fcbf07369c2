/*
 * Checks when the main screen opens the billing screen and the rate dialog, driven by two MMKV
 * times, install_time and billing_view_time, and by a save broadcast. It also checks that starting
 * the screen sets the subscription flag from owned subscriptions. Each test starts the activity
 * through setup and a main looper idle, then reads started intents and the latest dialog through
 * Robolectric shadows.
 */
package com.fenbelix.textscanner.imagetotext.pdf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() {
        BillingClient.clearStore();
        BillingClient.addProduct("five_time_ocr", "inapp", "$1.99");
        BillingClient.addProduct("yearly_19.99", "subs", "$19.99");
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The billing screen's start among those of the activity (the gallery may ask for permission). */
    static Intent billingStarted(MainActivity activity) {
        // getNextStartedActivity removes each intent it returns, so other starts such as a
        // permission screen are consumed and skipped, and a second call finds nothing new.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(BillingActivity.class.getName())) return intent;
        }
        return null;
    }

    static boolean rateDialogShown(Dialog before) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog left from an earlier start does not count: the latest dialog must differ from
        // before and be showing.
        return latest != null && latest != before && latest.isShowing();
    }

    @Test
    public void aDayAfterInstallShowsBillingThenRateDialogAndSavedResultShowsRateDialog() {
        MainActivity activity = start();
        // A fresh install shows neither the billing screen nor the rate dialog on start.
        assertNull(billingStarted(activity));
        assertFalse(rateDialogShown(null));
        // The local broadcast for a saved result brings up the rate dialog on the running
        // activity.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent_save_new_result"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rateDialogShown(null));

        long now = System.currentTimeMillis();
        // Install two days back and billing last seen DAY / 4, six hours, ago: the rate dialog
        // shows on start but billing does not.
        MMKV.defaultMMKV().encode("install_time", now - 2 * DAY);
        MMKV.defaultMMKV().encode("billing_view_time", now - DAY / 4);
        Dialog before = ShadowDialog.getLatestDialog();
        activity = start();
        assertNull(billingStarted(activity));
        assertTrue(rateDialogShown(before));

        // Billing last seen a full day ago opens billing again with "ShowSelf" as its source
        // extra, and the rate dialog still shows because it was never answered.
        MMKV.defaultMMKV().encode("billing_view_time", now - DAY);
        before = ShadowDialog.getLatestDialog();
        activity = start();
        assertEquals("ShowSelf", billingStarted(activity).getStringExtra("source"));
        assertTrue(rateDialogShown(before));
    }

    @Test
    public void billingReadySetsSubscriptionFromPurchases() {
        // A stale true flag must be cleared when the store holds no purchases.
        MMKV.defaultMMKV().encode("OCR_subscription", true);
        start();
        assertFalse(MMKV.defaultMMKV().decodeBool("OCR_subscription"));

        BillingClient.setPurchase("five_time_ocr");
        start();
        // An in-app purchase alone leaves the flag false; only the yearly subscription below sets
        // it.
        assertFalse(MMKV.defaultMMKV().decodeBool("OCR_subscription"));

        BillingClient.setPurchase("yearly_19.99");
        start();
        assertTrue(MMKV.defaultMMKV().decodeBool("OCR_subscription"));
    }
}
