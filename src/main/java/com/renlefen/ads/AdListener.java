/*
 * Listener for loads, clicks and errors, each passing the source DuNativeAd.
 */
package com.renlefen.ads;

public interface AdListener {
	
    void onError(DuNativeAd ad, AdError adError);
    
    void onAdLoaded(DuNativeAd ad);
    
    void onClick(DuNativeAd ad);

}
