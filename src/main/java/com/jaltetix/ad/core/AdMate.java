/*
 * Configuration record for one ad placement. Gson fills it from the asset JSON by matching field
 * names, and NativeAdManager reads it. id is the key callers pass to requestAd, while fbId names
 * the Facebook placement that is actually loaded and is the key for every cache and timestamp.
 */
package com.jaltetix.ad.core;

public class AdMate {

    /**
     * Compared against priority. requestAd loads only for FB_FIRST, so any other value, including
     * the default 0 when the JSON omits it, results in no request.
     */
    public final static int ADMOB_FIRST = 2;
    public final static int FB_FIRST = 1;

    private String id;
    private String name;
    private String admobId;
    private String fbId;
    private boolean intercept;
    private boolean interceptReverse;
    /**
     * When true, NativeAdManager loads a NativeBannerAd instead of a NativeAd.
     */
    private boolean banner;
    /**
     * Milliseconds an impressed Facebook ad may be reused. With 60000, an ad last impressed 90
     * seconds ago is 90000 ms old, which exceeds the limit, so it is reloaded. An ad with no
     * impression on record counts as 0 ms old and is handed back.
     */
    private long fbImpression;
    private long admobImpression;
    private long cacheTime;
    /**
     * Matched against ADMOB_FIRST and FB_FIRST.
     */
    private int priority;

    public String getAdmobId() {
        return admobId;
    }

    public long getAdmobImpression() {
        return admobImpression;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public String getFbId() {
        return fbId;
    }

    public long getFbImpression() {
        return fbImpression;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isBanner() {
        return banner;
    }

    public boolean isIntercept() {
        return intercept;
    }

    public boolean isInterceptReverse() {
        return interceptReverse;
    }

    public void setAdmobId(String admobId) {
        this.admobId = admobId;
    }

    public void setAdmobImpression(long admobImpression) {
        this.admobImpression = admobImpression;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFbImpression(long fbImpression) {
        this.fbImpression = fbImpression;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setInterceptReverse(boolean interceptReverse) {
        this.interceptReverse = interceptReverse;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
