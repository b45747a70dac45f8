/*
 * Presents a JinghaiDuNativeAd as a NativeAd data object, forwarding view registration, lifecycle
 * and creative getters under the NativeAd names, such as cover image for the image URL and body
 * for the short description. Listener setup adapts an AdDataCallBack onto the wrapped ad's single
 * AdListener.
 */
package com.renlefen.ads;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Ads data information for native ads.
 *
 */
class JinghaiNativeAd implements NativeAd {
	
	/**
	 * Shared rather than owned: several wrappers can point at the same ad, so destroy or
	 * unregisterView here affects all of them.
	 */
	private JinghaiDuNativeAd mNativeAdImpl;
	
	JinghaiNativeAd(JinghaiDuNativeAd nativeAdImpl){
		mNativeAdImpl = nativeAdImpl;
    }

    @Override
    public void registerViewForInteraction(View v) {
        mNativeAdImpl.registerViewForInteraction(v);
    }
    
    @Override
    public void registerViewForInteraction(View v, List<View> clickableViews) {
    	mNativeAdImpl.registerViewForInteraction(v, clickableViews);
    }

    @Override
    public void unregisterView() {
        mNativeAdImpl.unregisterView();
    }
    
    @Override
    public void destroy() {
    		mNativeAdImpl.destroy(); 
    }

    @Override
    public void addAdChoicesView(ViewGroup container) {
    	
    }

    
    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return mNativeAdImpl.getImageUrl();
    }
    
    

    @Override
    public String getAdIconUrl() {
        return mNativeAdImpl.getIconUrl();
    }



    @Override
    public String getAdCallToAction() {
        // Inherits the download-string fallback from JinghaiDuNativeAd.getCallToAction.
        return mNativeAdImpl.getCallToAction();
    }

  

    @Override
    public String getAdBody() {
        return mNativeAdImpl.getShortDesc();
    }

    @Override
    public String getAdTitle() {
        return mNativeAdImpl.getTitle();
    }

    @Override
    public float getAdStarRating() {
        return mNativeAdImpl.getRatings();
    }

    @Override
    public void setMobulaAdListener(final AdDataCallBack adDataCallBack) {
        // Replaces any AdListener already set on the wrapped ad, since it holds only one; the
        // DuNativeAd argument is dropped and onAdLoaded passes this wrapper instead.
        mNativeAdImpl.setMobulaAdListener(new AdListener() {
            @Override
            public void onError(DuNativeAd ad, final AdError adError) {
                adDataCallBack.onAdError(adError);
            }

            @Override
            public void onAdLoaded(DuNativeAd ad) {
                adDataCallBack.onAdLoaded(JinghaiNativeAd.this);
            }

            @Override
            public void onClick(DuNativeAd ad) {
                adDataCallBack.onAdClick();
            }
        });
    }

    @Override
    public int getAdChannelType() {
        return mNativeAdImpl.getAdChannelType();
    }

	@Override
	public String getSourceType() {
		return "";
	}

	@Override
	public String getAdSource() {
		return mNativeAdImpl.getSource();
	}
}
