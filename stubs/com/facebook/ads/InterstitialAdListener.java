/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): an interstitial's callbacks.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
