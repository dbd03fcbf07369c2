/*
 * Empty native-ad callbacks, so a subclass only has to implement the two banner methods, which
 * stay abstract.
 */
package com.jaltetix.ad.core;

import com.facebook.ads.Ad;

/**
 * onNativeLoaded
 * onNativeFailed
 *
 * 原生或Banner广告回调接口适配器
 */
public abstract class AdCallbackAdapter implements AdCallback {

    @Override
    public void onNativeLoaded(Ad ad, AdMate adMate) {

    }

    @Override
    public void onNativeFailed() {

    }

}
