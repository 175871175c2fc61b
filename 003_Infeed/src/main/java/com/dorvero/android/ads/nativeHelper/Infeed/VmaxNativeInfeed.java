/*
 * Builds an in-feed view for a native ad held by a VmaxAdView and reports the result to a
 * NativeViewListener. setNativeAd sizes a RelativeLayout container and hands it to attachNativeAd,
 * which branches on the ad's native type. Partner-rendered types (app install, content, express)
 * are registered straight on the container. The carousel type is always rejected. Any other type
 * inflates the vmax_in_feed layout, fills it in registerAndShowNewsFeed, queues its images through
 * addImgDownloadUrl and reports success or failure once the ImageLoader finishes. The fields carry
 * state between these steps, so the listener must be set before setNativeAd is called.
 */
package com.dorvero.android.ads.nativeHelper.Infeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.ImageLoader;
import com.dorvero.android.ads.api.NativeImageDownload;
import com.dorvero.android.ads.api.NativeImageDownloadListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.util.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VmaxNativeInfeed {
	/**
	 * Taken from the ad view; the template branch uses it to inflate and look up resources, and
	 * the express full-width case casts it to an Activity.
	 */
	private Context context;
	private VmaxAdView vmaxAdView;
	private String adType;
	private NativeAd nativeAd;
	private String title = "";
	private String cta = "";
	private String description = "";
	private ViewGroup.LayoutParams containerlayoutParams;
	private TextView titleTextView;
	/**
	 * The container built in setNativeAd; it is the view handed to onAttachSuccess in every
	 * success path.
	 */
	private RelativeLayout containerView;
    private NativeViewListener nativeViewListener;
    private RelativeLayout nativeView;
    /**
     * Created lazily by addImgDownloadUrl and never cleared, so downloads queued by an earlier
     * template render on this instance are still present for later checks.
     */
    private HashSet<NativeImageDownload> nativeImageDownloads;
    /**
     * Only overwritten when the ad returns a non-null rating, so a null rating keeps whatever
     * value was stored before.
     */
    private String rating = null;
    private RatingBar ratingBar;
    private ImageView vmax_adchoice;
    private ImageView vmax_iv_icon;
    private Button vmax_cta;
    private String nativeAdPartner;
    /**
     * Set when the template falls back to the banner image; registerClick reads it to pick which
     * views are clickable.
     */
    private boolean attemptingNativeBanner = false;
    ImageView recoverBannerImage;
    LinearLayout infeedElementContainer;

	/**
	 * The ad and its partner name are read from vmaxAdView before anything else, so the ad view
	 * must already hold a native ad.
	 */
	public VmaxNativeInfeed(VmaxAdView vmaxAdView) {
        this.nativeAd=vmaxAdView.getNativeAd();
        this.context=vmaxAdView.getContext();
        this.nativeAdPartner=nativeAd.getNativeAdPartner();
		this.vmaxAdView=vmaxAdView;
		if(vmaxAdView!=null) {
			adType=vmaxAdView.getAdType();
		}
	}

	public void setNativeViewListener(NativeViewListener nativeViewListener) {
		this.nativeViewListener = nativeViewListener;
	}

	/**
	 * The container size depends on the native type: express ads use the ad view's requested size,
	 * and every other type gets 320x80 dp. Failures anywhere cancel rendering and report
	 * onAttachFailed with the exception message.
	 */
	public void setNativeAd(){
		try{
            ViewGroup.LayoutParams  layoutParams=null;
            int width=320;
            int height=80;

            if(nativeAd.getNativeAdType()!=null && nativeAd.getNativeAdType().equals("EXPRESS_AD")){
                // A width of 1 stands for the full screen width
                if(vmaxAdView!=null && vmaxAdView.nativeAdWidth==1){
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    Context activityContext=context;
                    // A MutableContextWrapper is unwrapped so that the cast below reaches the
                    // underlying Activity; any other non-Activity context throws and lands in the
                    // catch block.
                    if (activityContext instanceof MutableContextWrapper) {
                        activityContext= ((MutableContextWrapper) activityContext).getBaseContext();
                    }
                    ((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(
                            displaymetrics);
                    // For example, on a display 1080 pixels wide, nativeAdWidth 1 gives a
                    // 1080-pixel container, while nativeAdWidth 300 gives 300 dp converted to
                    // pixels.
                    width= displaymetrics.widthPixels;
                }else if(vmaxAdView!=null)
                    width=Utility.convertDpToPixel(vmaxAdView.nativeAdWidth);

                // A height of 2 stands for wrap content
                if(vmaxAdView!=null && vmaxAdView.nativeAdHeight==2){
                    height=ViewGroup.LayoutParams.WRAP_CONTENT;
                }else if(vmaxAdView!=null)
                    height=Utility.convertDpToPixel(vmaxAdView.nativeAdHeight);

                layoutParams = new ViewGroup.LayoutParams(width,height);
            }else {
                // The 320x80 defaults are in dp here, unlike the express branch, whose width and
                // height are already in pixels.
                layoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(width),
                        Utility.convertDpToPixel(height));
            }

            RelativeLayout container = new RelativeLayout(context);
            container.setLayoutParams(layoutParams);
            attachNativeAd(container);

		}catch(Exception e){
            e.printStackTrace();
            if(nativeAd!=null){
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            }
            if(nativeViewListener!=null)
                nativeViewListener.onAttachFailed(e.getMessage());
		}
	}	
	
	/**
	 * Resets the banner flag and clears the container, then picks one rendering path per native
	 * type. Each partner path reports through a Handler posted on the calling thread's Looper with
	 * a one second delay, so this must run on a thread that has a Looper.
	 */
	private void attachNativeAd(RelativeLayout v){
		try {
            attemptingNativeBanner=false;
            containerView = v;
            Log.i("vmax","Inside attachNativeAd");
            if (containerView.getChildCount() > 0) {
                containerView.removeAllViews();
            }

            String nativeAdType = null;

            if (nativeAd != null && nativeAd.getNativeAdType() != null) {
                nativeAdType = nativeAd.getNativeAdType();
            }

            // App install and content ads pass the container as both the view and the media view,
            // and null for the clickable list.
            if (nativeAdType != null && (nativeAdType.equals("APP_INSTALL_AD") || nativeAdType.equals("CONTENT_AD"))) {
                containerView.setTag("Infeed");
                nativeAd.registerViewForInteraction(vmaxAdView, containerView, containerView, null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The set is filled only by addImgDownloadUrl. With nothing queued,
                            // the partner has filled the container itself and success is reported.
                            if (nativeImageDownloads!=null && nativeImageDownloads.size()!=0) {
                                ImageLoader imageLoader = new ImageLoader(nativeImageDownloads);
                                imageLoader.setNativeImageDownloadListener(new NativeImageDownloadListener() {

                                    @Override
                                    public void onTaskDone() {
                                        if (nativeViewListener != null) {
                                            nativeViewListener.onAttachSuccess(containerView);
                                        }
                                    }

                                    @Override
                                    public void onTaskError() {
                                        if (nativeViewListener != null)
                                            nativeViewListener.onAttachFailed("Native ad rendition error");
                                    }

                                });
                                imageLoader.execute();
                            } else {
                                if (nativeViewListener != null)
                                    nativeViewListener.onAttachSuccess(containerView);
                            }

                        }catch(Exception e){

                        }
                    }
                }, 1000);

            } else if (nativeAdType != null && nativeAdType.equals("EXPRESS_AD")) {
                if(vmaxAdView!=null) {
                    containerView.setTag("Express");
                    // Express ads pass no media view and no clickable list; success is reported
                    // after the delay with no image loading.
                    nativeAd.registerViewForInteraction(vmaxAdView, containerView, null, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if (nativeViewListener != null) {
                                    nativeViewListener.onAttachSuccess(containerView);
                                }
                            }catch(Exception e){

                            }
                        }
                    }, 1000);
                }
            } else if (nativeAdType != null && nativeAdType.equals("Inmobi Carousel")) {
                // The carousel type is never rendered in this container: after the delay it
                // cancels rendering and reports failure.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(nativeAd!=null){
                                nativeAd.cancelRenderingNativeAd(vmaxAdView);
                            }
                            if (nativeViewListener != null)
                                nativeViewListener.onAttachFailed("Cannot Render Inmobi carousel Ads in Vmax Infeed Container(320x80)");
                        } catch (Exception e) {

                        }
                    }
                }, 1000);
            } else {
                // Every other type, including a null native type, goes through the vmax_in_feed
                // template; the text fields are copied into this object first so that
                // registerAndShowNewsFeed can read them.
                containerlayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout nativeView=null;

                title = nativeAd.getTitle();
                cta = nativeAd.getCtaText();
                if (nativeAd.getRating() != null)
                    rating = nativeAd.getRating();
                description = nativeAd.getDesc();
                // The layout is found by name at run time, so a missing vmax_in_feed resource
                // yields id 0 and makes inflate throw, which ends in the catch block below.
                nativeView=(RelativeLayout) inflater.inflate(context.getResources().getIdentifier("vmax_in_feed", "layout", context.getPackageName()), null, false);
                registerAndShowNewsFeed(nativeView);
            }
        }catch(Exception e){
            Log.i("vmax","Inside attachNativeAd Exception: "+e);
            e.printStackTrace();
            if(nativeAd!=null){
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            }
            if(nativeViewListener!=null)
                nativeViewListener.onAttachFailed(e.getMessage());
        }
	}
	
	/**
	 * Fills the inflated template, adds it to the container, registers clicks, then starts the
	 * image downloads. Success is reported only after images load, so a template with no image
	 * queued fails with "Insufficient element for Native Ad".
	 */
	private void registerAndShowNewsFeed(RelativeLayout nativeView) {
        try {
            Log.i("vmax","Inside registerAndShowNewsFeed");
            this.nativeView=nativeView;
            // Each view is looked up by resource name; a missing id gives null and the first use
            // of that view throws into the catch block.
            TextView vmax_tv_desc = (TextView) nativeView.findViewById(context.getResources().getIdentifier("vmax_tv_desc", "id", context.getPackageName()));
            titleTextView = (TextView) nativeView.findViewById(context.getResources().getIdentifier("vmax_tv_title", "id", context.getPackageName()));
            vmax_iv_icon = (ImageView) nativeView.findViewById(context.getResources().getIdentifier("vmax_iv_icon", "id", context.getPackageName()));
            vmax_adchoice = (ImageView) nativeView.findViewById(context.getResources().getIdentifier("vmax_adchoice", "id", context.getPackageName()));
            ratingBar = (RatingBar) nativeView.findViewById(context.getResources().getIdentifier("vmax_rating_bar", "id", context.getPackageName()));
            recoverBannerImage = (ImageView) nativeView.findViewById(context.getResources().getIdentifier("recoverBannerImage", "id", context.getPackageName()));
            infeedElementContainer =(LinearLayout) nativeView.findViewById(context.getResources().getIdentifier("infeedElementContainer", "id", context.getPackageName()));

            if (rating == null || rating.equals("")) {
                ratingBar.setVisibility(View.GONE);
            } else {
                // For example, a rating of "4.5" shows four and a half stars; text that is not a
                // number throws NumberFormatException and fails the whole attach.
                ratingBar.setRating(Float.parseFloat(rating));
                ratingBar.setVisibility(View.VISIBLE);
            }

            vmax_adchoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at click time rather than when the view is built, and this
                    // listener has no catch of its own.
                    String adChoiceActionUrl = nativeAd.getAdChoiceUrl();
                    Uri uri = Uri.parse(adChoiceActionUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);

                }
            });
            vmax_cta = (Button) nativeView.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));
            titleTextView.setText(title);
            vmax_tv_desc.setText(description);
            vmax_cta.setText(cta);

            if(nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())){
                // The icon is queued at 48 by 48; this is one of the three images that can satisfy
                // the non-empty download check below.
                addImgDownloadUrl(nativeAd.getIcon().getUrl(),vmax_iv_icon,48,48);
            }

            // Only facebook ads get the ad choices image and make it visible; the equals call
            // throws if the partner name is null.
            if (nativeAdPartner.equals("facebook")) {
                if (nativeAd.getImageAdChoice() != null && nativeAd.getImageAdChoice().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())) {
                    addImgDownloadUrl(nativeAd.getImageAdChoice().getUrl(), vmax_adchoice, 15, 15);
                    vmax_adchoice.setVisibility(View.VISIBLE);
                }
            }else{
                // Posting defers the resize until the title view is attached; the
                // LinearLayout.LayoutParams type requires the title's parent to be a LinearLayout.
                titleTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(223), Utility.convertDpToPixel(24));
                        titleTextView.setLayoutParams(layoutParams);
                    }
                });
            }

            // Without an icon, fall back to showing the banner image instead of the regular elements
            if((nativeAd.getIcon() == null || nativeAd.getIcon().getUrl() == null || TextUtils.isEmpty(nativeAd.getIcon().getUrl())) && (nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl()))){
                // Only taken when both fallback views exist in the layout; otherwise no banner is
                // queued and, with no icon, the ad may fail for lack of images.
                if(recoverBannerImage!=null && infeedElementContainer!=null){
                    recoverBannerImage.setVisibility(View.VISIBLE);
                    infeedElementContainer.setVisibility(View.GONE);
                    addImgDownloadUrl(nativeAd.getImageBanner().getUrl(),recoverBannerImage,320,80);
                    attemptingNativeBanner=true;
                }

            }

            // The template is added with wrap-content size inside the fixed-size container from
            // setNativeAd.
            containerView.addView(nativeView, containerlayoutParams);
            // Click registration happens after the view is attached to the container and before
            // the images finish loading.
            registerClick();

            // For example, an ad with an icon but no banner queues one download; a non-facebook ad
            // with neither icon nor banner queues none and fails.
            if(nativeImageDownloads!=null && nativeImageDownloads.size()!=0) {
                ImageLoader imageLoader = new ImageLoader(nativeImageDownloads);
                imageLoader.setNativeImageDownloadListener(new NativeImageDownloadListener() {

                    @Override
                    public void onTaskDone() {
                        if (nativeViewListener != null) {
                            nativeViewListener.onAttachSuccess(containerView);
                        }
                    }

                    @Override
                    public void onTaskError() {
                        if(nativeViewListener!=null)
                            nativeViewListener.onAttachFailed("Native ad rendition error");
                    }

                });
                imageLoader.execute();
            }else {
                if(nativeViewListener!=null)
                    nativeViewListener.onAttachFailed("Insufficient element for Native Ad");
            }
        }catch(Exception e){
            Log.i("vmax","Inside registerAndShowNewsFeed Exception: "+e);
            e.printStackTrace();
            if(nativeAd!=null){
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            }
            if(nativeViewListener!=null)
                nativeViewListener.onAttachFailed(e.getMessage());
        }
	}

    /**
     * Chooses the clickable views: the CTA button normally, or only the banner image when the
     * banner fallback is active, never both. The template root is passed as both the view and the
     * media view.
     */
    private void registerClick(){
        try {
            List<View> listOfView = new ArrayList<View>();
            if (vmax_cta != null) {
                if(!attemptingNativeBanner)
                    listOfView.add(vmax_cta);
            }
            if(attemptingNativeBanner) {
                if (recoverBannerImage != null)
                    listOfView.add(recoverBannerImage);
            }
            if(nativeAd!=null) {
                nativeAd.registerViewForInteraction(vmaxAdView, nativeView, nativeView, listOfView);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only records the URL, target view and requested size; nothing is fetched until an
     * ImageLoader is built from the set and executed.
     */
    private void addImgDownloadUrl(String url,ImageView view,int imgWidth,int imageHeight){
        if(nativeImageDownloads==null)
            nativeImageDownloads=new HashSet<>();
        nativeImageDownloads.add(new NativeImageDownload(url,view,imgWidth,imageHeight));
    }
}
