/*
 * Adapts a JDn delegate to the DuNativeAd API, forwarding most queries, view registration and
 * lifecycle calls to it. The delegate is created per instance from the application context and
 * sid. Its events arrive through the DoLn listener mInnerListener, which reposts them onto the
 * main looper and turns them into AdListener calls that carry this object. The ad counts as
 * cached, and can be wrapped as a JinghaiNativeAd, only while the delegate reports isLoaded.
 */
package com.renlefen.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jinghai.btf.JDn;
import com.jinghai.won.io.DoLn;

import java.util.List;

class JinghaiDuNativeAd extends DuNativeAd {
	
	private static final String TAG = "jinghai";
	private static final boolean DEBUG = false;
	/**
	 * Shared by all instances so every listener callback runs on the main thread, whatever thread
	 * the delegate reports from.
	 */
	private static Handler sMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Checked when an event is posted and again inside the Runnable, so clearing or replacing it
	 * in between drops the event or delivers it to the new listener.
	 */
	private AdListener mListener;
	private int mSid;
	private JDn mDuNativeAdImpl;
	private Context mContext;

	JinghaiDuNativeAd(Context context, int sid) {
		mContext = context;
		mSid = sid;
		// The delegate gets the application context; mContext is kept for the string lookup in
		// getCallToAction.
		mDuNativeAdImpl = new JDn(context.getApplicationContext(), sid);
		// mInnerListener is a field initializer, so it is already assigned when this constructor
		// body runs.
		mDuNativeAdImpl.setListener(mInnerListener);
	}
	
	JinghaiDuNativeAd(Context context, int sid, int cacheSize) {
		mContext = context;
		mSid = sid;
		mDuNativeAdImpl = new JDn(context.getApplicationContext(), sid);
		mDuNativeAdImpl.setListener(mInnerListener);
	}

	@Override
	public void setMobulaAdListener(AdListener listener) {
		mListener = listener;
	}
	
	@Override
	public void fill() {
		mDuNativeAdImpl.fill();
		mDuNativeAdImpl.load();
	}

	@Override
	public int getTotal() {
		// Example: a loaded delegate gives 1, anything else gives 0.
		return mDuNativeAdImpl.isLoaded() ? 1 : 0;
	}

	@Override
	public DuNativeAd getCacheAd() {
		return mDuNativeAdImpl.isLoaded() ? this : null;
	}

	@Override
	public void registerViewForInteraction(View view) {
		mDuNativeAdImpl.registerViewForInteraction(view);
	}

	@Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
		mDuNativeAdImpl.registerViewForInteraction(view, clickableViews);
	}
	
	@Override
	public boolean isAdLoaded() {
		return this.mDuNativeAdImpl.isLoaded();
	}
	
	@Override
	public void unregisterView() {
		mDuNativeAdImpl.unregisterView();
	}

	@Override
	public void load() {
		mDuNativeAdImpl.load();
	}

	@Override
	public void addAdChoicesView(ViewGroup container) {
		
	}

	@Override
	public void destroy() {
		mDuNativeAdImpl.destory();
	}

	@Override
	public void clearCache() {
		mDuNativeAdImpl.clearCache();
	}

	@Override
	public String getTitle() {
		return mDuNativeAdImpl.getTitle();
	}

	@Override
	public String getShortDesc() {
		return mDuNativeAdImpl.getShortDesc();
	}

	@Override
	public String getIconUrl() {
		return mDuNativeAdImpl.getIconUrl();
	}
	
	@Override
	public String getImageUrl() {
		return mDuNativeAdImpl.getImageUrl();
	}

	@Override
	public float getRatings() {
		return mDuNativeAdImpl.getRatings();
	}
	
	@Override
	public String getCallToAction() {
		String action = mDuNativeAdImpl.getCallToAction();
		// Falls back to the download string resource when the delegate returns null or empty text.
		if (TextUtils.isEmpty(action)) {
			action = mContext.getString(com.renlefen.ads.jh.R.string.download);
		}
		return action;
	}

	@Override
	public String getSource() {
		return mDuNativeAdImpl.getSource();
	}

	@Override
	public int getAdChannelType() {
		return mDuNativeAdImpl.getChannelType();
	}
	
	@Override
	public NativeAd getRealSource() {
		// Each call creates a new wrapper around this same object, so all wrappers share its
		// state.
		if(this.mDuNativeAdImpl.isLoaded()){
			return new JinghaiNativeAd(this);
		}
		return null;
	}
	
	@Override
	public String toString() {
		// With sid 42 this gives the default Object string followed by "#sid-42".
		return super.toString() + "#sid-" + mSid;
	}

	private DoLn mInnerListener = new DoLn() {

		@Override
		public void onLoaded() {
			if (mListener != null) {
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener may be taken away before this runs.
						if (mListener != null) {
							mListener.onAdLoaded(JinghaiDuNativeAd.this);
						}
					}
				});
			}
		}

		@Override
		public void onClick() {
			if (mListener != null) {
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onClick(JinghaiDuNativeAd.this);
						}
					}
				});
			}
		}

		@Override
		public void onError(final int errorCode) {
			if (mListener != null) {
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onError(JinghaiDuNativeAd.this, new AdError(errorCode, String.valueOf(errorCode)));
						}
					}
				});
			}
		}

        @Override
        public void onInstall(String packageName) {

        }
    };

}
