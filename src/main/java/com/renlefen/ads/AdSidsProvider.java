package com.renlefen.ads;

/**
 * Provides the ad sids of an ad platform; AdPlatform.getAdSidsProvider hands one on.
 */
public interface AdSidsProvider {
}
