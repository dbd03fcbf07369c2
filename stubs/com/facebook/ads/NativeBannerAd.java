/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): a native banner ad.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
