/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): a native ad. A load answers
 * later on the main looper with texts that name the placement; registered views' touches go
 * through the ad's touch listener, and a click on a clickable one reports onAdClicked.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {NONE, ALL}

    private final String placementId;
    private NativeAdListener adListener;
    private View.OnTouchListener touchListener;
    private final List<View> registeredViews = new ArrayList<>();
    private boolean loaded;
    private boolean destroyed;

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores the cache flag and never calls onMediaDownloaded; the SDK caches media by the flag
     * and reports the download.
     */
    public void loadAd(MediaCacheFlag flag) {
        AudienceNetworkAds.answerLoad(error -> {
            if (destroyed || adListener == null) return;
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

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
    }

    public String getAdvertiserName() {
        return "Advertiser of " + placementId;
    }

    public String getAdBodyText() {
        return "Ad body for " + placementId;
    }

    /**
     * Always true, with a fixed label below; in the SDK, both come from the loaded ad.
     */
    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /** The icon shows as a solid square; the impression is logged once the views are registered. */
    public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
        adIconView.setBackgroundColor(Color.rgb(66, 103, 178));
        registeredViews.add(view);
        registeredViews.add(adIconView);
        registeredViews.addAll(clickableViews);
        for (View registered : registeredViews) {
            registered.setOnTouchListener((v, event) -> touchListener != null && touchListener.onTouch(v, event));
        }
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (adListener != null) adListener.onAdClicked(this);
            });
        }
        // Posted whether or not the ad is visible; the SDK logs an impression only once the ad
        // shows on screen.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null && !registeredViews.isEmpty()) adListener.onLoggingImpression(this);
        });
    }

    public void unregisterView() {
        for (View registered : registeredViews) {
            registered.setOnTouchListener(null);
            registered.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}
