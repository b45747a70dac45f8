/*
 * Static helpers for ad views: hiding a view when its URL is empty, passing an AdChoices container
 * to an ad, and a process-wide cache that hands out one DuNativeAd per sid.
 */
package com.renlefen.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.renlefen.ads.AdPlatform;
import com.renlefen.ads.DuNativeAd;
import com.renlefen.ads.NativeAd;

public class AdUtils {

	/**
	 * Keyed by sid; this class only adds entries and never removes them.
	 */
	private static final SparseArray<DuNativeAd> sAdsCache = new SparseArray<>();

	/**
	 * Returns true only when it hid the view; a null or empty URL counts as empty, and a null view
	 * is left alone and gives false.
	 */
	public static boolean hideViewIfUrlEmpty(View view, String adIconUrl) {
		if(view != null && TextUtils.isEmpty(adIconUrl)) {
			view.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * NativeAd广告添加choices view
	 *
	 * @param nativeAd
	 * @param adChoicesViewContainer
	 */
	public static void addAdChoicesView(View adChoicesViewContainer, NativeAd nativeAd) {
		// Containers that are not a ViewGroup are skipped without error.
		if (adChoicesViewContainer != null && adChoicesViewContainer instanceof ViewGroup) {
			nativeAd.addAdChoicesView((ViewGroup) adChoicesViewContainer);
		}
	}

	/**
	 * DuNativeAd广告添加choices view
	 *
	 * @param duNativeAd
	 * @param adChoicesViewContainer
	 */
	public static void addAdChoicesView(View adChoicesViewContainer, DuNativeAd duNativeAd) {
		if (adChoicesViewContainer != null && adChoicesViewContainer instanceof ViewGroup) {
			duNativeAd.addAdChoicesView((ViewGroup) adChoicesViewContainer);
		}
	}

	/**
	 * Get ad from cache
	 * @param context
	 * @param sid
	 * @return
	 */
	public static DuNativeAd getAd(Context context, int sid) {
		// Lookup and insert share one lock, so two threads asking for the same sid get the same
		// instance instead of creating two.
		synchronized (sAdsCache) {
			DuNativeAd ad = sAdsCache.get(sid);
			if (ad == null) {
				ad = AdPlatform.createNativeAd(context, sid);
				sAdsCache.put(sid, ad);
			}
			return ad;
		}
	}

	/**
	 * Get ad from cache
	 * @param context
	 * @param sid
	 * @return
	 */
	public static DuNativeAd getAd(Context context, int sid, int cacheSize) {
		// cacheSize only matters when the sid is not cached yet; an existing ad for the sid is
		// returned as is, whichever overload created it.
		synchronized (sAdsCache) {
			DuNativeAd ad = sAdsCache.get(sid);
			if (ad == null) {
				ad = AdPlatform.createNativeAd(context, sid, cacheSize);
				sAdsCache.put(sid, ad);
			}
			return ad;
		}
	}
}
