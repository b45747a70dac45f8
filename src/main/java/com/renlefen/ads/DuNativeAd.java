/*
 * Abstract native-ad handle that callers drive in order: set an AdListener, call fill or load,
 * check isAdLoaded or getCacheAd, then read the creative fields and register a view for clicks,
 * and finally unregister and destroy it. getRealSource exposes the same ad as a NativeAd data
 * object.
 */
package com.renlefen.ads;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class DuNativeAd {

    /**
     * DL
     */
	public static final int CHANNEL_TYPE_DL = 1;
    /**
     * FB
     */
	public static final int CHANNEL_TYPE_FB = 2;
    /**
     * IM
     */
	public static final int CHANNEL_TYPE_IM = 3;
    /**
     * AMIN
     */
	public static final int CHANNEL_TYPE_AM_INSTALL = 4;
    /**
     * AMCT
     */
	public static final int CHANNEL_TYPE_AM_CONTENT = 5;
    /**
     * OL
     */
	public static final int CHANNEL_TYPE_OL = 6;
    /**
     * MP
     */
    public static final int CHANNEL_TYPE_MP = 7;
    /**
     * FL
     */
    public static final int CHANNEL_TYPE_FL = 8;

	/**
     * @param listener : listener
	 */
	public abstract void setMobulaAdListener(AdListener listener);

	/**
	 * In JinghaiDuNativeAd, fill also calls load on the delegate, so one call both requests and
	 * loads.
	 */
	public abstract void fill();
	
	public abstract void load();
	
	/**
	 * JinghaiDuNativeAd reports at most one ad here: 1 when loaded, otherwise 0.
	 */
	public abstract int getTotal();
	
	/**
	 * JinghaiDuNativeAd returns itself when loaded and null otherwise, not a separate copy.
	 */
	public abstract DuNativeAd getCacheAd();
	
	public abstract void clearCache();
	
	
	public abstract boolean isAdLoaded();
	
	public abstract void destroy();
	
	/**
	 * @param view : ads view
	 */
	public abstract void registerViewForInteraction(View view);
	
	/**
	 * Registers the View that should be clickable.
	 * @param view : ads view
	 * @param clickableViews : clickable views
	 */
	public abstract void registerViewForInteraction(View view, List<View> clickableViews);

	
	public abstract void unregisterView();

	public abstract String getTitle();
	

	public abstract String getShortDesc();

	public abstract String getIconUrl();

	public abstract String getImageUrl();

	public abstract float getRatings();
	
	public abstract String getCallToAction();
	
	public abstract String getSource();
	
	public abstract int getAdChannelType();
	
	/**
	 * Returns null until the ad is loaded; JinghaiDuNativeAd builds a new wrapper on each call.
	 */
	public abstract NativeAd getRealSource();
	
    public abstract void addAdChoicesView(ViewGroup container);

}
