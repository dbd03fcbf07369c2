/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): an ad's callbacks.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
