/*
 * Empty onLoaded, onLoadFailed and onOpened, so a subclass overrides only the interstitial events
 * it needs.
 */
package com.jaltetix.ad.core;

/**
 * Listener with empty default callbacks.
 */
public abstract class AdRewardCallback implements InterstitialAdManager.InterstitialListener {

    @Override
    public void onLoaded() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onOpened() {

    }

}
