package com.renlefen.ads;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Ad data of one loaded native ad, as a result card shows it. DuNativeAd.getRealSource() hands it on.
 */
public interface NativeAd {

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickableViews);

    void unregisterView();

    void destroy();

    void addAdChoicesView(ViewGroup container);

    String getId();

    String getAdCoverImageUrl();

    String getAdIconUrl();

    String getAdCallToAction();

    String getAdBody();

    String getAdTitle();

    float getAdStarRating();

    void setMobulaAdListener(AdDataCallBack adDataCallBack);

    int getAdChannelType();

    String getSourceType();

    String getAdSource();
}
