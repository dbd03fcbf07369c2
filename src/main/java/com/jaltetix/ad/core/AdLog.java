/*
 * Static logging entry point for the ad classes, holding a single debugEnabled flag.
 */
package com.jaltetix.ad.core;

public class AdLog {

    private static boolean debugEnabled;

    public static void log(String msg){
        // Only the flag is read; the message itself is discarded
        boolean enabled = debugEnabled;
    }

}
