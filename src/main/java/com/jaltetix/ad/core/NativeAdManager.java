/*
 * Loads and caches Facebook Audience Network native and native-banner ads, and hands them to the
 * AdCallback registered for each configuration id. initAds must run first: it stores the context,
 * initializes the SDK and fills adMates, and every other method looks entries up there without a
 * null check. requestAd records the listener and, for FB_FIRST entries, routes to getFbNativeAd or
 * getFbBannerAd. Those return a cached ad, reload a stale one or start a load, and load results
 * come back later through listener callbacks. Caches and the in-flight set are keyed by fbId,
 * listeners by config id, and AdTimeStore supplies the no-fill backoff and impression times.
 */
package com.jaltetix.ad.core;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.HashMap;
import java.util.HashSet;

public class NativeAdManager {

    private static NativeAdManager instance;
    private Context context;
    /**
     * Loaded ads by fbId. An entry is replaced on each successful load and removed when the ad is
     * destroyed.
     */
    private HashMap<String, NativeAd> nativeAds = new HashMap<>();
    private HashMap<String, NativeBannerAd> nativeBannerAds = new HashMap<>();
    /**
     * One listener per config id. Callbacks look it up when they fire, so they reach whoever
     * registered last for that id.
     */
    private HashMap<String, AdCallback> adListeners = new HashMap<>();
    /**
     * fbIds whose load has started but not yet finished, used to refuse a second concurrent load
     * of the same placement.
     */
    private HashSet<String> loadingAdIds = new HashSet<>();
    private HashMap<String, AdMate> adMates = new HashMap<>();

    private NativeAdManager() {
    }

