/*
 * Receives the result of native or native-banner ad requests from NativeAdManager: one success and
 * one failure method for each kind.
 */
package com.jaltetix.ad.core;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeBannerAd;

public interface AdCallback {

    void onNativeLoaded(Ad ad, AdMate adMate);

    void onNativeFailed();

    void onBannerLoaded(NativeBannerAd bannerAd, AdMate mate);

    void onBannerFailed();

}
