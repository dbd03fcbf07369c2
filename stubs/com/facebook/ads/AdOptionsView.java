/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): the ad options (AdChoices) mark.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        // Shows only a text label and ignores both ad arguments; the SDK's view shows the
        // AdChoices icon.
        setText("AdChoices");
        setTextSize(10);
    }
}
