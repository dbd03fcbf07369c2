/*
 * Stand-in for Facebook Audience Network (ad service; its SDK cannot run here): an ad.
 */
package com.facebook.ads;

/**
 * Empty; the SDK's Ad declares getPlacementId() and destroy().
 */
public interface Ad {
}
