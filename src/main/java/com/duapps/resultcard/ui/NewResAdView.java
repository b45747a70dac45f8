/*
 * Shows one result-page card that renders a native ad when ad data is given and otherwise a fixed
 * in-house promotion for one app package. The constructor stores the page type, then initViews
 * inflates the layout once through ensureViewInflated and fills it either from the ad data or
 * through initViewsWithoutAds; only an ad card then reports its show. Ad clicks reach
 * reportAdBehavior through the DXClickListener, while onCustomClick acts only for the ad-less
 * card, launching or installing the promoted package and storing click details through
 * NewResPageUtils. Ad data, view references, mViewType and the inflation flag are inherited fields
 * shared by these methods.
 */
package com.duapps.resultcard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.duapps.adunlock.AdUnlockHelper;
import com.duapps.report.MobulaReport;
import com.duapps.report.PastaReport;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.adbase.BaseCardView;
import com.duapps.resultcard.adbase.DXClickListener;
import com.duapps.scene.DuSceneLibrary;
import com.duapps.scene.R;
import com.duapps.utils.NetworkUtils;
import com.duapps.utils.PackageUtils;
import com.duapps.utils.StatsReportHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renlefen.ads.NativeAd;
import com.renlefen.common.utils.AdUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewResAdView extends BaseCardView {

    /**
     * Page whose key tags every report and the stored click source; initViews reads it, so the
     * constructor assigns it before calling initViews.
     */
    private EntranceType mPageType;
    private ShimmerLJYFrameLayout container;
    private View mView;
    /**
     * Registered through setDXClickListener in initViews, so only ad cards send the "cl" action.
     */
    private DXClickListener listener = new DXClickListener() {

        @Override
        public void onViewClicked() {
            reportAdBehavior("cl");
        }


    };
    /**
     * Whether the ad-unlock feature may show on this page; computed once in initViews and sent
     * with every ad event, and stays false for ad-less cards.
     */
    private boolean mCanAdUnlockShow;

    public NewResAdView(Context context, EntranceType pageType, NativeAd duAdData) {
        super(context, duAdData, false, true);
        mPageType = pageType;
        // The ad-less card reports its own show inside initViewsWithoutAds, so the show below runs
        // only when ad data exists.
        initViews();
        if (mDuAdData != null) {
            reportShow();
        }
    }

    @Override
    protected void ensureViewInflated() {
        // The flag makes inflation run once; later calls return without touching the views.
        if (!mIsViewInited) {
            // The small default icon covers loading, empty and failed URLs; bitmaps decode as
            // RGB_565 and are cached on disk but not in memory.
            iconOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ds_ad_default_small_icon).showImageForEmptyUri(R.drawable.ds_ad_default_small_icon)
                    .showImageOnFail(R.drawable.ds_ad_default_small_icon)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .decodingOptions(new BitmapFactory.Options()).cacheInMemory(false)
                    .cacheOnDisk(true).build();
            // View type 1 marks an ad with a cover URL and 0 one without; with no ad the inherited
            // value stays as it was. reportAdBehavior sends it as "adview".
            if (mDuAdData != null && !TextUtils.isEmpty(mDuAdData.getAdCoverImageUrl())) {
                mViewType = 1;
            } else if (mDuAdData != null && TextUtils.isEmpty(mDuAdData.getAdCoverImageUrl())) {
                mViewType = 0;
            }

            // Passing this card as the root attaches the layout to it, and inflate then returns
            // that root, so mView is the card itself.
            mView = inflate(mContext, R.layout.ds_ad_new_result_page, this);
            container = mView.findViewById(R.id.shimmer_container);
            container.setAutoStart(true);
            contentImg = mView.findViewById(R.id.toolbox_normal_list_item_image);
            iconImg = mView.findViewById(R.id.toolbox_normal_listitem_icon);
            title = mView.findViewById(R.id.toolbox_normal_listitem_name);
            shortDesc = mView.findViewById(R.id.toolbox_normal_listitem_des);
            freeBtn = mView.findViewById(R.id.toolbox_normal_listitem_free_btn);
            mIsViewInited = true;
        }
    }

    @Override
    protected void initViews() {
        ensureViewInflated();
        // Without ad data the card falls back to the fixed promotion.
        if (mDuAdData == null) {
            initViewsWithoutAds();
        } else {
            title.setText(mDuAdData.getAdTitle());
            // Only an exactly empty call-to-action takes the default label; any other value is
            // shown as given.
            if ("".equals(mDuAdData.getAdCallToAction())) {
                freeBtn.setText(R.string.new_res_page_ad_btn_default);
            } else {
                freeBtn.setText(mDuAdData.getAdCallToAction());
            }
            shortDesc.setText(mDuAdData.getAdBody());
            // The button gets this card as its click listener, and the DX listener adds the "cl"
            // report on top.
            freeBtn.setOnClickListener(this);
            setDXClickListener(listener);
            imageLoader.displayImage(mDuAdData.getAdIconUrl(), iconImg, iconOptions);

            // The cover is loaded whenever its URL is non-null; a failed load or a null bitmap
            // shows the large default image stretched with FIT_XY.
            if (mDuAdData.getAdCoverImageUrl() != null && contentImg != null) {
                contentImg.setVisibility(View.VISIBLE);
                imageLoader.loadImage(
                        mDuAdData.getAdCoverImageUrl(), imageOptions,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                contentImg.setScaleType(ImageView.ScaleType.FIT_XY);
                                contentImg.setImageResource(R.drawable.new_res_page_big_default);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                contentImg.setScaleType(ImageView.ScaleType.FIT_XY);
                                if (loadedImage != null) {
                                    contentImg.setImageBitmap(loadedImage);
                                } else {
                                    contentImg
                                            .setImageResource(R.drawable.new_res_page_big_default);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });

            } else {
                // With no cover URL the large default image is shown at once, with the same
                // scaling.
                contentImg.setScaleType(ImageView.ScaleType.FIT_XY);
                contentImg.setImageResource(R.drawable.new_res_page_big_default);
            }
            // Computed after the views are filled and kept for every later reportAdBehavior call.
            mCanAdUnlockShow = AdUnlockHelper.canAdUnlockShow(mContext, mPageType, false);
            // Places the ad-choices view for this ad inside its container.
            AdUtils.addAdChoicesView(mView.findViewById(R.id.ad_choices_container), mDuAdData);
        }
    }

    @Override
    protected View getInteractionView() {
        return freeBtn;
    }

    @Override
    protected void onCustomClick(View v) {
        // Only the ad-less card acts here; with ad data the method does nothing.
        if (mDuAdData == null) {
            //更多应用推荐
            String pkgName = "com.renlefen.cooler";
            boolean isInstalled = PackageUtils.isPkgInstalled(mContext, pkgName);
            String entry;
            // The entry tag differs for an installed and a not-installed package and is used both
            // in the reports and in the stored click details.
            if (isInstalled) {
                entry = "duscenecoolerop";
            } else {
                entry = "duscenecoolerin";
            }
            boolean netState = NetworkUtils.isNetworkAvailable(mContext);
            // Installed packages are launched directly; otherwise an online device opens the store
            // page, and an offline one opens wireless settings with a toast.
            if (isInstalled) {
                NewResPageUtils.startApplication(mContext, pkgName);
            } else if (netState) {
                // Medium "duscene" and bdct "a" end up inside the URL-encoded referrer of the
                // store link.
                String medium = "duscene";
                NewResPageUtils.jumpToInstall(getContext(), pkgName, medium, "a");
                // Click details are saved per package: current time, entry tag, guide sid 0 and
                // the page key as source.
                NewResPageUtils.setMainRecmdClickTime(mContext, pkgName, System.currentTimeMillis());
                NewResPageUtils.setMainRecmdClickEntry(mContext, pkgName, entry);
                NewResPageUtils.setMainRecmdClickGuideSid(mContext, pkgName, 0);
                NewResPageUtils.setRecomdClickSource(mContext, pkgName, mPageType.getKey());
            } else {
                NewResPageUtils.openNet(mContext);
                Toast.makeText(mContext, R.string.ds_ad_nonetwork_message, Toast.LENGTH_SHORT)
                        .show();
            }
            //汇报
            MobulaReport.reportClick(mContext, pkgName, 0, entry);
            // Like the MobulaReport call above it, this runs in every branch, offline included,
            // and adds the page key.
            PastaReport.reportClick(pkgName, 0, mPageType.getKey(), entry);
        }
    }

    private void initViewsWithoutAds() {
        contentImg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The action button gets the guide drawable as its background.
        setActionBtnBg(getResources().getDrawable(R.drawable.single_result_guide_button));

        String entry;
        String toShowPkg = "com.renlefen.cooler";
        contentImg.setImageResource(R.drawable.new_res_page_booster);
        iconImg.setImageResource(R.drawable.app_icon_cooler);
        title.setText("X Cooler");
        // Label and entry depend on whether the promoted package is installed, giving the same
        // entry that onCustomClick reports on click.
        if (PackageUtils.isPkgInstalled(mContext, toShowPkg)) {
            entry = "duscenecoolerop";
            freeBtn.setText("Cool down now");
        } else {
            entry = "duscenecoolerin";
            freeBtn.setText("Download and cool down");
        }

        // The whole card gets this as its click listener, while an ad card only wires its button.
        mView.setOnClickListener(this);

        // The offline toast shows when the card is built, as well as on an offline click.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.ds_ad_nonetwork_message, Toast.LENGTH_SHORT).show();
        }
        //汇报
        MobulaReport.reportShow(mContext, toShowPkg, 0, entry);
        // The show goes to both report channels with the same entry and page key used for clicks.
        PastaReport.reportShow(toShowPkg, 0, mPageType.getKey(), entry);
    }

    public void reportAdBehavior(String action) {
        // Ad-less cards never send this event.
        if (mDuAdData == null) {
            return;
        }
        // The stats helper is obtained with the application context, not the card's own context.
        Context context = DuSceneLibrary.getAppContext();
        StatsReportHelper statsHelper = StatsReportHelper.getInstance(context);
        // Example: page key, action "cl", the ad's source type, adview 1 and hasAdUnlock false
        // form one "ds_srp_ad" event.
        JSONObject categoryObj = null;
        try {
            categoryObj = new JSONObject();
            categoryObj.put("page", mPageType.getKey());
            categoryObj.put("action", action);
            categoryObj.put("adsrc", mDuAdData.getSourceType());
            categoryObj.put("adview", mViewType);
            categoryObj.put("hasAdUnlock", mCanAdUnlockShow);
            statsHelper.reportEvent("ds_srp_ad", categoryObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
