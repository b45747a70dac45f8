/*
 * Callback for a loaded NativeAd, a click, or a load error.
 */
package com.renlefen.ads;

public interface AdDataCallBack{

        public void onAdLoaded(NativeAd nativeAd);

        public void onAdClick();

        public void onAdError(AdError error);


}
