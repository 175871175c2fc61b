/*
 * Connects Google Mobile Ads native formats to the VmaxCustomAd mediation interface. loadAd copies
 * targeting values from mediaInfo into an AdRequest.Builder and reads the ad unit id and ad type
 * from info. It then loads either a NativeExpressAdView (when the type is "Express" or absent) or
 * runs an AdLoader that accepts both app-install and content ads. Each loaded ad goes to the
 * native listener as a one-element array holding a JSONObject, and open, close and click events go
 * to the VmaxCustomAdListener. handleImpression reads the fields that loadAd and its callbacks
 * store (requestedAdType, loadedAdType, expressAdView, appInstallAd, contentAd, context), so it
 * only has something to bind once a load has succeeded.
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dorvero.android.ads.util.Utility;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayServicesNative extends VmaxCustomAd
{
	/**
	 * Keys looked up in the info map; when "adtype" is absent the request falls back to
	 * expressAdType.
	 */
	private String adUnitIdKey = "adunitid";
	private String adTypeKey = "adtype";
	private String expressAdType = "Express";
	/**
	 * These defaults are passed unchanged to AdSize unless mediaInfo supplies "adwidth" or
	 * "adheight".
	 */
	private int defaultAdWidth = -1;
	private int defaultAdHeight = 300;
	
	/**
	 * mediaInfo key for the VmaxCustomNativeAdListener; load results and load failures are
	 * reported only to that listener.
	 */
	private String nativeListenerKey = "nativeListener";

	private String adUnitId;
	/**
	 * loadedAdType is set by the AdLoader callbacks to "AppInstallAd" or "ContentAd", and
	 * requestedAdType comes from info; handleImpression branches on both.
	 */
	private String loadedAdType = "";
	private String requestedAdType = "";
	private int adWidth = defaultAdWidth;
	private int adHeight = defaultAdHeight;
	
	private VmaxCustomNativeAdListener nativeListener;
	/**
	 * The last loaded ad of each format is kept so handleImpression can bind it to views later;
	 * loadedAdType decides which of the two is used.
	 */
	private NativeAppInstallAd appInstallAd;
	private NativeContentAd contentAd;
	private NativeExpressAdView expressAdView;
	private boolean loggingEnabled=true;
	/**
	 * Stored by loadAd and used later in handleImpression to create ad views and to resolve layout
	 * and id resources by name.
	 */
	private Context context;

	@Override
	public void loadAd(final Context context, final VmaxCustomAdListener listener, Map<String, Object> mediaInfo, Map<String, Object> info)
	{
		try
		{
			if (loggingEnabled)
				Log.d("vmax", "Google AdMob Load Ad");

			// Assigned before any request is built because handleImpression depends on it even
			// when the load fails.
			this.context = context;			
			AdRequest.Builder builder = new AdRequest.Builder();
			// With a null mediaInfo no targeting is applied and nativeListener keeps its previous
			// value, which is null on first use, so failures then go unreported.
			if (mediaInfo != null)
			{				
				if (mediaInfo.containsKey(nativeListenerKey))
				{
					// A value of another type throws ClassCastException here, which the outer
					// catch handles.
					nativeListener = (VmaxCustomNativeAdListener) mediaInfo.get(nativeListenerKey);
				}
				
				if (mediaInfo.containsKey("birthday"))
				{
					if (loggingEnabled)
						Log.i("vmax", "setBirthday : " + (Date) mediaInfo.get("birthday"));
					builder.setBirthday((Date)mediaInfo.get("birthday"));
				}

				if (mediaInfo.containsKey("gender"))
				{
					if (loggingEnabled)
						Log.i("vmax", "Gender : " + mediaInfo.get("gender").toString());
					// Matching ignores case, so "Male" or "FEMALE" map to the fixed constants; any
					// other string, e.g. "other", becomes GENDER_UNKNOWN, while a null value
					// throws at toString and lands in the outer catch.
					if (mediaInfo.get("gender").toString().equalsIgnoreCase("male"))
						builder.setGender(AdRequest.GENDER_MALE);
					else if (mediaInfo.get("gender").toString().equalsIgnoreCase("female"))
						builder.setGender(AdRequest.GENDER_FEMALE);
					else
						builder.setGender(AdRequest.GENDER_UNKNOWN);
				}

				if (mediaInfo.containsKey("location"))
				{
					if (loggingEnabled)
						Log.i("vmax", "location : " + (Location) mediaInfo.get("location"));
					builder.setLocation((Location) mediaInfo.get("location"));
				}

				if (mediaInfo.containsKey("test"))
				{
					// Expects a String array of device ids; each one is added as a test device,
					// and a null array adds none.
					String[] deviceList = (String[]) mediaInfo.get("test");
					if (deviceList != null)
					{
						for (int i = 0; i < deviceList.length; i++)
						{
							if (loggingEnabled)
								Log.i("vmax", "test devices: " + deviceList[i]);
							builder.addTestDevice(deviceList[i]);
						}
					}
				}

				if (mediaInfo.containsKey("keyword"))
				{
					if (loggingEnabled)
						Log.i("vmax", "keyword : " + (String) mediaInfo.get("keyword"));
					builder.addKeyword((String) mediaInfo.get("keyword"));
				}

				if (mediaInfo.containsKey("adwidth"))
				{
					// The values are unboxed from Integer, so a null or non-Integer entry throws
					// and the load is reported as failed.
					adWidth = (Integer) mediaInfo.get("adwidth");
					if (loggingEnabled)
						Log.i("vmax", "Admob adwidth : " + adWidth);
				}
				
				if (mediaInfo.containsKey("adheight"))
				{
					adHeight = (Integer) mediaInfo.get("adheight");
					if (loggingEnabled)
						Log.i("vmax", "Admob adheight : " + adHeight);
				}							
			}

			// info must be non-null; without "adunitid" the failure is reported and the method
			// returns before any request is sent.
			if (info.containsKey(adUnitIdKey))
			{
				adUnitId = info.get(adUnitIdKey).toString();
			}
			else
			{
				if(nativeListener!=null)
					nativeListener.onAdFailed("AdUnit Id is missing!!");
				return;
			}
			
			if(info.containsKey(adTypeKey))
			{
				// Compared ignoring case below, so "express" also picks the express path and any
				// other value, e.g. "Native", picks the AdLoader path.
				requestedAdType = info.get(adTypeKey).toString();
			}
			else
			{
				requestedAdType = expressAdType;
			}
			
			Log.d("vmax","AdMob adUnitId: "+adUnitId);
			Log.d("vmax","AdMob adType: "+requestedAdType);
			if(requestedAdType.equalsIgnoreCase(expressAdType))
			{
				// The express view is sized from adWidth and adHeight, which are -1 by 300 when
				// mediaInfo gives no size.
				expressAdView = new NativeExpressAdView(context);
				expressAdView.setAdSize(new AdSize(adWidth,adHeight));
				expressAdView.setAdUnitId(adUnitId);
				// Maps AdMob events onto the mediation listener: closed to collapsed, opened to
				// expand, and leaving the app to a click followed by leave-application.
				expressAdView.setAdListener(new AdListener(){
					@Override
				    public void onAdClosed()
					{
						super.onAdClosed();
						if (listener != null)
							listener.onAdCollapsed();
				    }
					@Override
				    public void onAdOpened()
					{
						super.onAdOpened();
						if (listener != null)
							listener.onAdExpand();
				    }
					@Override
				    public void onAdLoaded() 
					{
						super.onAdLoaded();
						if (loggingEnabled)
							Log.d("vmax", "AdMob NativeExpressAdView onAdLoaded");
						
						// The loaded view itself goes into the result under "mediaView";
						// handleImpression later moves this same view into the caller's container.
						JSONObject adObj = new JSONObject();
						try {
							adObj.put("type", "EXPRESS_AD");
							adObj.put("mediaView", expressAdView);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Object[] ads = new Object[]{adObj};
						if(nativeListener!=null)
							nativeListener.onAdLoaded(ads);
					}
					@Override
					public void onAdLeftApplication()
					{
						super.onAdLeftApplication();
						if(listener!=null)
							listener.onAdClicked();
						if(listener!=null)
							listener.onLeaveApplication();
					}
					@Override
					public void onAdFailedToLoad(int code) 
					{
						// The numeric error code is only logged; the listener always receives the
						// same fixed message.
						super.onAdFailedToLoad(code);
						if (loggingEnabled)
							Log.d("vmax", "Admob onAdFailedToLoad: " + code);
						if(nativeListener!=null)
							nativeListener.onAdFailed("Ad Failed to Load!");
					}					
				});
				
				if (loggingEnabled)
					Log.d("vmax", "Google AdMob Load NativeExpressAdView");
				expressAdView.loadAd(builder.build());
				
			}
			else
			{
				if (loggingEnabled)
					Log.d("vmax", "Google AdMob Load Native Advanced");
						
				// Both formats are registered on one loader, so whichever format the server
				// returns decides which callback runs and which field is filled.
				AdLoader adLoader = new AdLoader.Builder(context, adUnitId).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					
					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
						// Set before the result is built so that a later handleImpression call
						// takes the app-install branch.
						loadedAdType ="AppInstallAd";
						appInstallAd = nativeAppInstallAd;
						if (loggingEnabled)
							Log.d("vmax", "App Install Ad Loaded!");
						JSONObject adObj = new JSONObject();
						try {
							List<NativeAd.Image> images= nativeAppInstallAd.getImages();
							adObj.put("type", "APP_INSTALL_AD");
							adObj.put("title", nativeAppInstallAd.getHeadline());
							adObj.put("desc",nativeAppInstallAd.getBody());
							adObj.put("ctaText", nativeAppInstallAd.getCallToAction());
							// The icon URI is added only when both the icon and its URI are
							// non-null; otherwise the key is absent.
							if ((nativeAppInstallAd.getIcon() != null)&& (nativeAppInstallAd.getIcon().getUri() != null))
								adObj.put("imageIcon", nativeAppInstallAd.getIcon().getUri().toString());
							if(images!=null)
							{
								// Only the first two images are used: index 0 fills "imageMain"
								// and index 1 fills "imageMedium", so with three images the third
								// is only logged, and an image with a null URI leaves its key
								// absent.
								for (int i = 0; i < images.size(); i++)
								{
									Log.i("vmax", "App Install Ad Admob images " + i + " :" + images.get(i).getUri());
									if (i == 0 && images.get(i).getUri() != null)
									{
										adObj.put("imageMain", images.get(i).getUri().toString());
									}
									if(i==1 && images.get(i).getUri() != null)
									{
										adObj.put("imageMedium", images.get(i).getUri().toString());
									}
								}
							}
							// JSONObject.put with a null value removes the key, so a null price
							// leaves no "price" entry.
							adObj.put("price", nativeAppInstallAd.getPrice());
							if (nativeAppInstallAd.getStarRating() != null)
								adObj.put("rating", Double.toString(nativeAppInstallAd.getStarRating()));
							
							// A NativeAppInstallAdView bound to the ad is returned under
							// "adChoiceView" next to the plain text and image fields.
							NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
							adView.setNativeAd(appInstallAd);
							adObj.put("adChoiceView",adView);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Object[] ads = new Object[]{adObj};
						if(nativeListener!=null)
							nativeListener.onAdLoaded(ads);
					}
				}).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					@Override
					public void onContentAdLoaded(NativeContentAd nativeContentAd)
					{
						// Mirrors the app-install handling but uses the logo as "imageIcon" and
						// puts no price or rating.
						loadedAdType = "ContentAd";
						contentAd = nativeContentAd;
						if (loggingEnabled)
							Log.d("vmax", "Content Ad Loaded!");
						JSONObject adObj = new JSONObject();
						try {
							adObj.put("type", "CONTENT_AD");
							List<NativeAd.Image> images= nativeContentAd.getImages();
							adObj.put("title", nativeContentAd.getHeadline());
							adObj.put("desc",nativeContentAd.getBody());
							adObj.put("ctaText", nativeContentAd.getCallToAction());
							if ((nativeContentAd.getLogo() != null)&& (nativeContentAd.getLogo().getUri() != null))
								adObj.put("imageIcon", nativeContentAd.getLogo().getUri().toString());
							if(images!=null)
							{
								for (int i = 0; i < images.size(); i++)
								{
									Log.i("vmax", "Content Ad Admob images " + i + " :" + images.get(i).getUri());
									if (i == 0 && images.get(i).getUri() != null)
									{
										adObj.put("imageMain", images.get(i).getUri().toString());
									}
									if(i==1 && images.get(i).getUri() != null)
									{
										adObj.put("imageMedium", images.get(i).getUri().toString());
									}
								}
							}
							NativeContentAdView adView = new NativeContentAdView(context);
							adView.setNativeAd(contentAd);
							adObj.put("adChoiceView",adView);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Object[] ads = new Object[]{adObj};
						if(nativeListener!=null)
							nativeListener.onAdLoaded(ads);
					}
				}).withAdListener(new AdListener() {

					// Load failures and events for either native format arrive here, with the same
					// mapping as on the express path.
					@Override
					public void onAdFailedToLoad(int code) {
						if (loggingEnabled)
							Log.d("vmax", "Admob onAdFailedToLoad: " + code);
						if(nativeListener!=null)
							nativeListener.onAdFailed("Ad Failed to Load!");
					}
					@Override
					public void onAdOpened() {
						if (listener != null)
							listener.onAdExpand();
					}

					@Override
					public void onAdLeftApplication() {
						if (listener != null)
							listener.onAdClicked();
						if (listener != null)
							listener.onLeaveApplication();
					}

					@Override
					public void onAdClosed() {
						if (listener != null)
							listener.onAdCollapsed();
					}
				}).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
			
				Log.d("vmax"," adLoader.loadAd: ");
				// The request built from mediaInfo is sent only now, after all callbacks are
				// attached.
				adLoader.loadAd(builder.build());
			}
		}
		catch (Exception e)
		{
			// Any exception thrown during setup is reported as a generic load failure when a
			// native listener is set.
			if(nativeListener!=null)
				nativeListener.onAdFailed("Ad Failed to Load!");
			e.printStackTrace();
		}
	}

	/**
	 * Empty: ads are displayed through handleImpression, not here.
	 */
	@Override
	public void showAd() 
	{

	}

	/**
	 * Binds the loaded ad to the caller's views, choosing the path first by requested type, then
	 * by loaded format, then by the container's tag ("Tile", "ContentStream", "Infeed", "Icon" or
	 * anything else); all exceptions are caught and only logged.
	 */
	public void handleImpression(final ViewGroup nativeAdContainer, View clickableView, List<View> clickableViews)
	{
		try
		{
			if (loggingEnabled)
				Log.i("vmax", "handleImpressions Admob: ");
			
			// On the express path the clickable views are ignored and the loaded view is moved
			// into the container.
			if(requestedAdType != null && requestedAdType.equalsIgnoreCase(expressAdType))
			{
				// A View can have only one parent, so it is detached from any earlier container
				// first; without this, addView throws IllegalStateException when the same ad is
				// shown again.
				if(expressAdView.getParent() != null)
				{
					((ViewGroup)expressAdView.getParent()).removeView(expressAdView);
				}
				nativeAdContainer.removeAllViews();
				nativeAdContainer.addView(expressAdView);
			}
			else
			{
				// When the stored ad and loadedAdType do not match either format, nothing is
				// bound.
				if (appInstallAd != null && loadedAdType.equals("AppInstallAd"))
				{
					if (loggingEnabled)
						Log.i("vmax", "handleImpressions Admob for AppInstallAd : ");

					if (nativeAdContainer != null && nativeAdContainer .getTag() != null && nativeAdContainer.getTag().toString().equals("Tile"))
					{
						// For "Tile" the caller must pass a NativeAppInstallAdView as
						// clickableView; any other view fails the cast and is caught below.
						NativeAppInstallAdView adView = (NativeAppInstallAdView)clickableView;
						adView.setNativeAd(appInstallAd);
					}
					else if (nativeAdContainer != null && nativeAdContainer .getTag() != null && nativeAdContainer.getTag().toString().equals("ContentStream"))
					{
						nativeAdContainer.removeAllViews();
						// Layouts and ids are resolved by name from the app's package, so the app
						// must ship "vmax_admobnativeinstall" and the named ids or the lookup
						// throws and is caught.
						LayoutInflater layoutInflater = (LayoutInflater) nativeAdContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						NativeAppInstallAdView adview = new NativeAppInstallAdView(context);
						adview.addView(layoutInflater .inflate(context.getResources().getIdentifier("vmax_admobnativeinstall", "layout", context .getPackageName()), null));
						TextView tv_title = (TextView)adview.findViewById(context.getResources().getIdentifier("vmax_tv_title_cs", "id", context.getPackageName()));
						tv_title.setText(appInstallAd.getHeadline());
						

						ImageView iv_icon = (ImageView)adview.findViewById(context.getResources().getIdentifier("vmax_iv_icon_cs", "id", context.getPackageName()));
						// The icon is assumed present here; a null icon throws and the rest of the
						// binding is skipped.
						iv_icon.setImageDrawable(appInstallAd.getIcon().getDrawable());
						
						List<NativeAd.Image> images = appInstallAd.getImages();
						ImageView largeImage = (ImageView)adview.findViewById(context.getResources().getIdentifier("vmax_iv_largeimg_cs", "id", context.getPackageName()));
						// With images, the large image shows index 0, or index 1 when index 0 is
						// null; without images the description is shown in its place.
						if(images!=null && images.size()>0)
						{
							if(images.get(0)!=null){
								largeImage.setImageDrawable(images.get(0).getDrawable());
								largeImage.setVisibility(View.VISIBLE);
							}
							else{
								largeImage.setImageDrawable(images.get(1).getDrawable());
								largeImage.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							TextView tv_desc = (TextView)adview.findViewById(context.getResources().getIdentifier("vmax_tv_desc_cs", "id", context.getPackageName()));
							tv_desc.setText(appInstallAd.getBody());
							tv_desc.setVisibility(View.VISIBLE);
						}
						
						Button button = (Button)adview.findViewById(context.getResources().getIdentifier("vmax_cta_cs", "id", context.getPackageName()));
						button.setText(appInstallAd.getCallToAction());
						// The button is registered as the call-to-action before setNativeAd so the
						// ad view knows its asset views when the ad is bound.
						adview.setCallToActionView(button);
						
						adview.setNativeAd(appInstallAd);

						nativeAdContainer.addView(adview);

					}
					else if (nativeAdContainer != null && nativeAdContainer .getTag() != null && nativeAdContainer.getTag().toString().equals("Infeed"))
					{
						nativeAdContainer.removeAllViews();
						LayoutInflater layoutInflater = (LayoutInflater) nativeAdContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
						// Infeed inflates the "vmax_admobcontentad" layout even for an app-install
						// ad.
						adView.addView(layoutInflater.inflate(context.getResources().getIdentifier("vmax_admobcontentad", "layout", context .getPackageName()),null));
						TextView title = (TextView)adView.findViewById(context.getResources().getIdentifier("vmax_tv_title", "id", context.getPackageName()));
						title.setText(appInstallAd.getHeadline());

						ImageView iv_icon = (ImageView)adView.findViewById(context.getResources().getIdentifier("vmax_iv_icon", "id", context.getPackageName()));
						iv_icon.setImageDrawable(appInstallAd.getIcon().getDrawable());

						TextView desc = (TextView)adView.findViewById(context.getResources().getIdentifier("vmax_tv_desc", "id", context.getPackageName()));
						desc.setText(appInstallAd.getBody());
						
						Button button = (Button)adView.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));
						button.setText(appInstallAd.getCallToAction());
						
						// The rating bar is shown only for a present, nonzero rating; a rating of
						// 0.0 leaves it as the layout defines it.
						if((appInstallAd.getStarRating() != null) && (appInstallAd.getStarRating() != 0))
						{
							RatingBar ratingBar = (RatingBar)adView.findViewById(context.getResources().getIdentifier("vmax_rating_bar", "id", context.getPackageName()));
							ratingBar.setRating(appInstallAd.getStarRating().floatValue());
							ratingBar.setVisibility(View.VISIBLE);
						}
						
						adView.setCallToActionView(button);
						
						adView.setNativeAd(appInstallAd);

						nativeAdContainer.addView(adView);
						
					}
					else if (nativeAdContainer != null && nativeAdContainer .getTag() != null && nativeAdContainer.getTag().toString().equals("Icon"))
					{
						Log.i("vmax", "Icon Ad for Admob App install");
						// For "Icon" the container keeps its contents; only the call-to-action
						// button and the ad-choice layout inside it are looked up by id.
						final NativeAppInstallAdView adView = new NativeAppInstallAdView(context);						
						Button button = (Button)nativeAdContainer.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));
						button.setText(appInstallAd.getCallToAction());
						adView.setCallToActionView(button);
						final LinearLayout layout = (LinearLayout) nativeAdContainer.findViewById(context.getResources().getIdentifier("vmax_adChoiceLayout", "id", context .getPackageName()));
						// The ad view is placed in a square of 15 dp on each side, converted to
						// pixels by Utility.convertDpToPixel.
						final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utility.convertDpToPixel(15),Utility.convertDpToPixel(15));
						adView.setNativeAd(appInstallAd);
						// post defers the add to the layout's message queue, so it runs after the
						// current work; detaching first keeps a repeated call from adding a view
						// that already has a parent.
						layout.post(new Runnable() {
							
							@Override
							public void run() {
								Log.i("vmax","add admob adchoice app isntall");
								if(adView.getParent() != null)
								{
									((ViewGroup)adView.getParent()).removeView(adView);
								}
								layout.addView(adView,params);
							}
						});
					}
					else
					{
						// The fallback builds an ad view that is never added to the hierarchy; it
						// only registers the caller's own views as assets and then binds the ad.
						NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
						// A non-null clickableViews list takes precedence, and clickableView is
						// used only when the list is null.
						if(clickableViews!=null)
						{
							for (int i = 0; i < clickableViews.size(); i++)
							{
								View view = clickableViews.get(i);
								if(view instanceof TextView)
								{
									// A TextView is matched by comparing its text with headline,
									// body, price, store and call-to-action in that order, so text
									// equal to both headline and body registers only as headline.
									if(((TextView)view).getText().equals(appInstallAd.getHeadline()))
									{
										adView.setHeadlineView(view);
									}
									else if(((TextView)view).getText().equals(appInstallAd.getBody()))
									{
										adView.setBodyView(view);
									}
									else if(((TextView)view).getText().equals(appInstallAd.getPrice()))
									{
										adView.setPriceView(view);
									}
									else if(((TextView)view).getText().equals(appInstallAd.getStore()))
									{
										adView.setStoreView(view);
									}
									else if(((TextView)view).getText().equals(appInstallAd.getCallToAction()))
									{
										adView.setCallToActionView(view);
									}
								}
								else if(view instanceof ImageView)
								{
									// Each ImageView replaces the previous image view, so with two
									// ImageViews the later one is registered; views of any other
									// type become call-to-action views.
									adView.setImageView(view);
								}
								else
								{
									adView.setCallToActionView(view);
								}
							}
						}
						else
						{
							if(clickableView!=null)
							{
								if(clickableView instanceof TextView)
								{
									if(((TextView)clickableView).getText() != null)
									{
										if(((TextView)clickableView).getText().equals(appInstallAd.getHeadline())){
											adView.setHeadlineView(clickableView);
										}
										else if(((TextView)clickableView).getText().equals(appInstallAd.getBody())){
											adView.setBodyView(clickableView);
										}
										else if(((TextView)clickableView).getText().equals(appInstallAd.getStore())){
											adView.setStoreView(clickableView);
										}
										else if(((TextView)clickableView).getText().equals(appInstallAd.getCallToAction())){
											adView.setCallToActionView(clickableView);
										}
									}

								}
								else if(clickableView instanceof ImageView)
								{
									adView.setImageView(clickableView);
								}
								else
								{
									adView.setCallToActionView(clickableView);
								}
							}
						}
						// Bound after all asset views are assigned.
						adView.setNativeAd(appInstallAd);
					}				
					
				}
				else if (contentAd!=null && loadedAdType.equals("ContentAd"))
				{
					if (loggingEnabled)
						Log.i("vmax", "handleImpressions Admob for ContentAd : ");
					if (nativeAdContainer!= null && nativeAdContainer.getTag() != null && nativeAdContainer.getTag().toString().equals("Tile"))
					{
						// For "Tile" the caller must pass a NativeContentAdView as clickableView.
						NativeContentAdView adView = (NativeContentAdView)clickableView;
						adView.setNativeAd(contentAd);
					}
					else if (nativeAdContainer != null && nativeAdContainer.getTag() != null && nativeAdContainer.getTag().toString().equals("Infeed"))
					{
						nativeAdContainer.removeAllViews();
						LayoutInflater layoutInflater = (LayoutInflater) nativeAdContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						NativeContentAdView adView = new NativeContentAdView(context);
						adView.addView(layoutInflater.inflate(context.getResources().getIdentifier("vmax_admobcontentad", "layout", context .getPackageName()),null));
						TextView title = (TextView)adView.findViewById(context.getResources().getIdentifier("vmax_tv_title", "id", context.getPackageName()));
						title.setText(contentAd.getHeadline());
						
						ImageView iv_icon = (ImageView)adView.findViewById(context.getResources().getIdentifier("vmax_iv_icon", "id", context.getPackageName()));
						// The icon uses the logo when it and its URI exist, otherwise image 0, or
						// image 1 when image 0 is null; with no logo and no images it stays empty
						// but is still made visible.
						if((contentAd.getLogo() != null) && (contentAd.getLogo().getUri() != null))
						{
							iv_icon.setImageDrawable(contentAd.getLogo().getDrawable());
						}
						else
						{
							List<NativeAd.Image> image = contentAd.getImages();
							if(image!=null && image.size()>0)
							{
								if(image.get(0)!=null)
								{
									iv_icon.setImageDrawable(image.get(0).getDrawable());
								}
								else
								{
									iv_icon.setImageDrawable(image.get(1).getDrawable());
								}
							}
						}
						iv_icon.setVisibility(View.VISIBLE);
							

						TextView desc = (TextView)adView.findViewById(context.getResources().getIdentifier("vmax_tv_desc", "id", context.getPackageName()));
						desc.setText(contentAd.getBody());
						
						Button button = (Button)adView.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));
						button.setText(contentAd.getCallToAction());
						
						adView.setCallToActionView(button);

						adView.setNativeAd(contentAd);

						nativeAdContainer.addView(adView);
						
					}
					else if (nativeAdContainer != null && nativeAdContainer.getTag() != null && nativeAdContainer .getTag().toString().equals("ContentStream"))
					{
						nativeAdContainer.removeAllViews();
						LayoutInflater layoutInflater = (LayoutInflater) nativeAdContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						NativeContentAdView adview = new NativeContentAdView(context);
						// ContentStream reuses the "vmax_admobnativeinstall" layout, and unlike
						// the app-install case the description is always shown.
						adview.addView(layoutInflater .inflate(context.getResources().getIdentifier("vmax_admobnativeinstall", "layout", context .getPackageName()), null));
						TextView tv_title = (TextView)adview.findViewById(context.getResources().getIdentifier("vmax_tv_title_cs", "id", context.getPackageName()));
						tv_title.setText(contentAd.getHeadline());
						
						ImageView iv_icon = (ImageView)adview.findViewById(context.getResources().getIdentifier("vmax_iv_icon_cs", "id", context.getPackageName()));
						if((contentAd.getLogo() != null) && (contentAd.getLogo().getUri() != null))
						{
							iv_icon.setImageDrawable(contentAd.getLogo().getDrawable());
						}
						else
						{
							List<NativeAd.Image> image = contentAd.getImages();
							if(image!=null && image.size()>0)
							{
								if(image.get(0)!=null)
								{
									iv_icon.setImageDrawable(image.get(0).getDrawable());
								}
								else
								{
									iv_icon.setImageDrawable(image.get(1).getDrawable());
								}
							}
						}
						iv_icon.setVisibility(View.VISIBLE);
						
						TextView tv_desc = (TextView)adview.findViewById(context.getResources().getIdentifier("vmax_tv_desc_cs", "id", context.getPackageName()));
						tv_desc.setText(contentAd.getBody());
						tv_desc.setVisibility(View.VISIBLE);
						
						Button button = (Button)adview.findViewById(context.getResources().getIdentifier("vmax_cta_cs", "id", context.getPackageName()));
						button.setText(contentAd.getCallToAction());
						adview.setCallToActionView(button);
						
						adview.setNativeAd(contentAd);

						nativeAdContainer.addView(adview);
					}
					else if (nativeAdContainer != null && nativeAdContainer.getTag() != null && nativeAdContainer .getTag().toString().equals("Icon"))
					{
						Log.i("vmax", "Icon Ad for Admob");
						// Same deferred 15 dp ad-choice placement as the app-install Icon case.
						final NativeContentAdView adView = new NativeContentAdView(context);						
						Button button = (Button)nativeAdContainer.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));
						button.setText(contentAd.getCallToAction());
						adView.setCallToActionView(button);
						final LinearLayout layout = (LinearLayout) nativeAdContainer.findViewById(context.getResources().getIdentifier("vmax_adChoiceLayout", "id", context .getPackageName()));
						final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utility.convertDpToPixel(15),Utility.convertDpToPixel(15));
						adView.setNativeAd(contentAd);
						layout.post(new Runnable() {
							
							@Override
							public void run() {
								if(adView.getParent() != null)
								{
									((ViewGroup)adView.getParent()).removeView(adView);
								}
								Log.i("vmax","add admob adchoice content");
								layout.addView(adView,params);

							}
						});
					}
					else
					{
						NativeContentAdView adView = new NativeContentAdView(context);
						if(clickableViews!=null)
						{
							for (int i = 0; i < clickableViews.size(); i++)
							{
								View view = clickableViews.get(i);
								if(view instanceof TextView)
								{
									// TextViews with null text are skipped here rather than
									// compared.
									if(((TextView)view).getText()==null)
										continue;
									if(((TextView)view).getText().equals(contentAd.getHeadline()))
									{
										adView.setHeadlineView(view);
									}
									else if(((TextView)view).getText().equals(contentAd.getBody()))
									{
										adView.setBodyView(view);
									}
									else if(((TextView)view).getText().equals(contentAd.getAdvertiser()))
									{
										adView.setAdvertiserView(view);
									}
									else if(((TextView)view).getText().equals(contentAd.getCallToAction()))
									{
										adView.setCallToActionView(view);
									}
								}
								else if(view instanceof ImageView)
								{
									adView.setImageView(view);
								}
								else
								{
									adView.setCallToActionView(view);
								}
							}
						}
						else
						{
							if(clickableView!=null)
							{
								if(clickableView instanceof TextView)
								{
									if(((TextView)clickableView).getText() != null)
									{
										if(((TextView)clickableView).getText().equals(contentAd.getHeadline())){
											adView.setHeadlineView(clickableView);
										}
										else if(((TextView)clickableView).getText().equals(contentAd.getBody())){
											adView.setBodyView(clickableView);
										}
										else if(((TextView)clickableView).getText().equals(contentAd.getAdvertiser())){
											adView.setAdvertiserView(clickableView);
										}	
										else if(((TextView)clickableView).getText().equals(contentAd.getCallToAction())){
											adView.setCallToActionView(clickableView);
										}
									}
								}
								else if(clickableView instanceof ImageView)
								{
									adView.setImageView(clickableView);
								}else{
									adView.setCallToActionView(clickableView);
								}
							}
						}

						adView.setNativeAd(contentAd);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Failures here are only logged; the caller gets no callback.
			e.printStackTrace();
			Log.i("vmax", "handleImpressions Admob Exception : "+e.getMessage());
		}
	}

	/**
	 * Lifecycle hooks do nothing; the express view and the loaded ads are not paused or released
	 * here.
	 */
	public void onResume()
	{	
	}

	public void onPause() {
		
	}

	public void onDestroy() {
	}

	@Override
	public void onInvalidate() {
		// Clears only the native listener, so later load results and failures are dropped, while
		// the VmaxCustomAdListener captured by the ad listeners still receives expand, collapse
		// and click events.
		nativeListener = null;
	}
}
