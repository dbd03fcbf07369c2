/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): an interstitial. A load
 * answers later on the main looper; show() reports displayed, then dismissed.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AudienceNetworkAds.answerLoad(error -> {
            if (error != null) {
                adListener.onError(this, error);
                return;
            }
            loaded = true;
            adListener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Releases the ad: it drops its listener and is no longer loaded. */
    public void destroy() {
        adListener = null;
        loaded = false;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> adListener.onInterstitialDisplayed(this));
        // Dismissal follows at once, with no onLoggingImpression; the SDK logs an impression and
        // dismisses only when the user closes the ad.
        handler.post(() -> adListener.onInterstitialDismissed(this));
        return true;
    }
}
