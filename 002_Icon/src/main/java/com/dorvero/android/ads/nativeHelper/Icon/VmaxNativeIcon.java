/*
 * Shows a native ad as a small tappable image inside a host container and, when tapped, expands it
 * into a full-screen PopupWindow with title, description, call-to-action, images and an optional
 * video or media view. The constructor captures the ad, its partner string, the display size, and
 * builds the popup. setNativeAd, or setUnityNativeAd and setCocos2dNativeAd when the matching
 * VmaxAdView flag is set, chooses image URLs and sizes, inflates one portrait and one landscape
 * layout, and calls populateAdView. populateAdView binds the views, queues image downloads and
 * runs an ImageLoader whose result reaches the NativeViewListener as onAttachSuccess or
 * onAttachFailed. Later taps, video callbacks and orientation changes swap the popup's content
 * between the two layouts. isOrientationChange tells the dismiss listener that a dismiss was not a
 * real collapse.
 */
package com.dorvero.android.ads.nativeHelper.Icon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.ImageLoader;
import com.dorvero.android.ads.api.NativeImageDownload;
import com.dorvero.android.ads.api.NativeImageDownloadListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.util.Utility;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds both inflated layouts and the views found in them for the whole life of one ad.
 * Orientation methods only swap which layout the popup shows, so the text and image downloads are
 * bound once in populateAdView and reused afterwards.
 */
public class VmaxNativeIcon {

    private Context context;
    /**
     * Full-screen focusable popup created in the constructor. Its content view is replaced with
     * adlayout or landscapeAdLayout before each show, and each dismiss reaches the listener set in
     * the constructor.
     */
    private PopupWindow mExpandView;
    private RelativeLayout adlayout;
    private RelativeLayout landscapeAdLayout;
    private NativeViewListener nativeViewListener;
    private String title = "";
    private String cta = "";
    private String description = "";
    private Object fbMediaViewObject = null;
    private Object fbMediaViewAd = null;
    private Object fbMediaViewAd_landscape = null;
    private Class fbMediaViewClass = null;
    /**
     * Triple of {URL String, width Integer, height Integer} for the tappable image shown in the
     * host container. It is filled by attachNativeAd or setCustomNativeAd from the element named
     * by elementName, and index 0 stays null until then.
     */
    private Object[] mIcon_val = new Object[3];
    /**
     * Same triple layout for the large image in both popup layouts. The main image is taken first;
     * the medium image is used only when no partner media view was obtained and no main URL
     * exists.
     */
    private Object[] mLargeImg_val = new Object[3];
    /**
     * Triple for the ad-choice image, always 15x15 when set. populateAdView downloads it only for
     * partner "facebook".
     */
    private Object[] mAdchoiceValue = new Object[3];
    /**
     * Triple for the icon inside the popup, filled by setPopupViewImageIcon independently of
     * elementName, so the popup can show a different image from the tappable one.
     */
    private Object[] mIcon_val_popup = new Object[3];
    private RelativeLayout nativeView;
    private RelativeLayout landscapeNativeView;
    private String adType;
    /**
     * True when the larger portrait layout "vmax_icon_480" was inflated. populateAdView uses it to
     * pick the close button's right margin, 275 dp instead of 194 dp.
     */
    private boolean isPortrait480;
    /**
     * True when the larger landscape layout was inflated. It picks the landscape title width, 435
     * dp instead of 275 dp.
     */
    private boolean isLandscape480;
    /**
     * Set on the first popup show so registerClick runs once per instance, whatever orientation or
     * entry point comes later.
     */
    private boolean isClickRegistered;
    /**
     * Set just before a programmatic dismiss that is followed by an immediate re-show. The dismiss
     * listener reads it, resets it to false and skips onAdCollapsedVmax, so the host sees no
     * collapse for an orientation swap.
     */
    private boolean isOrientationChange;
    /**
     * Result of the reflection probe in the constructor. When false, both partner media fields are
     * forced to null and the large image path is used.
     */
    private boolean fbMediaClassFound;
    private ViewGroup containerView;
    /**
     * Pixel size of the tappable image, set only in setNativeAd. The flagged paths through
     * setCustomNativeAd never create the tappable image, so they never need it.
     */
    private ViewGroup.LayoutParams containerlayoutParams;
    private String iconStyleName = "vmax_iconPopup";
    /**
     * Stays null until setIconStyleName is called. setCustomNativeAd reads it: null gives a plain
     * ColorDrawable background, a non-empty name loads that style's windowBackground, and an empty
     * string leaves the background unchanged.
     */
    private String unityiconStyleName = null;
    private ImageView vmax_iconAd;
    /**
     * Display size read once in the constructor. The l_ values are the same two numbers swapped,
     * so a 720x1280 reading gives l_device_width 1280 and l_device_height 720; later rotations do
     * not update them.
     */
    private int device_width,device_height,l_device_width,l_device_height;
    private NativeAd nativeAd;
    private String nativeAdPartner;
    private  VmaxNativeMediaView vmaxNativeMediaView = null;
    private VmaxNativeMediaView vmaxNativeMediaView_Landscape = null;
    private VmaxAdView vmaxAdView;
    /**
     * Images still to be fetched, collected by addImgDownloadUrl and handed as a whole to one
     * ImageLoader in populateAdView. A null or empty set at that point is reported as
     * "Insufficient elements for Native Ad".
     */
    private HashSet<NativeImageDownload> nativeImageDownloads;

    ////// POPUP VIEW ////////////////
    private ImageView vmax_close,vmax_icon,vmax_image,vmax_adchoice,vmax_icon_landscape,vmax_image_landscape,vmax_adchoice_landscape;
    private Button vmax_cta,vmax_cta_landscape;
    private TextView vmax_desc,vmax_desc_landscape;
    private RelativeLayout fbMediaLayout;
    private RelativeLayout fbMediaLayout_landscape;
    private TextView titleTextView_Landscape;

    /**
     * Name of the ad image used as the tappable element. It controls both the container size in
     * setNativeAd and which image URL must exist in attachNativeAd.
     */
    private String elementName = "imageIcon";

    /**
     * Takes effect only if called before setNativeAd or setCustomNativeAd. The recognised values
     * are "imageIcon", "imageMain", "imageMedium", "imageBanner" and "imageTile". Any other value
     * gets the 80x80 dp container, matches no branch in attachNativeAd, and fails with "Cannot
     * display <name> ,Insufficient native elements."
     */
    public void setImageElement(String elementName){
        this.elementName = elementName;
    }