    /**
     * Creates a fresh NativeAd for the entry's fbId and starts loading it with all media cached.
     * Results arrive only through the listener built below, which captures adMateId and fbId.
     */
    private void loadNativeAd(String adMateId) {
        AdMate adMate = adMates.get(adMateId);
        final String fbId = adMate.getFbId();
        AdLog.log("createAndLoadNativeAd :加载新广告");
        // The application context keeps the ad from holding on to an activity.
        final NativeAd nativeAd = new NativeAd(context.getApplicationContext(), fbId);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                AdLog.log("createAndLoadNativeAd :ad onError-" + adError.getErrorMessage() + " adId:" + fbId);
                loadingAdIds.remove(fbId);
                // Error code 1001 or 1002 starts the AdTimeStore backoff for this fbId, while
                // every error notifies the listener.
                if (adError != null && adError.getErrorCode() == 1001 || adError.getErrorCode() == 1002) {
                    AdLog.log("createAndLoadNativeAd :广告返回no-fill错误");
                    AdTimeStore.getInstance().markNoFill(fbId);
                }
                AdCallback listener = adListeners.get(adMateId);
                if (listener != null) listener.onNativeFailed();
                loadingAdIds.remove(fbId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // getFbNativeAd compares this time against fbImpression to decide whether the
                // cached ad is still reused.
                AdTimeStore.getInstance().recordImpressionTime(fbId, System.currentTimeMillis());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdCallback listener = adListeners.get(adMateId);
                // The listener is told before the ad is cached and the fbId leaves loadingAdIds,
                // so a requestAd made from inside the callback for the same id is refused.
                if (listener != null) listener.onNativeLoaded(ad, adMate);
                loadingAdIds.remove(fbId);
                nativeAds.put(fbId, (NativeAd) ad);
                AdTimeStore.getInstance().markLoaded(fbId);
                AdLog.log("createAndLoadNativeAd :加载成功并缓存");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A clicked ad is destroyed and a replacement load starts at once. The new load
                // reports to whichever listener is then registered for this config id.
                destroyNativeAd((NativeAd) ad, fbId);
                loadNativeAd(adMateId);
                AdLog.log("createAndLoadNativeAd :广告被点击");
            }
        };
        nativeAd.setAdListener(adListener);
        try {
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            // Marked in flight only after loadAd returns normally. A thrown exception goes to the
            // catch, which fails the listener directly.
            loadingAdIds.add(fbId);
        } catch (Exception e) {
            e.printStackTrace();
            AdCallback listener = adListeners.get(adMateId);
            if (listener != null) listener.onNativeFailed();
            loadingAdIds.remove(fbId);
        }
    }

    /**
     * Mirrors loadNativeAd for NativeBannerAd, reporting through onBannerLoaded and onBannerFailed
     * and caching in nativeBannerAds.
     */
    private void loadNativeBannerAd(String adMateId) {
        AdMate adMate = adMates.get(adMateId);
        final String fbId = adMate.getFbId();
        AdLog.log("createAndLoadNativeBannerAd :加载新广告");
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context.getApplicationContext(), fbId);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                AdLog.log("createAndLoadNativeBannerAd :ad onError-" + adError.getErrorMessage() + " adId:" + fbId);
                loadingAdIds.remove(fbId);
                // Same 1001 or 1002 backoff rule as for native ads.
                if (adError != null && adError.getErrorCode() == 1001 || adError.getErrorCode() == 1002) {
                    AdLog.log("createAndLoadNativeBannerAd :广告返回no-fill错误");
                    AdTimeStore.getInstance().markNoFill(fbId);
                }
                AdCallback listener = adListeners.get(adMateId);
                if (listener != null) listener.onBannerFailed();
                loadingAdIds.remove(fbId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdTimeStore.getInstance().recordImpressionTime(fbId, System.currentTimeMillis());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdCallback listener = adListeners.get(adMateId);
                if (listener != null) listener.onBannerLoaded((NativeBannerAd) ad, adMate);
                loadingAdIds.remove(fbId);
                nativeBannerAds.put(fbId, (NativeBannerAd) ad);
                AdTimeStore.getInstance().markLoaded(fbId);
                AdLog.log("createAndLoadNativeBannerAd :加载成功并缓存");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Same click rule as native ads: destroy, then load a replacement.
                destroyNativeBannerAd((NativeBannerAd) ad, fbId);
                loadNativeBannerAd(adMateId);
                AdLog.log("createAndLoadNativeBannerAd :广告被点击");
            }
        };
        nativeBannerAd.setAdListener(adListener);
        try {
            nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            loadingAdIds.add(fbId);
        } catch (Exception e) {
            e.printStackTrace();
            AdCallback listener = adListeners.get(adMateId);
            if (listener != null) listener.onBannerFailed();
            loadingAdIds.remove(fbId);
        }
    }

    /**
     * Detaching this manager's listener before destroy keeps the old ad from calling back into
     * adListeners. The cache entry and impression time are removed even when nativeAd is null, so
     * a following load starts with no impression on record.
     */
    private void destroyNativeAd(NativeAd nativeAd, String fbId) {
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }
        nativeAds.remove(fbId);
        AdTimeStore.getInstance().removeImpressionTime(fbId);
    }

    private void destroyNativeBannerAd(NativeBannerAd nativeBannerAd, String fbId) {
        if (nativeBannerAd != null) {
            nativeBannerAd.setAdListener(null);
            nativeBannerAd.destroy();
        }
        nativeBannerAds.remove(fbId);
        AdTimeStore.getInstance().removeImpressionTime(fbId);
    }

    /**
     * Chooses one of four outcomes for a banner placement: hand back the cached ad, replace a
     * stale one, start a new load, or fail the listener when loading is not allowed.
     */
    private void getFbBannerAd(String adMateId, AdCallback listener) {
        AdMate adMate = adMates.get(adMateId);
        String fbId = adMate.getFbId();
        if (TextUtils.isEmpty(fbId)) {
            listener.onBannerFailed();
            return;
        }
        NativeBannerAd nativeBannerAd = nativeBannerAds.get(fbId);
        // A cached ad counts only while the SDK reports it loaded and not invalidated.
        if (nativeBannerAd != null && !nativeBannerAd.isAdInvalidated() && nativeBannerAd.isAdLoaded()) {
            AdLog.log("getFbBannerAd :获取缓存的广告");
            //若 Impression event 时间大于设置的时间，则重新加载广告; the listener gets the new ad once it loads
            if (System.currentTimeMillis() - AdTimeStore.getInstance().getImpressionTime(fbId) > adMate.getFbImpression()) {
                AdLog.log("getNativeFbAd Impression:reloadNativeBannerAd");
                // This path returns without calling the listener. Example: with fbImpression 60000
                // and an impression 90 s ago, 90000 > 60000, so the ad is destroyed and reloaded.
                reloadNativeBannerAd(adMateId);
            } else {
                listener.onBannerLoaded(nativeBannerAd, adMate);
            }
            return;
        }
        if (nativeBannerAd != null) {
            AdLog.log("destroyNativeAd：销毁已过期广告");
            // An expired or invalidated ad is destroyed and the code falls through to the
            // in-flight and backoff check before loading again.
            destroyNativeBannerAd(nativeBannerAd, fbId);
        } else {
            //有no-fill错误，直接返回
            if (!AdTimeStore.getInstance().canRequestAd(fbId) && adMate.getPriority() == AdMate.FB_FIRST) {
                AdLog.log("facebook在no-fill 错误周期内，加载admob");
                listener.onBannerFailed();
                return;
            }
        }
        // Refuses while a load for this fbId is in flight or its no-fill backoff is active.
        if (loadingAdIds.contains(fbId) || !AdTimeStore.getInstance().canRequestAd(fbId)) {
            listener.onBannerFailed();
            return;
        }
        loadNativeBannerAd(adMateId);
    }

    /**
     * Lazily creates the manager shared by all callers.
     */
    public static NativeAdManager getInstance() {
        if (instance == null)
            synchronized (NativeAdManager.class) {
                if (instance == null) instance = new NativeAdManager();
            }

        return instance;
    }

    /**
     * Same decision as getFbBannerAd, but for full native ads, using nativeAds and the native
     * callbacks.
     */
    private void getFbNativeAd(String adMateId, AdCallback listener) {
        AdMate adMate = adMates.get(adMateId);
        String fbId = adMate.getFbId();
        if (TextUtils.isEmpty(fbId)) {
            listener.onNativeFailed();
            return;
        }
        NativeAd nativeAd = nativeAds.get(fbId);
        if (nativeAd != null && !nativeAd.isAdInvalidated() && nativeAd.isAdLoaded()) {
            AdLog.log("getNativeFbAd :获取缓存的广告");
            //若 Impression event 时间大于设置的时间，则重新加载广告; the listener gets the new ad once it loads
            if (System.currentTimeMillis() - AdTimeStore.getInstance().getImpressionTime(fbId) > adMate.getFbImpression()) {
                AdLog.log("getNativeFbAd Impression:reloadNativeAd");
                reloadNativeAd(adMateId);
            } else {
                listener.onNativeLoaded(nativeAd, adMate);
            }
            return;
        }
        if (nativeAd != null) {
            AdLog.log("destroyNativeAd：销毁已过期广告");
            destroyNativeAd(nativeAd, fbId);
        } else {
            //有no-fill错误，直接返回
            if (!AdTimeStore.getInstance().canRequestAd(fbId) && adMate.getPriority() == AdMate.FB_FIRST) {
                AdLog.log("facebook在no-fill 错误周期内，加载admob");
                // Example: no cached ad, a 1001 error marked two minutes ago, priority FB_FIRST.
                // canRequestAd is false, so the listener fails and nothing loads until 300000 ms
                // have passed since the mark.
                listener.onNativeFailed();
                return;
            }
        }
        // Refuses while a load for this fbId is in flight or its no-fill backoff is active.
        if (loadingAdIds.contains(fbId) || !AdTimeStore.getInstance().canRequestAd(fbId)) {
            listener.onNativeFailed();
            return;
        }
        loadNativeAd(adMateId);
    }

    /**
     * Destroys whatever is cached for the fbId, even a still-valid ad, and starts a new load. An
     * empty fbId does nothing and the listener is not called.
     */
    private void reloadNativeAd(String adMateId) {
        AdMate adMate = adMates.get(adMateId);
        String fbId = adMate.getFbId();
        if (!TextUtils.isEmpty(fbId)) {
            NativeAd nativeAd = nativeAds.get(fbId);
            destroyNativeAd(nativeAd, fbId);
            loadNativeAd(adMateId);
        }
    }

    /**
     * Banner counterpart of reloadNativeAd.
     */
    private void reloadNativeBannerAd(String adMateId) {
        AdMate adMate = adMates.get(adMateId);
        String fbId = adMate.getFbId();
        if (!TextUtils.isEmpty(fbId)) {
            NativeBannerAd nativeBannerAd = nativeBannerAds.get(fbId);
            destroyNativeBannerAd(nativeBannerAd, fbId);
            loadNativeBannerAd(adMateId);
        }
    }

    /**
     * Takes the config id, not the fbId. Loads already started, or started by a click, still run
     * and cache their ads but notify nobody.
     */
    public void removeAdListener(String adId) {
        adListeners.remove(adId);
    }

    /**
     * The listener is stored before the entry is checked, so it stays registered even when no
     * request follows. Entries whose priority is not FB_FIRST, or whose fbId is empty, get no
     * callback from this call.
     */
    public void requestAd(String adMateId, AdCallback listener) {
        adListeners.put(adMateId, listener);
        AdMate adMate = adMates.get(adMateId);
        String fbId = adMate.getFbId();
        if (adMate.getPriority() == AdMate.FB_FIRST && !TextUtils.isEmpty(fbId)) {
            if (adMate.isBanner()) getFbBannerAd(adMateId, listener);
            else getFbNativeAd(adMateId, listener);
        }
    }

    /**
     * Must run before requestAd. Entries are added to adMates without clearing earlier ones, so a
     * second call merges configs and later ids overwrite earlier ones.
     */
    public void initAds(Context context, String configName) {
        this.context = context;
        // The SDK is initialized with the application context, as the loaders also use when they
        // create ads.
        AudienceNetworkAds.initialize(context.getApplicationContext());
        AdConfigLoader.loadAssetConfig(this.context, configName, adMates);
    }

}
