package com.duapps.resultcard.adbase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlefen.ads.AdDataCallBack;
import com.renlefen.ads.AdError;
import com.renlefen.ads.NativeAd;

/**
 * Base of the result-page cards. A click on the card goes to onCustomClick. With an ad, the card
 * registers its interaction view with the ad while attached to a window, and a click on the ad
 * goes to the DXClickListener.
 */
public abstract class BaseCardView extends FrameLayout implements View.OnClickListener {

    protected Context mContext;
    protected NativeAd mDuAdData;
    protected boolean mIsViewInited;
    protected int mViewType;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions iconOptions;
    protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
    protected ImageView contentImg;
    protected ImageView iconImg;
    protected TextView title;
    protected TextView shortDesc;
    protected TextView freeBtn;
    private final boolean mRegisterAd;
    private DXClickListener mDXClickListener;

    /**
     * Views are not built here: each card calls initViews once its own fields are set.
     *
     * @param initNow    not used by this base class
     * @param registerAd whether the ad gets the interaction view's clicks
     */
    public BaseCardView(Context context, NativeAd ad, boolean initNow, boolean registerAd) {
        super(context);
        mContext = context;
        mDuAdData = ad;
        mRegisterAd = registerAd;
        if (ad != null) {
            ad.setMobulaAdListener(new AdDataCallBack() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                }

                @Override
                public void onAdClick() {
                    if (mDXClickListener != null) {
                        mDXClickListener.onViewClicked();
                    }
                }

                @Override
                public void onAdError(AdError error) {
                }
            });
        }
    }

    protected abstract void ensureViewInflated();

    protected abstract void initViews();

    protected abstract View getInteractionView();

    protected abstract void onCustomClick(View v);

    public abstract void reportAdBehavior(String action);

    public void setDXClickListener(DXClickListener listener) {
        mDXClickListener = listener;
    }

    protected void setActionBtnBg(Drawable drawable) {
        freeBtn.setBackground(drawable);
    }

    protected void reportShow() {
        reportAdBehavior("sh");
    }

    @Override
    public void onClick(View v) {
        onCustomClick(v);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDuAdData != null && mRegisterAd) {
            mDuAdData.registerViewForInteraction(getInteractionView());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mDuAdData != null && mRegisterAd) {
            mDuAdData.unregisterView();
        }
        super.onDetachedFromWindow();
    }
}
