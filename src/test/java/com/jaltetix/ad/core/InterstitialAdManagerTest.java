/*
 * Checks InterstitialAdManager's preload, show, retry and request-interval rules through callbacks
 * recorded in order. The manager is a single shared instance, so its state and AdTimeStore's carry
 * across tests, which is why each test uses its own key. Loads complete on the main looper, so
 * each step idles it before checking the result.
 */
package com.jaltetix.ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's Application has already run init(context, 2, 60000). Each test has its own key. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    /**
     * JUnit makes a new test instance per test, so the event list always starts empty.
     */
    private final List<String> events = new ArrayList<>();
    private final InterstitialManagerListener listener = new InterstitialManagerListener();
    private final InterstitialAdManager manager = InterstitialAdManager.getInstance();

    /**
     * Turns each callback into a string in the shared list, so one equality check covers both
     * which callbacks came and their order.
     */
    class InterstitialManagerListener extends AdRewardCallback {
        @Override
        public void onFinished(boolean isShow) {
            events.add("finished " + isShow);
        }

        @Override
        public void onLoadFailed() {
            events.add("load failed");
        }

        @Override
        public void onOpened() {
            events.add("opened");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void preloadedAdIsShownThenTheListenerHearsItFinished() {
        manager.preloadAd("TEST_SHOW");
        idle();
        assertTrue(manager.isAdLoaded("TEST_SHOW"));
        // Showing a loaded ad opens it, reports it was shown, and leaves no ad held for the key.
        manager.showAd("TEST_SHOW", listener);
        idle();
        assertEquals(List.of("opened", "finished true"), events);
        assertFalse(manager.hasAd("TEST_SHOW"));
    }

    @Test
    public void failedLoadsRetryUpToTheLimitThenTellTheListener() {
        AudienceNetworkAds.failNextLoads(3, 2000);
        manager.preloadAd("TEST_RETRY");
        // showAd is called before idling, so it is asked while the load is still failing and
        // retrying; the listener hears finished false and then load failed.
        manager.showAd("TEST_RETRY", listener);
        idle();
        assertEquals(List.of("finished false", "load failed"), events);
        assertFalse(manager.hasAd("TEST_RETRY"));
        // The three attempts used up the three failing loads: the next one loads.
        manager.preloadAd("TEST_RETRY");
        idle();
        assertTrue(manager.isAdLoaded("TEST_RETRY"));
    }

    @Test
    public void noFillStopsRequestsForTheKeyAndTellsTheListener() {
        // A single failing load with code 1001, which this test treats as no-fill.
        AudienceNetworkAds.failNextLoads(1, 1001);
        manager.preloadAd("TEST_NO_FILL");
        manager.showAd("TEST_NO_FILL", listener);
        idle();
        manager.preloadAd("TEST_NO_FILL");
        idle();
        assertFalse(manager.hasAd("TEST_NO_FILL"));
        assertFalse(AdTimeStore.getInstance().canRequestAd("TEST_NO_FILL"));
        assertEquals(List.of("finished false", "load failed"), events);
        // The block is per key: another key can still request.
        assertTrue(AdTimeStore.getInstance().canRequestAd("TEST_OTHER_KEY"));
    }

    @Test
    public void nextPreloadWaitsTheIntervalAfterALoad() {
        manager.preloadAd("TEST_INTERVAL");
        idle();
        manager.showAd("TEST_INTERVAL", listener);
        idle();
        manager.preloadAd("TEST_INTERVAL");
        // Checked before idling: right after a show the next preload does not start a load for the
        // key.
        assertFalse(manager.hasAd("TEST_INTERVAL"));

        // Backdating the impression by 60001 ms puts it one millisecond past the 60000 ms interval
        // passed to init, so the next preload loads again.
        AdTimeStore.getInstance().recordImpressionValue("TEST_INTERVAL", System.currentTimeMillis() - 60001);
        manager.preloadAd("TEST_INTERVAL");
        idle();
        assertTrue(manager.isAdLoaded("TEST_INTERVAL"));
    }
}
