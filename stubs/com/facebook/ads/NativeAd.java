/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): a native ad.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
