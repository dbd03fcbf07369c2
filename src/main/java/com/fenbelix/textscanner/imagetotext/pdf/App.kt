/*
 * Application start-up: initialises the key-value store before it is read, then sets up the native
 * and interstitial ad managers.
 */
package com.fenbelix.textscanner.imagetotext.pdf

import android.app.Application
import com.jaltetix.ad.core.InterstitialAdManager
import com.jaltetix.ad.core.NativeAdManager
import com.tencent.mmkv.MMKV

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        // Only a zero read leads to a write, so a stored install time is never overwritten by
        // later launches.
        if (MMKV.defaultMMKV().decodeLong("install_time") == 0L) {
            MMKV.defaultMMKV().encode("install_time", System.currentTimeMillis())
        }
        NativeAdManager.getInstance().initAds(this, "ad_config.json")
        InterstitialAdManager.getInstance().init(this, 2, 60_000L)
    }
}
