/*
 * Process-wide singleton that records, per Facebook placement id, when an ad loaded, when a load
 * ended with a no-fill mark, and when an ad last logged an impression. NativeAdManager writes
 * these from ad listener callbacks and reads them to decide whether to reuse an ad, reload it or
 * refuse a request. All data lives in plain HashMaps keyed by fbId.
 */
package com.jaltetix.ad.core;

import java.util.HashMap;

public class AdTimeStore {

    private final HashMap<String, Long> loadedTimes = new HashMap<>();
    private final HashMap<String, Long> noFillTimes = new HashMap<>();
    private final HashMap<String, Long> impressionTimes = new HashMap<>();
    private final HashMap<String,Long> impressionValues = new HashMap<>();
    private static volatile AdTimeStore instance;

    private AdTimeStore() {
    }

    public static AdTimeStore getInstance(){
        // Double-checked locking: the volatile instance field makes the fully built object visible
        // to other threads.
        if(instance == null) synchronized (AdTimeStore.class) {
            if (instance == null) instance = new AdTimeStore();
        }
        return instance;
    }

    public void markLoaded(String fbId) {
        loadedTimes.put(fbId, System.currentTimeMillis());
    }

    public void markNoFill(String fbId) {
        noFillTimes.put(fbId, System.currentTimeMillis());
    }

    public long getImpressionTime(String fbId) {
        Long time = impressionTimes.get(fbId);
        // With no recorded impression, the current time is returned, so callers compute an elapsed
        // time of about zero and treat the ad as fresh.
        return time != null ? time : System.currentTimeMillis();
    }

    public long getImpressionValue(String fbId) {
        Long value = impressionValues.get(fbId);
        // Zero when no value has been recorded.
        return value != null ? value : 0;
    }

    public void removeImpressionTime(String fbId) {
        impressionTimes.remove(fbId);
    }

    public void recordImpressionTime(String fbId, long time) {
        impressionTimes.put(fbId, time);
    }

    public void recordImpressionValue(String fbId, long value) {
        impressionValues.put(fbId, value);
    }


    public boolean canRequestAd(String fbId) {
        Long noFillTime = noFillTimes.get(fbId);
        if (noFillTime != null) {
            long duration = System.currentTimeMillis() - noFillTime;
            // 300000 ms is a five-minute backoff. A no-fill marked at time t blocks requests until
            // t plus 300000 ms.
            if (duration < 300000) {
                AdLog.log("getNativeFbAd :该广告在No-fill错误周期内");
                return false;
            }
            AdLog.log("getNativeFbAd :该广告已过No-fill错误周期");
            // Once the period has passed, the entry is dropped, so later checks pass immediately
            // until a new no-fill is marked.
            noFillTimes.remove(fbId);
        }
        return true;
    }
}
