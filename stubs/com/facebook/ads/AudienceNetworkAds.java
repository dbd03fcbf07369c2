/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): its start, and the test hook
 * that makes the next loads fail (nothing else makes a load fail).
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AudienceNetworkAds {
    private static int failingLoads;
    private static int failingErrorCode;

    /**
     * Does nothing; the SDK's initialize starts the Audience Network setup.
     */
    public static void initialize(Context context) {
    }

    /** Test hook: the next count loads fail with errorCode. */
    public static void failNextLoads(int count, int errorCode) {
        failingLoads = count;
        failingErrorCode = errorCode;
    }

    /** Answers a load later on the main looper: with null when filled, else with the error. */
    static void answerLoad(Consumer<AdError> answer) {
        AdError error = failingLoads > 0 ? new AdError(failingErrorCode, "Error " + failingErrorCode) : null;
        if (failingLoads > 0) failingLoads--;
        new Handler(Looper.getMainLooper()).post(() -> answer.accept(error));
    }
}
