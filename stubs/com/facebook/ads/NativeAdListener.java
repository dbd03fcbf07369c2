/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): a native ad's callbacks.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
