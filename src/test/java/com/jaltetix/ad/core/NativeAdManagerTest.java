/*
 * Checks NativeAdManager's banner requests: loading and binding into NativeBannerView, the
 * confirmation shown on intercept placements, reuse of a cached banner until its impression
 * interval passes, failure reporting, and reading placements from an asset config. Requests for a
 * placement deliver through callbacks that Recorder keeps, and loads complete on the main looper,
 * so each test idles it before checking. Cache ages come from AdTimeStore, and the tests backdate
 * them to force reloads.
 */
package com.jaltetix.ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeBannerAd;
import com.jaltetix.ad.R;
import com.jaltetix.ad.view.NativeBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The app's Application has already run initAds with its asset when each test starts. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {

    /**
     * Keeps every banner delivered to it, the AdMate of the latest one and a count of failures, so
     * a test can tell a synchronous delivery from a later reload.
     */
    static class Recorder extends AdCallbackAdapter {
        final List<NativeBannerAd> banners = new ArrayList<>();
        AdMate mate;
        int failures;

        @Override
        public void onBannerLoaded(NativeBannerAd bannerAd, AdMate mate) {
            banners.add(bannerAd);
            this.mate = mate;
        }

        @Override
        public void onBannerFailed() {
            failures++;
        }

        NativeBannerAd last() {
            return banners.get(banners.size() - 1);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A loaded banner for the placement, from the cache or a new load. */
    private static Recorder loadBanner(String placement) {
        Recorder recorder = new Recorder();
        NativeAdManager.getInstance().requestAd(placement, recorder);
        idle();
        // Asserts on the last delivery, so a cached banner handed over at once also passes.
        assertTrue(recorder.last().isAdLoaded());
        return recorder;
    }

    private static NativeBannerView bind(Recorder recorder) {
        // Binding needs a real activity context, so a bare AppCompatActivity is built for each
        // bind.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NativeBannerView view = new NativeBannerView(activity, null);
        view.bindAd(recorder.last(), recorder.mate);
        return view;
    }

    @Test
    public void requestedBannerIsBoundWithTextsAndAdOptions() {
        NativeBannerView view = bind(loadBanner("YOUR_PLACEMENT_ID"));

        assertTrue(((TextView) view.findViewById(R.id.native_ad_title)).getText().toString().contains("HISTORY_NATIVE_BANNER"));
        assertTrue(((TextView) view.findViewById(R.id.native_ad_body)).getText().length() > 0);
        TextView callToAction = view.findViewById(R.id.native_ad_call_to_action);
        assertEquals("Learn more", callToAction.getText().toString());
        LinearLayout adChoices = view.findViewById(R.id.ad_choices_container);
        // The ad choices container gets exactly one child, an AdOptionsView.
        assertEquals(1, adChoices.getChildCount());
        assertTrue(adChoices.getChildAt(0) instanceof AdOptionsView);
    }

    @Test
    public void interceptPlacementConfirmsBeforeTheClickReloads() {
        // This placement is an intercept placement, as the config test shows, so touching its
        // call-to-action asks before going on.
        Recorder recorder = loadBanner("YOUR_NATIVE_BANNER_PLACEMENT_ID");
        NativeBannerAd shown = recorder.last();
        NativeBannerView view = bind(recorder);
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN is enough to bring up the dialog.
        view.findViewById(R.id.native_ad_call_to_action).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("continue to load ads?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The click went through: the clicked ad is destroyed and a new one is loaded.
        assertTrue(shown.isAdInvalidated());
        assertNotSame(shown, recorder.last());
        assertTrue(recorder.last().isAdLoaded());
    }

    @Test
    public void cachedBannerIsReusedUntilItsImpressionIsOlderThanTheInterval() {
        Recorder first = loadBanner("FB_NATIVE_BANNER_PLACEMENT_ID");
        NativeBannerAd cached = first.last();

        Recorder again = new Recorder();
        NativeAdManager.getInstance().requestAd("FB_NATIVE_BANNER_PLACEMENT_ID", again);
        // Checked before idling: the cached banner is handed back synchronously, and idling adds
        // nothing more.
        assertSame(cached, again.last());
        idle();
        assertEquals(1, again.banners.size());

        // Backdates the impression by the placement's interval plus 1 ms, so the cached banner is
        // just past its limit.
        AdTimeStore.getInstance().recordImpressionTime(first.mate.getFbId(), System.currentTimeMillis() - first.mate.getFbImpression() - 1);
        Recorder reload = new Recorder();
        NativeAdManager.getInstance().requestAd("FB_NATIVE_BANNER_PLACEMENT_ID", reload);
        // Now nothing is delivered at once; after idling one new banner arrives and the old one is
        // destroyed.
        assertTrue(reload.banners.isEmpty());
        idle();
        assertEquals(1, reload.banners.size());
        assertTrue(cached.isAdInvalidated());
        assertTrue(reload.last().isAdLoaded());
    }

    @Test
    public void failedLoadTellsTheListenerAndTheNextRequestLoadsAnew() {
        Recorder first = loadBanner("FB_NATIVE_BANNER_PLACEMENT_ID");
        // An impression time of 0 makes the cached banner stale, so the request starts a load, and
        // that load fails.
        AdTimeStore.getInstance().recordImpressionTime(first.mate.getFbId(), 0);
        AudienceNetworkAds.failNextLoads(1, 2000);
        Recorder failing = new Recorder();
        NativeAdManager.getInstance().requestAd("FB_NATIVE_BANNER_PLACEMENT_ID", failing);
        idle();
        assertEquals(1, failing.failures);

        // Nothing is cached now and error 2000 is no no-fill: a new load starts. A request made
        // while it loads fails at once, and its listener, now the placement's, gets the new ad.
        NativeAdManager.getInstance().requestAd("FB_NATIVE_BANNER_PLACEMENT_ID", new Recorder());
        Recorder during = new Recorder();
        NativeAdManager.getInstance().requestAd("FB_NATIVE_BANNER_PLACEMENT_ID", during);
        assertEquals(1, during.failures);
        idle();
        assertTrue(during.last().isAdLoaded());
    }

    /**
     * A present config fills three placements with their ids, flags and priority; a missing file
     * leaves the map empty and does not throw.
     */
    @Test
    public void assetConfigFillsThePlacementsAndAMissingFileLeavesThemEmpty() {
        HashMap<String, AdMate> adMates = new HashMap<>();
        AdConfigLoader.loadAssetConfig(RuntimeEnvironment.getApplication(), "ad_config.json", adMates);
        assertEquals(3, adMates.size());
        AdMate result = adMates.get("YOUR_NATIVE_BANNER_PLACEMENT_ID");
        assertEquals("RESULT_NATIVE_BANNER", result.getFbId());
        assertTrue(result.isIntercept() && result.isBanner());
        assertEquals(AdMate.FB_FIRST, result.getPriority());

        HashMap<String, AdMate> none = new HashMap<>();
        AdConfigLoader.loadAssetConfig(RuntimeEnvironment.getApplication(), "missing.json", none);
        assertTrue(none.isEmpty());
    }
}