    /**
     * Walks a fixed priority list and keeps the first non-empty URL: icon at 48x48, then main,
     * medium, banner and tile at 320x200. For example, an ad with no icon but a main image gets
     * the main URL at 320x200 in the popup. If none exist, the array is left unchanged and
     * populateAdView skips both popup icon views.
     */
    private void setPopupViewImageIcon(){
        if(nativeAd.getIcon()!=null && nativeAd.getIcon().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())){
            mIcon_val_popup[0] = nativeAd.getIcon().getUrl();
            mIcon_val_popup[1] = 48;
            mIcon_val_popup[2] = 48;
        }else if(nativeAd.getImageMain()!=null && nativeAd.getImageMain().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())){
            mIcon_val_popup[0] = nativeAd.getImageMain().getUrl();
            mIcon_val_popup[1] = 320;
            mIcon_val_popup[2] = 200;
        }else if(nativeAd.getImageMedium()!=null && nativeAd.getImageMedium().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())){
            mIcon_val_popup[0] = nativeAd.getImageMedium().getUrl();
            mIcon_val_popup[1] = 320;
            mIcon_val_popup[2] = 200;
        }else if(nativeAd.getImageBanner()!=null && nativeAd.getImageBanner().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())){
            mIcon_val_popup[0] = nativeAd.getImageBanner().getUrl();
            mIcon_val_popup[1] = 320;
            mIcon_val_popup[2] = 200;
        }else if(nativeAd.getImageTile()!=null && nativeAd.getImageTile().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageTile().getUrl())){
            mIcon_val_popup[0] = nativeAd.getImageTile().getUrl();
            mIcon_val_popup[1] = 320;
            mIcon_val_popup[2] = 200;
        }
    }

    /**
     * The view's context must be an Activity or a MutableContextWrapper around one, because the
     * display metrics below are read through an Activity cast. getNativeAd() must be non-null,
     * since its partner is read on the next line.
     */
    public VmaxNativeIcon(VmaxAdView t_vmaxAdView) {
        nativeAd=t_vmaxAdView.getNativeAd();
        nativeAdPartner=nativeAd.getNativeAdPartner();
        Log.i("vmax", "nativeAdPartner: " + nativeAdPartner);
        vmaxAdView = t_vmaxAdView;
        context = vmaxAdView.getContext();
        if(vmaxAdView != null){
            adType = vmaxAdView.getAdType();
        }
        // Reflection probe: the class is loaded by name and a throwaway instance is built with the
        // view's context. Only the class reference and the found flag are used later, to gate the
        // partner media view and to call setAutoplay by reflection. Any failure, such as the class
        // being absent, clears all three fields.
        try {
            fbMediaViewClass = Class.forName("com.facebook.ads.MediaView");
            Constructor<?> fbMediaViewConstructor = fbMediaViewClass.getConstructor(Context.class);
            fbMediaViewObject = fbMediaViewConstructor.newInstance(vmaxAdView.getContext());
            fbMediaClassFound = true;
        }catch (Exception e){
            Log.i("vmax","VmaxNativeInfeed check mediaview class exception: "+e.getMessage());
            fbMediaClassFound = false;
            fbMediaViewClass = null;
            fbMediaViewObject = null;
        }
        // The fourth argument, true, makes the popup focusable so it can receive the back key.
        // MATCH_PARENT in both directions makes it cover the window it is shown over.
        mExpandView = new PopupWindow(vmaxAdView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
        // The background comes from the windowBackground attribute of the style "vmax_iconPopup".
        // That style is looked up by name in the app's own package at runtime, not through a
        // compiled R id.
        mExpandView.setBackgroundDrawable(vmaxAdView.getContext().obtainStyledAttributes(vmaxAdView.getContext().getResources().getIdentifier("vmax_iconPopup","style",vmaxAdView.getContext().getPackageName()), new int[]{android.R.attr.windowBackground}).getDrawable(0));
        // Runs on every dismiss, including those triggered by the back key, the close buttons,
        // dismissExpandView, video maximise and orientation swaps.
        mExpandView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i("vmax","popup dismissed");
                // An orientation swap clears the flag instead of reporting a collapse, so the next
                // real dismiss reports normally.
                if(isOrientationChange)
                    isOrientationChange = false;
                else
                if(vmaxAdView!= null)
                    vmaxAdView.onAdCollapsedVmax();

                // For partner "Vmax", pauses the video in the media view matching the current
                // configuration orientation. All four media fields must be set, so an ad without a
                // media view skips this.
                if(nativeAdPartner != null && nativeAdPartner.equals("Vmax") && vmaxNativeMediaView != null && fbMediaLayout != null && fbMediaLayout_landscape != null && vmaxNativeMediaView_Landscape != null){
                    if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        vmaxNativeMediaView_Landscape.handlePauseVideo();
                    }else{
                        vmaxNativeMediaView.handlePauseVideo();
                    }
                }

            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        // Unwraps a MutableContextWrapper to reach its base context. The cast on the next line
        // throws ClassCastException if the result is not an Activity.
        Context activityContext = context instanceof MutableContextWrapper ? ((MutableContextWrapper)vmaxAdView.getContext()).getBaseContext() : vmaxAdView.getContext();
        ((Activity)activityContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        device_width = dm.widthPixels;
        Log.i("vmax","Icon device width: "+device_width);
        device_height = dm.heightPixels;
        Log.i("vmax","Icon device height: "+device_height);
        // Landscape size assumes the device is simply rotated. For example, a 480x800 portrait
        // reading gives a landscape width of 800 and height of 480.
        l_device_width = device_height;
        l_device_height = device_width;
    }

    public void setNativeViewListener(NativeViewListener nativeViewListener){
        this.nativeViewListener = nativeViewListener;
    }

    /**
     * Sets both style fields, so setNativeAd and the flagged setCustomNativeAd see the same name.
     * A null or empty name here restores "vmax_iconPopup" at once; a non-empty name must match a
     * style resource in the app package.
     */
    public void setIconStyleName(String t_iconStyleName){
        iconStyleName = t_iconStyleName;
        unityiconStyleName = t_iconStyleName;
        if(mExpandView!=null){
            // Example: passing "" applies the default style here. Because unityiconStyleName is
            // then "" rather than null, setCustomNativeAd later neither clears nor replaces this
            // background.
            if(iconStyleName==null||iconStyleName.equals("")){
                mExpandView.setBackgroundDrawable(vmaxAdView.getContext().obtainStyledAttributes(vmaxAdView.getContext().getResources().getIdentifier("vmax_iconPopup","style",vmaxAdView.getContext().getPackageName()), new int[]{android.R.attr.windowBackground}).getDrawable(0));
            }else{
                Log.i("vmax","Set custom icon style");
                mExpandView.setBackgroundDrawable(vmaxAdView.getContext().obtainStyledAttributes(vmaxAdView.getContext().getResources().getIdentifier(iconStyleName,"style",vmaxAdView.getContext().getPackageName()), new int[]{android.R.attr.windowBackground}).getDrawable(0));
            }
        }
    }

    /**
     * Entry point when neither VmaxAdView.isUnityPresent nor isCocos2dPresent is set. It rejects
     * two ad types, otherwise sizes a new container and passes it to attachNativeAd. Every failure
     * path cancels rendering and calls onAttachFailed.
     */
    public void setNativeAd() {
        try{
            // With either flag set, nothing happens here; the caller must use setUnityNativeAd or
            // setCocos2dNativeAd instead.
            if(VmaxAdView.isUnityPresent || VmaxAdView.isCocos2dPresent){
                //set through setUnityNativeAd / setCocos2dNativeAd
                return;
            }
            if(nativeAd.getNativeAdType()!=null && nativeAd.getNativeAdType().equalsIgnoreCase("EXPRESS_AD")){
                // The rejection is posted 1000 ms later on a Handler bound to the calling thread's
                // Looper, so the listener hears of the failure after this method returns. The
                // calling thread must have a Looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(nativeAd!=null)
                            nativeAd.cancelRenderingNativeAd(vmaxAdView);
                        if(nativeViewListener != null)
                            nativeViewListener.onAttachFailed("Cannot Render Admob Native Express Ads in Vmax Icon format");
                    }
                }, 1000);}
            else if(nativeAd.getNativeAdType()!=null && nativeAd.getNativeAdType().equalsIgnoreCase("Inmobi Carousel")){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(nativeAd!=null)
                            nativeAd.cancelRenderingNativeAd(vmaxAdView);
                        if(nativeViewListener != null)
                            nativeViewListener.onAttachFailed("Cannot Render Inmobi carousel Ads in Vmax Icon format");
                    }
                }, 1000);
            }
            else
            {
                // Container size in dp comes from elementName: "imageMain" 1200x628, "imageMedium"
                // 300x250, and everything else, including "imageBanner" and "imageTile", 80x80.
                ViewGroup.LayoutParams layoutParams = null;
                int width=80;
                int height=80;
                if(elementName.equals("imageMain")){
                    width = 1200;
                    height = 628;
                }else if(elementName.equals("imageMedium")){
                    width = 300;
                    height = 250;
                }else if(elementName.equals("imageIcon")){
                    width = 80;
                    height = 80;
                }
                // Utility.convertDpToPixel turns each dp value into pixels for this device. The
                // same size then sizes both the container and the tappable image.
                layoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(width), Utility.convertDpToPixel(height));
                // A separate params object is kept in a field, because populateAdView later
                // applies it to vmax_iconAd and uses it again in addView.
                containerlayoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(width), Utility.convertDpToPixel(height));
                // This layout becomes containerView. It receives the tappable image and is the
                // view passed to onAttachSuccess.
                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setLayoutParams(layoutParams);
                attachNativeAd(relativeLayout);
            }
        }catch (Exception e){
            // Catches exceptions from the synchronous path only; the delayed rejection runnables
            // report on their own.
            e.printStackTrace();
            if(nativeAd!=null)
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            if(nativeViewListener != null)
                nativeViewListener.onAttachFailed(e.getMessage());
        }

    }

    /**
     * Gathers everything the popup needs from nativeAd: the tappable image, popup icon, large
     * image, media views, title, CTA, ad-choice and description. It then inflates one layout per
     * orientation and hands both to populateAdView. Returns early, with cancel and onAttachFailed,
     * when the named element has no URL.
     */
    private void attachNativeAd(ViewGroup t_containerView){
        try{
            containerView=t_containerView;

            // Only the element named by elementName qualifies. For example, elementName
            // "imageMain" with an empty main URL fails even if an icon URL exists. Each branch
            // also fills the popup icon through setPopupViewImageIcon.
            if(elementName.equals("imageIcon") && nativeAd.getIcon()!=null && nativeAd.getIcon().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())){
                mIcon_val[0] = nativeAd.getIcon().getUrl();
                mIcon_val[1] = 48;
                mIcon_val[2] = 48;
                setPopupViewImageIcon();
            }else if(elementName.equals("imageMain") && nativeAd.getImageMain()!=null && nativeAd.getImageMain().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())){
                mIcon_val[0] = nativeAd.getImageMain().getUrl();
                mIcon_val[1] = 320;
                mIcon_val[2] = 200;
                setPopupViewImageIcon();
            }else if(elementName.equals("imageMedium") && nativeAd.getImageMedium()!=null && nativeAd.getImageMedium().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())){
                mIcon_val[0] = nativeAd.getImageMedium().getUrl();
                mIcon_val[1] = 320;
                mIcon_val[2] = 200;
                setPopupViewImageIcon();
            }else if(elementName.equals("imageBanner") && nativeAd.getImageBanner()!=null && nativeAd.getImageBanner().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())){
                mIcon_val[0] = nativeAd.getImageBanner().getUrl();
                mIcon_val[1] = 320;
                mIcon_val[2] = 200;
                setPopupViewImageIcon();
            }else if(elementName.equals("imageTile") && nativeAd.getImageTile()!=null && nativeAd.getImageTile().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageTile().getUrl())){
                mIcon_val[0] = nativeAd.getImageTile().getUrl();
                mIcon_val[1] = 320;
                mIcon_val[2] = 200;
                setPopupViewImageIcon();
            }else{
                if(nativeAd!=null)
                    nativeAd.cancelRenderingNativeAd(vmaxAdView);
                if(nativeViewListener != null)
                    nativeViewListener.onAttachFailed("Cannot display "+elementName+" ,Insufficient native elements.");
                return;
            }


            // The main image is taken for the popup's large image whenever it exists, regardless
            // of elementName.
            if(nativeAd.getImageMain()!=null && nativeAd.getImageMain().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())){
                mLargeImg_val[0] = nativeAd.getImageMain().getUrl();
                mLargeImg_val[1] = 320;
                mLargeImg_val[2] = 200;
            }

            // Both fields come from getMediaView() only when the reflection probe succeeded. An
            // exception from getMediaView() leaves both null, which later selects the plain image
            // path.
            if(fbMediaClassFound){
                // update media Ad ///
                try{
                    fbMediaViewAd = nativeAd.getMediaView();
                    fbMediaViewAd_landscape = nativeAd.getMediaView();
                }catch (Exception e){
                    fbMediaViewAd = null;
                    fbMediaViewAd_landscape = null;
                }

            }else{
                fbMediaViewAd = null;
                fbMediaViewAd_landscape = null;
            }

            // For partner "Vmax", the media view is cast to VmaxNativeMediaView, and a listener is
            // attached to each of the two fields. The cast throws ClassCastException, caught
            // below, if getMediaView() returns another type.
            if(nativeAdPartner != null && nativeAdPartner.equals("Vmax") && nativeAd.getMediaView()!=null){

                vmaxNativeMediaView = (VmaxNativeMediaView)nativeAd.getMediaView();
                vmaxNativeMediaView_Landscape = (VmaxNativeMediaView)nativeAd.getMediaView();
                // Maximising the video closes the popup, which pauses playback through the dismiss
                // listener, then resumes it in the same view. Minimising reopens the popup through
                // the show method matching the VmaxAdView flags.
                vmaxNativeMediaView.setVmaxNativeVideoViewListener(new VmaxNativeMediaView.VmaxNativeVideoViewListener() {
                    @Override
                    public void onVideoMaximised() {
                        dismissExpandView();
                        vmaxNativeMediaView.handleResumeVideo();
                    }

                    @Override
                    public void onVideoMinimized() {
                        Log.i("vmax","onVideoMinimized");
                        if(VmaxAdView.isUnityPresent){
                            showUnityNativeIconAd();
                        }else if(VmaxAdView.isCocos2dPresent){
                            showCocos2dNativeIconAd();
                        }else{
                            showNativeIconAd();
                        }
                    }
                    @Override
                    public void didVideoInteracted() {
                        Log.i("vmax","didVideoInteracted");
                    }
                });
                vmaxNativeMediaView_Landscape.setVmaxNativeVideoViewListener(new VmaxNativeMediaView.VmaxNativeVideoViewListener() {
                    @Override
                    public void onVideoMaximised() {
                        dismissExpandView();
                        vmaxNativeMediaView_Landscape.handleResumeVideo();
                    }

                    @Override
                    public void onVideoMinimized() {
                        Log.i("vmax","onVideoMinimized");
                        if(VmaxAdView.isUnityPresent){
                            showUnityNativeIconAd();
                        }else if(VmaxAdView.isCocos2dPresent){
                            showCocos2dNativeIconAd();
                        }else{
                            showNativeIconAd();
                        }
                    }

                    @Override
                    public void didVideoInteracted() {
                        Log.i("vmax","didVideoInteracted");
                    }
                });

            }

            // When both partner media fields are set, no fallback image is fetched. Otherwise the
            // medium image fills the large slot only if the main image was absent.
            if(fbMediaViewAd != null && fbMediaViewAd_landscape != null){
                Log.i("vmax","get fb media image");
            }else if(mLargeImg_val[0] == null && nativeAd.getImageMedium()!=null && nativeAd.getImageMedium().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())){
                Log.i("vmax","get other image");
                mLargeImg_val[0] = nativeAd.getImageMedium().getUrl();
                mLargeImg_val[1] = 320;
                mLargeImg_val[2] = 200;
            }


            // Title, CTA and description are read as returned; populateAdView sets them as-is, so
            // a null simply shows an empty TextView.
            title = nativeAd.getTitle();
            cta = nativeAd.getCtaText();
            // The ad-choice image is recorded for any partner, but populateAdView downloads it
            // only for partner "facebook".
            if(nativeAd.getImageAdChoice()!=null && nativeAd.getImageAdChoice().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())){
                mAdchoiceValue[0] = nativeAd.getImageAdChoice().getUrl();
                mAdchoiceValue[1] = 15;
                mAdchoiceValue[2] = 15;
            }
            description = nativeAd.getDesc();
            // Layouts are inflated without a parent (root null), so their root layout params are
            // not applied until they become the popup's content.
            LayoutInflater layoutInflater = (LayoutInflater)vmaxAdView.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The compact portrait layout is used only when both measured sides are at most 480
            // pixels. A 480x800 screen fails the height test and gets "vmax_icon_480".
            if(device_width <= 480 && device_height <= 480){
                isPortrait480 = false;
                Log.i("vmax","Load 240x320 icon popup Ad");
                adlayout=(RelativeLayout)layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon","layout",vmaxAdView.getContext().getPackageName()) , null);
            }else{
                isPortrait480 = true;
                Log.i("vmax","Load 320x480 icon popup Ad");
                adlayout=(RelativeLayout)layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_480","layout",vmaxAdView.getContext().getPackageName()) , null);
            }
            // Matches the portrait choice. Example: on 320x480, l_device_width is 480 and
            // l_device_height is 320, so the compact landscape layout is used. On 480x800,
            // l_device_width is 800, which is above 480, so the 480 landscape layout is used.
            if(l_device_width <= 480 && l_device_height <= 800){
                // isLandscape480 mirrors isPortrait480 and later drives the landscape title width
                // in populateAdView.
                Log.i("vmax","Load 320x240 icon popup Ad");
                isLandscape480 = false;
                landscapeAdLayout=(RelativeLayout)layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_landscape","layout",vmaxAdView.getContext().getPackageName()) , null);
            }else{
                Log.i("vmax","Load 480x320 icon popup Ad");
                isLandscape480 = true;
                landscapeAdLayout=(RelativeLayout)layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_480_landscape","layout",vmaxAdView.getContext().getPackageName()) , null);
            }
            // Both layouts are populated at once so either can be shown later without binding
            // again.
            populateAdView(adlayout, landscapeAdLayout);
        }catch (Exception e){
            // Any failure, including a missing layout resource or a failed cast, cancels rendering
            // and reports the exception message.
            if(nativeAd!=null)
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            if(nativeViewListener != null)
                nativeViewListener.onAttachFailed(e.getMessage());
        }

    }

    /**
     * Re-shows an open popup in the layout for the new configuration orientation. Nothing happens
     * if the popup is not showing.
     */
    public void onConfigurationChanged(){
        // Reads the new orientation from the view's resources, so the Activity must already have
        // applied the new configuration.
        Log.i("vmax","onConfigurationChanged icon");
        Log.i("vmax","onConfigurationChanged icon res config orien: "+vmaxAdView.getContext().getResources().getConfiguration().orientation);

        // Acts only while the popup is showing; a closed popup picks the right layout on its next
        // showPopUp.
        if(vmaxAdView != null && nativeAd !=null && mExpandView!= null && mExpandView.isShowing()){
            // Set before dismiss() so the dismiss listener sees it and skips onAdCollapsedVmax.
            isOrientationChange = true;
            mExpandView.dismiss();
            // Landscape path: setMediaLayout re-parents the media view into the landscape
            // container for the new orientation before the content view is swapped.
            if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                Log.i("vmax","onConfigurationChanged landscape");
                setMediaLayout();
                //set positioning of adchoice logo
                String adChoiceActionUrl = nativeAd.getAdChoiceUrl();
                // With an ad-choice action URL, the layout's "vmax_adchoice_action" image is shown
                // and the "vmax_adChoiceLayout" group is hidden, if that group exists.
                if(adChoiceActionUrl!=null && !TextUtils.isEmpty(adChoiceActionUrl)){
                    ImageView mAdChoiceIcon = (ImageView) landscapeAdLayout.findViewById(context.getResources().getIdentifier("vmax_adchoice_action", "id", context.getPackageName()));
                    mAdChoiceIcon.setVisibility(View.VISIBLE);
                    LinearLayout linearLayout = (LinearLayout)landscapeAdLayout.findViewById(context.getResources().getIdentifier("vmax_adChoiceLayout", "id", context.getPackageName()));
                    if(linearLayout!=null)
                        linearLayout.setVisibility(View.GONE);
                }
                // The content must be set before setBackKeyListnrToPopup, which attaches the key
                // listener to the current content view.
                mExpandView.setContentView(landscapeAdLayout);

                showPopupAtLocation();
                setBackKeyListnrToPopup();
            }else if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                // Portrait path mirrors the landscape one using adlayout.
                Log.i("vmax","onConfigurationChanged portrait");
                setMediaLayout();
                //set positioning of adchoice logo
                String adChoiceActionUrl = nativeAd.getAdChoiceUrl();
                if(adChoiceActionUrl!=null && !TextUtils.isEmpty(adChoiceActionUrl)){
                    ImageView mAdChoiceIcon = (ImageView) adlayout.findViewById(context.getResources().getIdentifier("vmax_adchoice_action", "id", context.getPackageName()));
                    mAdChoiceIcon.setVisibility(View.VISIBLE);
                    LinearLayout linearLayout = (LinearLayout)adlayout.findViewById(context.getResources().getIdentifier("vmax_adChoiceLayout", "id", context.getPackageName()));
                    if(linearLayout!=null)
                        linearLayout.setVisibility(View.GONE);
                }
                mExpandView.setContentView(adlayout);

                showPopupAtLocation();
                setBackKeyListnrToPopup();
            }
        }
    }

    /**
     * Forces the landscape layout without reading the configuration, for callers that know the new
     * orientation. Like onConfigurationChanged, it does nothing while the popup is closed, and it
     * does not touch the ad-choice views.
     */
    public void onOrientationChangedToLandscape(){
        Log.i("vmax","onOrientationChangedToLandscape icon");
        if(vmaxAdView != null && nativeAd !=null && mExpandView!= null && mExpandView.isShowing()){
            isOrientationChange = true;
            mExpandView.dismiss();
            Log.i("vmax","onOrientationChangedToLandscape Popup");
            setMediaLayoutLandscape();
            mExpandView.setContentView(landscapeAdLayout);
            showPopupAtLocation();
            setBackKeyListnrToPopup();
        }
    }

    /**
     * Portrait counterpart of onOrientationChangedToLandscape, using setMediaLayoutPortrait and
     * adlayout.
     */
    public void onOrientationChangedToPortrait(){
        Log.i("vmax","onOrientationChangedToPortrait icon");
        if(vmaxAdView != null && nativeAd !=null && mExpandView!= null && mExpandView.isShowing()){
            isOrientationChange = true;
            mExpandView.dismiss();
            Log.i("vmax","onOrientationChangedToPortrait Popup");
            setMediaLayoutPortrait();
            mExpandView.setContentView(adlayout);
            showPopupAtLocation();
            setBackKeyListnrToPopup();
        }
    }

    /**
     * Any dismiss here reaches the listener set in the constructor. Unless isOrientationChange was
     * set first, it reports onAdCollapsedVmax and pauses a video for partner "Vmax".
     */
    public void dismissExpandView(){
        Log.i("vmax","native icon ad dismissExpandView");
        if(mExpandView!=null){
            mExpandView.dismiss();
        }
    }

    /**
     * Makes the popup and its current content view focusable in touch mode, so the content view
     * receives key events. It must be called again after every setContentView, because the
     * listener belongs to the old content view.
     */
    private void setBackKeyListnrToPopup(){
        Log.i("vmax","native icon ad setBackKeyListnrToPopup");
        if(mExpandView!=null){
            mExpandView.setFocusable(true);
            mExpandView.getContentView().setFocusableInTouchMode(true);
            mExpandView.getContentView().setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the back key's ACTION_DOWN dismisses and is consumed. Its matching
                    // ACTION_UP and all other keys fall through and return false.
                    if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_DOWN == event.getAction())
                    {
                        dismissExpandView();
                        return true;
                    }
                    // Reached for every key event that is not a back-key press.
                    Log.i("vmax","dismiss");
                    return false;
                }
            });
        }
    }

    /**
     * Popup show path when neither VmaxAdView flag is set, triggered by tapping the tappable image
     * or by a minimised video. It reports expansion to the host before showing.
     */
    private void showNativeIconAd(){
        if(nativeAd!=null && !VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent){
            if(vmaxAdView!= null)
                vmaxAdView.onAdExpandVmax();
            Log.d("vmax","calling showPopup");
            showPopUp();
            Log.d("vmax","isClickRegistered+++"+isClickRegistered);
            // Clicks are registered only on the first show. Later shows reuse that registration
            // even if the orientation has changed since.
            if(!isClickRegistered){
                isClickRegistered = true;
                registerClick();
            }
        }
    }

    /**
     * Same show sequence as showNativeIconAd, but only when VmaxAdView.isUnityPresent is set. No
     * tappable image exists in this path, so the host calls it directly.
     */
    public void showUnityNativeIconAd(){
        if(nativeAd!=null && VmaxAdView.isUnityPresent){
            if(vmaxAdView!= null)
                vmaxAdView.onAdExpandVmax();
            showPopUp();
            if(!isClickRegistered){
                isClickRegistered = true;
                registerClick();
            }
        }
    }

    /**
     * Same show sequence, gated on VmaxAdView.isCocos2dPresent.
     */
    public void showCocos2dNativeIconAd(){
        if(nativeAd!=null && VmaxAdView.isCocos2dPresent){
            if(vmaxAdView!= null)
                vmaxAdView.onAdExpandVmax();
            showPopUp();
            if(!isClickRegistered){
                isClickRegistered = true;
                registerClick();
            }
        }
    }

    /**
     * Flagged entry point; a no-op unless VmaxAdView.isUnityPresent is set.
     */
    public void setUnityNativeAd(){
        if(VmaxAdView.isUnityPresent){
            setCustomNativeAd();
        }
    }

    /**
     * Counterpart of setNativeAd plus attachNativeAd for the flagged paths. It creates no
     * container and no container size, so populateAdView reports success with null and skips the
     * tappable image. The same two ad types are rejected after 1000 ms.
     */
    private void setCustomNativeAd(){
        if(nativeAd.getNativeAdType()!=null && nativeAd.getNativeAdType().equalsIgnoreCase("EXPRESS_AD")){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(nativeAd!=null)
                        nativeAd.cancelRenderingNativeAd(vmaxAdView);
                    if(nativeViewListener != null)
                        nativeViewListener.onAttachFailed("Cannot Render Admob Native Express Ads in Vmax Icon format");
                }
            }, 1000);}
        else if(nativeAd.getNativeAdType()!=null && nativeAd.getNativeAdType().equalsIgnoreCase("Inmobi Carousel")){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(nativeAd!=null)
                        nativeAd.cancelRenderingNativeAd(vmaxAdView);
                    if(nativeViewListener != null)
                        nativeViewListener.onAttachFailed("Cannot Render Inmobi carousel Ads in Vmax Icon format");
                }
            }, 1000);
        }else
        {
            // Background choice here uses unityiconStyleName: null gives new ColorDrawable(),
            // whose color is 0 and so transparent, while a non-empty name loads that style. An
            // empty string keeps whatever background setIconStyleName already applied.
            if(mExpandView!= null){
                if(unityiconStyleName == null){
                    mExpandView.setBackgroundDrawable(new ColorDrawable());
                }
                else if(unityiconStyleName!=null&&!unityiconStyleName.equals("")){
                    Log.i("vmax","Set custom Unity icon style");
                    mExpandView.setBackgroundDrawable(vmaxAdView.getContext().obtainStyledAttributes(vmaxAdView.getContext().getResources().getIdentifier(unityiconStyleName,"style",vmaxAdView.getContext().getPackageName()), new int[]{android.R.attr.windowBackground}).getDrawable(0));
                }
            }
            // From here to populateAdView the steps match attachNativeAd: element check, popup
            // icon, large image, media views, text and ad-choice.
            try{
                if(elementName.equals("imageIcon") && nativeAd.getIcon()!=null && nativeAd.getIcon().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getIcon().getUrl())){
                    mIcon_val[0] = nativeAd.getIcon().getUrl();
                    mIcon_val[1] = 48;
                    mIcon_val[2] = 48;
                    setPopupViewImageIcon();
                }else if(elementName.equals("imageMain") && nativeAd.getImageMain()!=null && nativeAd.getImageMain().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())){
                    mIcon_val[0] = nativeAd.getImageMain().getUrl();
                    mIcon_val[1] = 320;
                    mIcon_val[2] = 200;
                    setPopupViewImageIcon();
                }else if(elementName.equals("imageMedium") && nativeAd.getImageMedium()!=null && nativeAd.getImageMedium().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())){
                    mIcon_val[0] = nativeAd.getImageMedium().getUrl();
                    mIcon_val[1] = 320;
                    mIcon_val[2] = 200;
                    setPopupViewImageIcon();
                }else if(elementName.equals("imageBanner") && nativeAd.getImageBanner()!=null && nativeAd.getImageBanner().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageBanner().getUrl())){
                    mIcon_val[0] = nativeAd.getImageBanner().getUrl();
                    mIcon_val[1] = 320;
                    mIcon_val[2] = 200;
                    setPopupViewImageIcon();
                }else if(elementName.equals("imageTile") && nativeAd.getImageTile()!=null && nativeAd.getImageTile().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageTile().getUrl())){
                    mIcon_val[0] = nativeAd.getImageTile().getUrl();
                    mIcon_val[1] = 320;
                    mIcon_val[2] = 200;
                    setPopupViewImageIcon();
                }else{
                    if(nativeAd!=null)
                        nativeAd.cancelRenderingNativeAd(vmaxAdView);
                    if(nativeViewListener != null)
                        nativeViewListener.onAttachFailed("Cannot display "+elementName+" ,Insufficient native elements.");
                    return;
                }


                if(nativeAd.getImageMain()!=null && nativeAd.getImageMain().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMain().getUrl())){
                    mLargeImg_val[0] = nativeAd.getImageMain().getUrl();
                    mLargeImg_val[1] = 320;
                    mLargeImg_val[2] = 200;
                }

                if(fbMediaClassFound){
                    // update media Ad ///
                    try{
                        fbMediaViewAd = nativeAd.getMediaView();
                        fbMediaViewAd_landscape = nativeAd.getMediaView();
                    }catch (Exception e){
                        fbMediaViewAd = null;
                        fbMediaViewAd_landscape = null;
                    }

                }else{
                    fbMediaViewAd = null;
                    fbMediaViewAd_landscape = null;
                }

                // Partner "Vmax" media views get the same maximise and minimise listeners as in
                // attachNativeAd. Because the minimise handler checks the flags, it reopens
                // through showUnityNativeIconAd or showCocos2dNativeIconAd here.
                if(nativeAdPartner != null && nativeAdPartner.equals("Vmax") && nativeAd.getMediaView()!=null){

                    vmaxNativeMediaView = (VmaxNativeMediaView)nativeAd.getMediaView();
                    vmaxNativeMediaView_Landscape = (VmaxNativeMediaView)nativeAd.getMediaView();
                    vmaxNativeMediaView.setVmaxNativeVideoViewListener(new VmaxNativeMediaView.VmaxNativeVideoViewListener() {
                        @Override
                        public void onVideoMaximised() {
                            dismissExpandView();
                            vmaxNativeMediaView.handleResumeVideo();
                        }

                        @Override
                        public void onVideoMinimized() {
                            Log.i("vmax","onVideoMinimized");
                            if(VmaxAdView.isUnityPresent){
                                showUnityNativeIconAd();
                            }else if(VmaxAdView.isCocos2dPresent){
                                showCocos2dNativeIconAd();
                            }else{
                                showNativeIconAd();
                            }
                        }
                        @Override
                        public void didVideoInteracted() {
                            Log.i("vmax","didVideoInteracted");
                        }
                    });
                    vmaxNativeMediaView_Landscape.setVmaxNativeVideoViewListener(new VmaxNativeMediaView.VmaxNativeVideoViewListener() {
                        @Override
                        public void onVideoMaximised() {
                            dismissExpandView();
                            vmaxNativeMediaView_Landscape.handleResumeVideo();
                        }

                        @Override
                        public void onVideoMinimized() {
                            Log.i("vmax","onVideoMinimized");
                            if(VmaxAdView.isUnityPresent){
                                showUnityNativeIconAd();
                            }else if(VmaxAdView.isCocos2dPresent){
                                showCocos2dNativeIconAd();
                            }else{
                                showNativeIconAd();
                            }
                        }

                        @Override
                        public void didVideoInteracted() {
                            Log.i("vmax","didVideoInteracted");
                        }
                    });

                }

                // The medium image fills the large slot only when no partner media view was
                // obtained and no main image exists.
                if(fbMediaViewAd != null && fbMediaViewAd_landscape != null){
                    Log.i("vmax","get fb media image");
                }else if(mLargeImg_val[0] == null && nativeAd.getImageMedium()!=null && nativeAd.getImageMedium().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageMedium().getUrl())){
                    Log.i("vmax","get other image");
                    mLargeImg_val[0] = nativeAd.getImageMedium().getUrl();
                    mLargeImg_val[1] = 320;
                    mLargeImg_val[2] = 200;
                }
                title = nativeAd.getTitle();
                cta = nativeAd.getCtaText();
                if(nativeAd.getImageAdChoice()!=null && nativeAd.getImageAdChoice().getUrl()!=null && !TextUtils.isEmpty(nativeAd.getImageAdChoice().getUrl())){
                    mAdchoiceValue[0] = nativeAd.getImageAdChoice().getUrl();
                    mAdchoiceValue[1] = 15;
                    mAdchoiceValue[2] = 15;
                }
                description = nativeAd.getDesc();
                LayoutInflater layoutInflater = (LayoutInflater)vmaxAdView.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                if(device_width <= 480 && device_height <= 480){
                    isPortrait480 = false;
                    Log.i("vmax","Load 240x320 icon popup Ad");
                    adlayout=(RelativeLayout)layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon","layout",vmaxAdView.getContext().getPackageName()) , null);
                }else{
                    isPortrait480 = true;
                    Log.i("vmax","Load 320x480 icon popup Ad");
                    adlayout=(RelativeLayout)layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_480","layout",vmaxAdView.getContext().getPackageName()) , null);
                }
                // The landscape test here is l_device_width >= 480 and l_device_height <= 800. For
                // example, 1080x1920 gives l_device_width 1920 and l_device_height 1080, so the
                // height test fails and "vmax_icon_480_landscape" is used. For 720x1280,
                // l_device_height is 720, so the compact layout is used.
                if(l_device_width >= 480 && l_device_height <= 800){
                    Log.i("vmax","Load 320x240 icon popup Ad");
                    isLandscape480 = false;
                    landscapeAdLayout=(RelativeLayout)layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_landscape","layout",vmaxAdView.getContext().getPackageName()) , null);
                }else{
                    Log.i("vmax","Load 480x320 icon popup Ad");
                    isLandscape480 = true;
                    landscapeAdLayout=(RelativeLayout)layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_480_landscape","layout",vmaxAdView.getContext().getPackageName()) , null);
                }
                // Failures inside populateAdView are handled there; exceptions before it land in
                // the catch below.
                populateAdView(adlayout, landscapeAdLayout);
            }catch (Exception e){
                if(nativeAd!=null)
                    nativeAd.cancelRenderingNativeAd(vmaxAdView);
                if(nativeViewListener != null)
                    nativeViewListener.onAttachFailed(e.getMessage());
            }


        }

    }

    /**
     * Flagged entry point; a no-op unless VmaxAdView.isCocos2dPresent is set.
     */
    public void setCocos2dNativeAd(){
        if(VmaxAdView.isCocos2dPresent){
            setCustomNativeAd();
        }
    }

    /**
     * Picks the layout for the current configuration orientation and schedules the show.
     * Exceptions are only printed, so the listener hears nothing if showing fails here.
     */
    private void showPopUp(){
        try{

            Log.i("vmax","Inside showPopUp");
            if(mExpandView!= null){
                // In landscape, landscapeAdLayout becomes the content. With an undefined
                // orientation, neither branch runs and the previous content is shown.
                if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    // Media is moved into place only when the popup is not already showing, so a
                    // repeated show call does not re-parent a playing media view.
                    if(!mExpandView.isShowing()){
                        setMediaLayout();
                    }
                    mExpandView.setContentView(landscapeAdLayout);
                }else if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    if(!mExpandView.isShowing()){
                        setMediaLayout();
                    }
                    mExpandView.setContentView(adlayout);
                }
                // Showing happens after the content and media are set, and the back-key listener
                // is attached after that.
                showPopupAtLocation();
                setBackKeyListnrToPopup();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the popup only while the host Activity is neither finishing nor, on API 17 and above,
     * destroyed. The actual show runs 100 ms later on a new Handler, centered over vmaxAdView.
     */
    private void showPopupAtLocation(){

        try{
            // The same context unwrapping as the constructor; a non-Activity base makes the cast
            // throw, which is logged by the outer catch.
            Context activityContext = context instanceof MutableContextWrapper ? ((MutableContextWrapper)vmaxAdView.getContext()).getBaseContext() : vmaxAdView.getContext();
            WeakReference<Activity> adParentActivityWeakRef = new WeakReference<Activity>((Activity)activityContext);
            boolean isTargetActivityFinished = false;
            // Activity.isDestroyed() exists only from API 17, so on older devices only
            // isFinishing() is checked.
            if(Build.VERSION.SDK_INT >= 17) {
                isTargetActivityFinished = adParentActivityWeakRef.get().isDestroyed();
            }
            Log.i("vmax","WeakReference Activity isTargetActivityFinished: "+isTargetActivityFinished);
            // When this check fails, nothing is shown and nothing is reported to the listener.
            if(adParentActivityWeakRef.get()!=null && !adParentActivityWeakRef.get().isFinishing() && !isTargetActivityFinished){
                Log.i("vmax","WeakReference Activity.");
                // The Handler binds to the calling thread's Looper, so this method must run on a
                // thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // showAtLocation needs vmaxAdView to be attached to a window. Failures
                            // such as a token error are only logged.
                            mExpandView.showAtLocation(vmaxAdView, Gravity.CENTER, 0, 0);
                        }catch (Exception e){
                            Log.i("vmax","WeakReference icon Popup showAtLocation ."+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }else{
                Log.i("vmax","Cannot show icon PopUp on finish of Activity.");
            }
        }catch (Exception e){
            Log.i("vmax","WeakReference icon: "+e.getMessage());
        }
    }

    /**
     * Binds both inflated layouts: it finds views by resource name, sets text, wires the close and
     * ad-choice taps, queues every image, and runs one ImageLoader. Its result is reported to the
     * listener. Lookups assume each named view exists in both layouts; a missing one throws and
     * ends in cancel plus onAttachFailed.
     */
    private void populateAdView(RelativeLayout nativeView,RelativeLayout landscapeNative){
        try{
            this.nativeView=nativeView;
            this.landscapeNativeView=landscapeNative;

            // For partner "admob", both layout roots are tagged "Icon". Nothing in this class
            // reads the tag.
            if(nativeAdPartner != null && nativeAdPartner.equals("admob")){
                this.nativeView.setTag("Icon");
                landscapeNativeView.setTag("Icon");
            }


            // ADS VIEW //
            TextView vmax_title=(TextView)nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_title", "id", vmaxAdView.getContext().getPackageName()));
            // Popup views are stored in fields because setMediaLayout, the orientation methods and
            // registerClick use them after this method returns.
            vmax_icon=(ImageView)nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon", "id", vmaxAdView.getContext().getPackageName()));
            vmax_cta=(Button)nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_cta", "id", vmaxAdView.getContext().getPackageName()));
            vmax_image=(ImageView)nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_image", "id", vmaxAdView.getContext().getPackageName()));
            vmax_adchoice=(ImageView)nativeView.findViewById(context.getResources().getIdentifier("vmax_adchoice", "id", context.getPackageName()));
            // Ad-choice taps open the ad's choice URL with ACTION_VIEW through the stored context.
            // The URL is read at tap time, not at bind time.
            vmax_adchoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String adChoiceActionUrl = nativeAd.getAdChoiceUrl();
                    Uri uri = Uri.parse(adChoiceActionUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            // Either close button dismisses the popup, which reports a collapse through the
            // dismiss listener.
            vmax_close = (ImageView)nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_close_iconAd", "id", vmaxAdView.getContext().getPackageName()));
            vmax_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissExpandView();
                }
            });
            // "fb_media_view" is the container used for any partner's media view, not only partner
            // "facebook".
            fbMediaLayout = (RelativeLayout)nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("fb_media_view", "id", vmaxAdView.getContext().getPackageName()));
            vmax_desc = (TextView)nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_desc", "id", vmaxAdView.getContext().getPackageName()));
            // Landscape lookups repeat the same resource names inside landscapeNative, so the two
            // layouts must share view ids.
            titleTextView_Landscape =(TextView)landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_title", "id", vmaxAdView.getContext().getPackageName()));
            vmax_icon_landscape =(ImageView)landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon", "id", vmaxAdView.getContext().getPackageName()));
            vmax_cta_landscape =(Button)landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_cta", "id", vmaxAdView.getContext().getPackageName()));
            vmax_image_landscape =(ImageView)landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_image", "id", vmaxAdView.getContext().getPackageName()));
            ImageView vmax_close_landscape  =(ImageView)landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_close_iconAd", "id", vmaxAdView.getContext().getPackageName()));
            vmax_close_landscape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissExpandView();
                }
            });
            vmax_adchoice_landscape = (ImageView)landscapeNative.findViewById(context.getResources().getIdentifier("vmax_adchoice", "id", context.getPackageName()));
            vmax_adchoice_landscape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String adChoiceActionUrl = nativeAd.getAdChoiceUrl();
                    Uri uri = Uri.parse(adChoiceActionUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            fbMediaLayout_landscape = (RelativeLayout)landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("fb_media_view", "id", vmaxAdView.getContext().getPackageName()));
            vmax_desc_landscape = (TextView)landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_desc", "id", vmaxAdView.getContext().getPackageName()));


            // TITLE ,CTA & description //
            vmax_title.setText(title);
            // Text is set on both layouts up front, so an orientation swap needs no rebinding.
            vmax_cta.setText(cta);
            vmax_desc.setText(description);

            // TITLE ,CTA & description (landscape) //
            titleTextView_Landscape.setText(title);
            vmax_cta_landscape.setText(cta);
            vmax_desc_landscape.setText(description);

            // Both callers return early unless this slot was filled, so in practice this block
            // always runs when populateAdView is reached from them.
            if(mIcon_val[0]!=null){
                //set icon view to add in the container view
                if(!VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent){ // If neither Unity nor Cocos2d is present
                    // The tappable image exists only when neither VmaxAdView flag is set. Its
                    // download is queued first, and tapping it opens the popup.
                    vmax_iconAd = new ImageView (context);
                    addImgDownloadUrl( (String) mIcon_val[0],vmax_iconAd,(Integer) mIcon_val[1],(Integer) mIcon_val[2]);
                    // containerlayoutParams comes from setNativeAd, which is the only path that
                    // reaches this branch.
                    vmax_iconAd.setLayoutParams(containerlayoutParams);
                    vmax_iconAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("vmax","On click on icon");
                            showNativeIconAd();
                        }
                    });
                }
                // Both popup icons use the same URL and size; a missing view in one layout simply
                // skips that layout.
                if(vmax_icon!=null && mIcon_val_popup[0]!=null){
                    addImgDownloadUrl( (String) mIcon_val_popup[0],vmax_icon,(Integer) mIcon_val_popup[1],(Integer) mIcon_val_popup[2]);
                }
                if(vmax_icon_landscape!=null && mIcon_val_popup[0]!=null){
                    addImgDownloadUrl( (String) mIcon_val_popup[0],vmax_icon_landscape,(Integer) mIcon_val_popup[1],(Integer) mIcon_val_popup[2]);
                }
                // Partner "facebook" gets the ad-choice image. Any other non-null partner except
                // "admob" instead gets a resized close button, and "admob" gets neither.
                if(nativeAdPartner != null && nativeAdPartner.equals("facebook")){
                    if(vmax_adchoice!=null && mAdchoiceValue[0]!=null){
                        addImgDownloadUrl((String)mAdchoiceValue[0],vmax_adchoice,(Integer)mAdchoiceValue[1],(Integer)mAdchoiceValue[2]);
                        vmax_adchoice.setVisibility(View.VISIBLE);
                    }
                }else if(nativeAdPartner != null && !nativeAdPartner.equals("admob")){
                    // The close button becomes 30x30 dp with a right margin of 194 dp in the
                    // compact portrait layout, or 275 dp in the larger one. The change is applied
                    // later through post on the view's queue.
                    if(!isPortrait480){
                        vmax_close.post(new Runnable() {
                            @Override
                            public void run() {
                                // LinearLayout.LayoutParams replace the button's params, so the
                                // button's parent in these layouts is expected to be a
                                // LinearLayout.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(30),Utility.convertDpToPixel(30));
                                layoutParams.rightMargin = Utility.convertDpToPixel(194);
                                vmax_close.setLayoutParams(layoutParams);
                            }
                        });
                    }else{
                        vmax_close.post(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(30),Utility.convertDpToPixel(30));
                                layoutParams.rightMargin = Utility.convertDpToPixel(275);
                                vmax_close.setLayoutParams(layoutParams);
                            }
                        });
                    }
                }


                // Landscape rules mirror the portrait ones, except that non-"facebook",
                // non-"admob" partners resize the title rather than the close button.
                if(nativeAdPartner != null && nativeAdPartner.equals("facebook")){
                    if(vmax_adchoice_landscape!=null && mAdchoiceValue[0]!=null){
                        addImgDownloadUrl((String)mAdchoiceValue[0],vmax_adchoice_landscape,(Integer)mAdchoiceValue[1],(Integer)mAdchoiceValue[2]);
                        vmax_adchoice_landscape.setVisibility(View.VISIBLE);
                    }
                }else if(nativeAdPartner != null && !nativeAdPartner.equals("admob")){

                    // The landscape title becomes 275x30 dp in the compact layout or 435x30 dp in
                    // the larger one.
                    if(!isLandscape480){
                        titleTextView_Landscape.post(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(275),Utility.convertDpToPixel(30));
                                titleTextView_Landscape.setLayoutParams(layoutParams);

                            }
                        });
                    }else{
                        titleTextView_Landscape.post(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(435),Utility.convertDpToPixel(30));
                                titleTextView_Landscape.setLayoutParams(layoutParams);
                            }
                        });
                    }
                }
                // The large image is queued for both layouts here, even though setMediaLayout may
                // later hide these views in favour of a media view.
                if(vmax_image!=null && mLargeImg_val[0]!=null){
                    addImgDownloadUrl((String)mLargeImg_val[0],vmax_image,(Integer)mLargeImg_val[1],(Integer)mLargeImg_val[2]);
                }
                if(vmax_image_landscape!=null && mLargeImg_val[0]!=null){
                    addImgDownloadUrl((String)mLargeImg_val[0],vmax_image_landscape,(Integer)mLargeImg_val[1],(Integer)mLargeImg_val[2]);
                }
                // Host path: the tappable image is added to the container before any download
                // completes. The listener hears success only after every queued image finishes.
                if(containerView!= null && !VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent){
                    containerView.addView(vmax_iconAd,containerlayoutParams);
                    // Example: if no image was queued, the set is null and "Insufficient elements
                    // for Native Ad" is reported without a loader. In this branch the tappable
                    // image's own download is always queued, so the set is non-empty.
                    if(nativeImageDownloads!=null && nativeImageDownloads.size()!=0){
                        ImageLoader imageLoader = new ImageLoader(nativeImageDownloads);
                        // On success, the host view is flagged with isVMAXICON and shown, then the
                        // container is passed to the listener. Without a listener, neither step
                        // happens.
                        imageLoader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                            @Override
                            public void onTaskDone() {
                                if(nativeViewListener != null){
                                    if(vmaxAdView!=null){
                                        vmaxAdView.isVMAXICON = true;
                                        vmaxAdView.showAd();
                                    }
                                    nativeViewListener.onAttachSuccess(containerView);
                                }
                            }

                            @Override
                            public void onTaskError() {
                                if(nativeViewListener != null)
                                    nativeViewListener.onAttachFailed("Native ad rendition error");
                            }
                        });
                        imageLoader.execute();}
                    else{
                        if(nativeViewListener != null)
                            nativeViewListener.onAttachFailed("Insufficient elements for Native Ad");
                    }
                }else{
                    // Flagged path: no container exists, so the same loader runs and success is
                    // reported with null.
                    if(nativeImageDownloads!=null && nativeImageDownloads.size()!=0){
                        ImageLoader imageLoader = new ImageLoader(nativeImageDownloads);
                        imageLoader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                            @Override
                            public void onTaskDone() {
                                if(nativeViewListener != null){
                                    if(vmaxAdView!=null){
                                        vmaxAdView.isVMAXICON = true;
                                        vmaxAdView.showAd();
                                    }
                                    // The listener receives null because the flagged paths never
                                    // create a container; callers must not rely on a view here.
                                    nativeViewListener.onAttachSuccess(null);}
                            }

                            @Override
                            public void onTaskError() {
                                if(nativeViewListener != null)
                                    nativeViewListener.onAttachFailed("Native ad rendition error");
                            }
                        });
                        imageLoader.execute();}

                    else{
                        if(nativeViewListener != null)
                            nativeViewListener.onAttachFailed("Insufficient elements for Native Ad");
                    }
                }

            }
        }catch(Exception e){
            e.printStackTrace();
            if(nativeAd!=null)
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            if(nativeViewListener != null)
                nativeViewListener.onAttachFailed(e.getMessage());
        }
    }

    /**
     * Arranges the media area for the current configuration orientation and is called before each
     * show. CONTENT_AD ads show the description and hide every media and image view in both
     * layouts. Other ads hide the description and show either a partner media view or the large
     * image.
     */
    private void setMediaLayout(){
        Log.i("vmax","setMediaLayout");
        try{
            // The CONTENT_AD test uses equals, so it is case-sensitive, unlike the
            // equalsIgnoreCase checks used for the rejected ad types.
            if(nativeAd.getNativeAdType()!=null&&nativeAd.getNativeAdType().equals("CONTENT_AD")){
                vmax_desc.setVisibility(View.VISIBLE);
                vmax_desc_landscape.setVisibility(View.VISIBLE);
                fbMediaLayout.setVisibility(View.GONE);
                fbMediaLayout_landscape.setVisibility(View.GONE);
                vmax_image.setVisibility(View.GONE);
                vmax_image_landscape.setVisibility(View.GONE);
            }
            else{
                // The description is hidden in both layouts for every non-CONTENT_AD ad, whichever
                // media is then chosen.
                vmax_desc.setVisibility(View.GONE);
                vmax_desc_landscape.setVisibility(View.GONE);
                // The partner "facebook" branch needs both media fields and both containers. A
                // missing container or media view falls through to the plain image branch.
                if(nativeAdPartner != null && nativeAdPartner.equals("facebook") && fbMediaViewAd!= null && fbMediaLayout != null && fbMediaLayout_landscape != null && fbMediaViewAd_landscape != null){
                    try{
                        if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            // A View can have only one parent and addView throws
                            // IllegalStateException otherwise, so the media view is detached from
                            // wherever it was before being added here.
                            View mediaview = (View) fbMediaViewAd;
                            if(mediaview.getParent() != null){
                                ((ViewGroup) mediaview.getParent()).removeView(mediaview);
                            }
                            fbMediaLayout.removeAllViews();
                            fbMediaLayout.addView((RelativeLayout)fbMediaViewAd);
                            // setAutoplay(boolean) is looked up on the class loaded in the
                            // constructor and invoked with true. getDeclaredMethod finds only
                            // methods declared on that class itself.
                            Class[] params = new Class[1];
                            params[0] = boolean.class;//Autoplay
                            Method method = fbMediaViewClass.getDeclaredMethod("setAutoplay", params);
                            method.invoke(fbMediaViewAd, true);
                            fbMediaLayout.setVisibility(View.VISIBLE);
                        }else if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            View mediaviewlandscape = (View) fbMediaViewAd_landscape;
                            if(mediaviewlandscape.getParent() != null){
                                ((ViewGroup)mediaviewlandscape.getParent()).removeView(mediaviewlandscape);
                            }
                            fbMediaLayout_landscape.removeAllViews();
                            fbMediaLayout_landscape.addView((RelativeLayout)fbMediaViewAd_landscape);
                            Class[] params = new Class[1];
                            params[0] = boolean.class;//Autoplay
                            Method method = fbMediaViewClass.getDeclaredMethod("setAutoplay", params);
                            method.invoke(fbMediaViewAd_landscape, true);
                            fbMediaLayout_landscape.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else if(nativeAdPartner != null && nativeAdPartner.equals("Vmax") && vmaxNativeMediaView != null && fbMediaLayout != null && fbMediaLayout_landscape != null && vmaxNativeMediaView_Landscape != null){
                    try{
                        // Partner "Vmax" media is detached, resumed and given focus in the
                        // container for the current orientation. This is the counterpart of the
                        // pause in the dismiss listener.
                        if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            Log.i("vmax","add vmax media view to portrait layout");
                            if(vmaxNativeMediaView.getParent() != null){
                                ((ViewGroup) vmaxNativeMediaView.getParent()).removeView(vmaxNativeMediaView);
                            }
                            vmaxNativeMediaView.handleResumeVideo();
                            fbMediaLayout.removeAllViews();
                            fbMediaLayout.addView(vmaxNativeMediaView);
                            vmaxNativeMediaView.requestFocus();
                            fbMediaLayout.setVisibility(View.VISIBLE);
                        }else if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            Log.i("vmax","add vmax media view to landscape layout");
                            if(vmaxNativeMediaView_Landscape.getParent() != null){
                                ((ViewGroup)vmaxNativeMediaView_Landscape.getParent()).removeView(vmaxNativeMediaView_Landscape);
                            }
                            vmaxNativeMediaView_Landscape.handleResumeVideo();
                            fbMediaLayout_landscape.removeAllViews();
                            fbMediaLayout_landscape.addView(vmaxNativeMediaView_Landscape);
                            vmaxNativeMediaView_Landscape.requestFocus();
                            fbMediaLayout_landscape.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        Log.i("vmax","Exception in popup: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
                else{
                    // Plain image branch: only visibility changes here, because populateAdView
                    // already queued the downloads for these views.
                    if(vmax_image!=null && mLargeImg_val[0]!=null){
                        vmax_image.setVisibility(View.VISIBLE);
                    }
                    if(vmax_image_landscape!=null && mLargeImg_val[0]!=null){
                        vmax_image_landscape.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            Log.i("vmax","Exception in popup: "+e.getMessage());
            e.printStackTrace();
        }
    }

    ///// landscape media layout setup /////
    private void setMediaLayoutLandscape(){
        // Same arrangement as setMediaLayout but always for landscape, without reading the
        // configuration. The partner "Vmax" branch needs only the landscape container and media
        // view. The image branch queues the large image again and makes it visible.
        try{
            if(nativeAd.getNativeAdType()!=null&&nativeAd.getNativeAdType().equals("CONTENT_AD")){
                vmax_desc.setVisibility(View.VISIBLE);
                vmax_desc_landscape.setVisibility(View.VISIBLE);
                fbMediaLayout.setVisibility(View.GONE);
                fbMediaLayout_landscape.setVisibility(View.GONE);
                vmax_image.setVisibility(View.GONE);
                vmax_image_landscape.setVisibility(View.GONE);
            }
            else{
                vmax_desc.setVisibility(View.GONE);
                vmax_desc_landscape.setVisibility(View.GONE);
                // Only the landscape media field is moved, although both media fields and both
                // containers must be non-null for this branch.
                if(nativeAdPartner != null && nativeAdPartner.equals("facebook") && fbMediaViewAd!= null && fbMediaLayout != null && fbMediaLayout_landscape != null && fbMediaViewAd_landscape != null){
                    try{
                        View mediaviewlandscape = (View) fbMediaViewAd_landscape;
                        if(mediaviewlandscape.getParent() != null){
                            ((ViewGroup)mediaviewlandscape.getParent()).removeView(mediaviewlandscape);
                        }
                        fbMediaLayout_landscape.removeAllViews();
                        fbMediaLayout_landscape.addView((RelativeLayout)fbMediaViewAd_landscape);
                        Class[] params = new Class[1];
                        params[0] = boolean.class;//Autoplay
                        Method method = fbMediaViewClass.getDeclaredMethod("setAutoplay", params);
                        method.invoke(fbMediaViewAd_landscape, true);
                        fbMediaLayout_landscape.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(nativeAdPartner != null && nativeAdPartner.equals("Vmax") && fbMediaLayout_landscape != null && vmaxNativeMediaView_Landscape != null){
                    // The landscape video is resumed before it is re-attached, mirroring
                    // setMediaLayout's landscape case.
                    try{
                        Log.i("vmax","add vmax media view to landscape layout");
                        if(vmaxNativeMediaView_Landscape.getParent() != null){
                            ((ViewGroup)vmaxNativeMediaView_Landscape.getParent()).removeView(vmaxNativeMediaView_Landscape);
                        }
                        vmaxNativeMediaView_Landscape.handleResumeVideo();
                        fbMediaLayout_landscape.removeAllViews();
                        fbMediaLayout_landscape.addView(vmaxNativeMediaView_Landscape);
                        vmaxNativeMediaView_Landscape.requestFocus();
                        fbMediaLayout_landscape.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    // These calls add new entries to nativeImageDownloads after the initial loader
                    // has already run; this method starts no loader itself.
                    if(vmax_image!=null && mLargeImg_val[0]!=null){
                        addImgDownloadUrl((String)mLargeImg_val[0],vmax_image,(Integer)mLargeImg_val[1],(Integer)mLargeImg_val[2]);
                        vmax_image.setVisibility(View.VISIBLE);
                    }
                    if(vmax_image_landscape!=null && mLargeImg_val[0]!=null){
                        addImgDownloadUrl((String)mLargeImg_val[0],vmax_image_landscape,(Integer)mLargeImg_val[1],(Integer)mLargeImg_val[2]);
                        vmax_image_landscape.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    ///// portrait media layout setup /////
    private void setMediaLayoutPortrait(){
        // Portrait counterpart of setMediaLayoutLandscape. It moves only the portrait media view,
        // and its partner "Vmax" branch needs only vmaxNativeMediaView and fbMediaLayout.
        try{
            if(nativeAd.getNativeAdType()!=null&&nativeAd.getNativeAdType().equals("CONTENT_AD")){
                vmax_desc.setVisibility(View.VISIBLE);
                vmax_desc_landscape.setVisibility(View.VISIBLE);
                fbMediaLayout.setVisibility(View.GONE);
                fbMediaLayout_landscape.setVisibility(View.GONE);
                vmax_image.setVisibility(View.GONE);
                vmax_image_landscape.setVisibility(View.GONE);
            }
            else{
                vmax_desc.setVisibility(View.GONE);
                vmax_desc_landscape.setVisibility(View.GONE);
                if(nativeAdPartner != null && nativeAdPartner.equals("facebook") && fbMediaViewAd!= null && fbMediaLayout != null && fbMediaLayout_landscape != null && fbMediaViewAd_landscape != null){
                    try{
                        View mediaview = (View) fbMediaViewAd;
                        if(mediaview.getParent() != null){
                            ((ViewGroup) mediaview.getParent()).removeView(mediaview);
                        }
                        fbMediaLayout.removeAllViews();
                        fbMediaLayout.addView((RelativeLayout)fbMediaViewAd);
                        Class[] params = new Class[1];
                        params[0] = boolean.class;//Autoplay
                        Method method = fbMediaViewClass.getDeclaredMethod("setAutoplay", params);
                        method.invoke(fbMediaViewAd, true);
                        fbMediaLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(nativeAdPartner != null && nativeAdPartner.equals("Vmax") && vmaxNativeMediaView!= null && fbMediaLayout != null ){
                    // The portrait video is resumed and focused after detaching it from any
                    // previous parent.
                    try{
                        Log.i("vmax","add vmax media view to portrait layout");
                        if(vmaxNativeMediaView.getParent() != null){
                            ((ViewGroup) vmaxNativeMediaView.getParent()).removeView(vmaxNativeMediaView);
                        }
                        vmaxNativeMediaView.handleResumeVideo();
                        fbMediaLayout.removeAllViews();
                        fbMediaLayout.addView(vmaxNativeMediaView);
                        vmaxNativeMediaView.requestFocus();
                        fbMediaLayout.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    if(vmax_image!=null && mLargeImg_val[0]!=null){
                        addImgDownloadUrl((String)mLargeImg_val[0],vmax_image,(Integer)mLargeImg_val[1],(Integer)mLargeImg_val[2]);
                        vmax_image.setVisibility(View.VISIBLE);
                    }
                    if(vmax_image_landscape!=null && mLargeImg_val[0]!=null){
                        addImgDownloadUrl((String)mLargeImg_val[0],vmax_image_landscape,(Integer)mLargeImg_val[1],(Integer)mLargeImg_val[2]);
                        vmax_image_landscape.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers the layout for the current orientation, plus both CTA buttons, with the ad for
     * clicks. It runs once per instance, so for partner "facebook" the orientation at first show
     * decides which layout is registered. Exceptions are only printed.
     */
    private void registerClick(){
        try {
            // For partner "facebook", an undefined orientation registers nothing.
            if(nativeAdPartner != null && nativeAdPartner.equals("facebook")){
                if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    // Both CTA buttons are added only if the portrait one exists, so a missing
                    // portrait CTA also drops the landscape one.
                    List<View> listOfView = new ArrayList<View>();
                    if (vmax_cta != null){
                        listOfView.add(vmax_cta);
                        listOfView.add(vmax_cta_landscape);
                    }
                    if(nativeAd!=null)
                        nativeAd.registerViewForInteraction(vmaxAdView, nativeView, nativeView,listOfView);
                }else if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    List<View> listOfView = new ArrayList<View>();
                    if (vmax_cta != null){
                        listOfView.add(vmax_cta);
                        listOfView.add(vmax_cta_landscape);
                    }

                    if(nativeAd!=null)
                        nativeAd.registerViewForInteraction(vmaxAdView, landscapeNativeView, landscapeNativeView,listOfView);
                }

            }else{
                //for other partners
                List<View> listOfView = new ArrayList<View>();
                // For other partners, the same CTA list is built, and the layout for the current
                // orientation is registered.
                if (vmax_cta != null){
                    listOfView.add(vmax_cta);
                    listOfView.add(vmax_cta_landscape);}

                // The layout root is passed in both view positions of registerViewForInteraction.
                if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    if(nativeAd!=null)
                        nativeAd.registerViewForInteraction(vmaxAdView, nativeView, nativeView,listOfView);
                }else if(vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    nativeAd.registerViewForInteraction(vmaxAdView, landscapeNativeView, landscapeNativeView,listOfView);
                }
                // Partner "admob" additionally registers the landscape layout with only its own
                // CTA. In portrait this means both layouts get registered; in landscape the
                // landscape layout is registered twice.
                if(nativeAdPartner != null && nativeAdPartner.equals("admob")){
                    List<View> listOfView_landscape = new ArrayList<View>();
                    if (vmax_cta_landscape != null){
                        listOfView_landscape.add(vmax_cta_landscape);
                    }
                    if(nativeAd!=null)
                        nativeAd.registerViewForInteraction(vmaxAdView, landscapeNativeView, landscapeNativeView,listOfView_landscape);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /////// add image urls to download  //////
    private void addImgDownloadUrl(String url, ImageView imageView, int imgWidth, int imageHeight){
        // The set is created lazily on the first image queued.
        if(nativeImageDownloads==null)
            nativeImageDownloads=new HashSet<NativeImageDownload>();

        // Each call adds a new NativeImageDownload; whether two calls for the same URL and view
        // collapse into one entry depends on that class's equals and hashCode.
        nativeImageDownloads.add(new NativeImageDownload(url, imageView,imgWidth, imageHeight));
    }
}
