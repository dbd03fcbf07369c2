/*
 * Keeps one Facebook interstitial ad per placement key in a process-wide singleton. preloadAd
 * builds and loads an ad unless one is already cached or AdTimeStore says to wait. showAd either
 * shows a loaded ad or reports onFinished(false) at once. The SDK listener attached in preloadAd
 * does the rest: it retries failed loads up to retryLimit times, destroys and uncaches the ad on
 * error or dismissal, and forwards events to whichever InterstitialListener showAd last registered
 * for the key. init must run first, because preloadAd builds ads from the stored context and
 * interval.
 */
package com.jaltetix.ad.core;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    /**
     * Holds an ad from the moment its load starts, so an entry may still be loading; hasAd reports
     * presence, isAdLoaded reports readiness.
     */
    private final HashMap<String, InterstitialAd> adCache = new HashMap<>();
    private final HashMap<String, InterstitialListener> listenerMap = new HashMap<>();
    /**
     * Failed attempts per key; removed on a successful load or when retries run out.
     */
    private final HashMap<String, Integer> retryCounts = new HashMap<>();
    private Context context;
    /**
     * Minimum time after the last recorded load for a key before preloadAd requests again; set
     * from init's loadFailedWaitInterval.
     */
    private long minIntervalMillis;
    private int retryLimit;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        synchronized (InterstitialAdManager.class) {
            if (instance == null) {
                instance = new InterstitialAdManager();
            }
        }
        return instance;
    }

    private void loadAdIfNeeded(InterstitialAd ad) {
        if (ad != null && !ad.isAdLoaded()) {
            ad.loadAd();
        }
    }

    public boolean isAdLoaded(String key) {
        InterstitialAd ad = adCache.get(key);
        return ad != null && ad.isAdLoaded();
    }

    public boolean hasAd(String key) {
        return adCache.get(key) != null;
    }

    public void init(Context context, int retryLimit, long loadFailedWaitInterval) {
        this.context = context;
        this.retryLimit = retryLimit;
        this.minIntervalMillis = loadFailedWaitInterval;
    }

    public void preloadAd(String key) {
        if (adCache.get(key) == null) {
            // Measures from the time onAdLoaded recorded for this key; with a 30000 ms interval, a
            // key loaded 10 s ago returns here without a request.
            long sinceLastLoad = System.currentTimeMillis() - AdTimeStore.getInstance().getImpressionValue(key);
            if (sinceLastLoad < minIntervalMillis) {
                return;
            }
            boolean canRequest = AdTimeStore.getInstance().canRequestAd(key);
            if (!canRequest) {
                return;
            }
            InterstitialAd interstitialAd = new InterstitialAd(context, key);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLog.log("interstitialAd :onAdFailedToLoad");
                    // Removing the entry first lets the retry below pass preloadAd's null check
                    // and build a fresh ad.
                    adCache.remove(key);
                    interstitialAd.destroy();
                    // Only error code 1001 is passed to markNoFill; every error, whatever its
                    // code, goes on to the retry logic.
                    if (1001 == adError.getErrorCode()) {
                        AdTimeStore.getInstance().markNoFill(key);
                    }
                    int retryTime = retryCounts.get(key) == null ? 0 : retryCounts.get(key);

                    // With retryLimit 2 a key gets up to three attempts. Each retry goes back
                    // through preloadAd's interval and canRequestAd checks; a retry they skip
                    // ends the attempts as the last one does.
                    if (retryTime < retryLimit) {
                        retryCounts.put(key, retryTime + 1);
                        preloadAd(key);
                        // A cached entry means the retry started a new load, so the listener waits
                        // for that attempt instead of hearing of failure.
                        if (adCache.get(key) != null) return;
                    }
                    // Reached when retries are used up or the retry was skipped; the count resets
                    // so a later preloadAd starts from zero, and the listener gets onLoadFailed
                    // once before it is dropped.
                    retryCounts.remove(key);
                    InterstitialListener listener = listenerMap.get(key);
                    if (listener != null) {
                        AdLog.log("interstitialAd :onAdFailedToLoad InterstitialAdListener");
                        listener.onLoadFailed();
                        listenerMap.remove(key);
                    }
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AdLog.log("interstitialAd :onAdOpened");
                    InterstitialListener listener = listenerMap.get(key);
                    if (listener != null) {
                        AdLog.log("interstitialAd :onAdOpened adCloseListener");
                        listener.onOpened();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    AdLog.log("interstitialAd :onAdClosed");
                    // After dismissal the ad is destroyed and uncached, so the next preloadAd for
                    // this key builds a new one, subject to the interval check.
                    adCache.remove(key);
                    interstitialAd.destroy();
                    InterstitialListener listener = listenerMap.get(key);
                    if (listener != null) {
                        AdLog.log("interstitialAd :onAdClosed InterstitialAdListener");
                        listener.onFinished(true);
                        listenerMap.remove(key);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLog.log("interstitialAd :onAdLoaded");
                    InterstitialListener listener = listenerMap.get(key);
                    if (listener != null) {
                        AdLog.log("interstitialAd :onAdLoaded InterstitialAdListener");
                        listener.onLoaded();
                    }
                    // Success clears the retry count and stamps the time that preloadAd's interval
                    // check measures from.
                    retryCounts.remove(key);
                    AdTimeStore.getInstance().recordImpressionValue(key, System.currentTimeMillis());
                }
            });
            // Caching before loading makes a second preloadAd during the load return early instead
            // of starting a duplicate request.
            adCache.put(key, interstitialAd);
            loadAdIfNeeded(interstitialAd);
        }
    }

    public void removeAdListener(String key) {
        AdLog.log("interstitialAd :removeAdListener");
        listenerMap.remove(key);
    }

    public void showAd(String key, InterstitialListener listener) {
        // Registered before the check, so this listener later gets onOpened and onFinished(true)
        // from the ad's callbacks; in the else branch it stays in the map after onFinished(false).
        listenerMap.put(key, listener);
        InterstitialAd interstitialAd = adCache.get(key);
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            AdLog.log("interstitialAd :showInterstitialAd");
            interstitialAd.show();
        } else {
            listener.onFinished(false);
        }
    }

    /**
     * onLoaded and onLoadFailed follow loads, onOpened and onFinished(true) follow display, and
     * onFinished(false) comes only from showAd when no loaded ad exists.
     */
    public interface InterstitialListener {
        void onFinished(boolean isShow);

        void onLoadFailed();

        void onLoaded();

        void onOpened();
    }
}
