/*
 * load() reads the ad for its sid on a new thread from a JSON file named by a system property. It
 * reports to the DoLn listener through onLoaded, or through onError with one of three codes.
 * fill() does nothing. The getters give null or zero before a load and after clearCache or
 * destory.
 */
package com.jinghai.btf;

import android.content.Context;
import android.view.View;

import com.jinghai.won.BootController;
import com.jinghai.won.io.DoLn;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Jinghai ad SDK's native ad (the SDK is served by no registry, and an ad service
 * is not rebuilt). load() reads the ad of its sid, off the main thread, from the JSON file named by
 * the system property "jinghai.ads": an object keyed by sid, each ad with title, shortDesc,
 * iconUrl, imageUrl, ratings, callToAction, source and channelType.
 */
public class JDn {

    public static final int ERROR_NOT_INITIALIZED = 1001;
    public static final int ERROR_NO_ADS_FILE = 1002;
    public static final int ERROR_NO_FILL = 1003;

    private final int mSid;
    private DoLn mListener;
    private volatile JSONObject mAd;
    private final List<View> mRegisteredViews = new ArrayList<>();

    public JDn(Context context, int sid) {
        mSid = sid;
    }

    public void setListener(DoLn listener) {
        mListener = listener;
    }

    /** Only prepares: the ad is read by load(). */
    public void fill() {
    }

    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (BootController.getContext() == null) {
                    onError(ERROR_NOT_INITIALIZED);
                    return;
                }
                JSONObject ads;
                try {
                    String path = System.getProperty("jinghai.ads");
                    ads = new JSONObject(new String(Files.readAllBytes(new File(String.valueOf(path)).toPath()),
                            StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    onError(ERROR_NO_ADS_FILE);
                    return;
                }
                JSONObject ad = ads.optJSONObject(String.valueOf(mSid));
                if (ad == null) {
                    onError(ERROR_NO_FILL);
                    return;
                }
                mAd = ad;
                if (mListener != null) {
                    mListener.onLoaded();
                }
            }
        }).start();
    }

    private void onError(int code) {
        if (mListener != null) {
            mListener.onError(code);
        }
    }

    public boolean isLoaded() {
        return mAd != null;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick();
                    }
                }
            });
            mRegisteredViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View view : mRegisteredViews) {
            view.setOnClickListener(null);
        }
        mRegisteredViews.clear();
    }

    public void clearCache() {
        mAd = null;
    }

    public void destory() {
        unregisterView();
        mAd = null;
    }

    private String text(String name) {
        JSONObject ad = mAd;
        return ad == null ? null : ad.optString(name, null);
    }

    public String getTitle() {
        return text("title");
    }

    public String getShortDesc() {
        return text("shortDesc");
    }

    public String getIconUrl() {
        return text("iconUrl");
    }

    public String getImageUrl() {
        return text("imageUrl");
    }

    public String getCallToAction() {
        return text("callToAction");
    }

    public String getSource() {
        return text("source");
    }

    public float getRatings() {
        JSONObject ad = mAd;
        return ad == null ? 0f : (float) ad.optDouble("ratings", 0);
    }

    public int getChannelType() {
        JSONObject ad = mAd;
        return ad == null ? 0 : ad.optInt("channelType", 0);
    }
}
