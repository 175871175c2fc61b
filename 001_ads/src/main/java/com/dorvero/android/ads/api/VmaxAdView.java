/*
 * Requests, caches and displays ads inside a RelativeLayout, covering banner, interstitial and
 * native kinds, with frame, in-content video and inline display carried as flags on those kinds.
 * cacheAd and loadAd reset per-request state and run a chain of gates: network, a stored block
 * flag, a stored session counter, a stored country flag, a daily rewarded-view cap and argument
 * checks. They then start a timeout timer, and downloadNewAd builds a fresh web view and runs
 * AdDownloadTask. The response comes back through onAdResponse, which routes it to partner
 * mediation, HTML rendering, a VAST video or native image download. Outcomes reach the
 * VmaxAdListener through notifyAdLoaded, notifyAdCached and didFailedToLoadAd, while adState and
 * the flags readyForAd, adCached, loadRequested and showWhenReady decide which path a later call
 * takes. SharedPreferences hold the block, session, country and reward-cap values, so they persist
 * across views and launches.
 */
package com.dorvero.android.ads.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.common.AdContent;
import com.dorvero.android.ads.common.AdLoader;
import com.dorvero.android.ads.common.AdRefreshTimer;
import com.dorvero.android.ads.common.AdWebViewClient;
import com.dorvero.android.ads.common.NativeAdContent;
import com.dorvero.android.ads.common.User;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.common.mraid.MraidAdController;
import com.dorvero.android.ads.common.controller.AdRegistry;
import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.common.model.AdResponse;
import com.dorvero.android.ads.mediation.VmaxMediationSelector;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.mediation.partners.VmaxCustomNativeAdListener;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.request.HttpUtils;
import com.dorvero.android.ads.request.response.ResponseHeaders;
import com.dorvero.android.ads.reward.Offerwall;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;
import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.CountryAttributes;
import com.dorvero.android.ads.util.CountryNames;
import com.dorvero.android.ads.util.UserAgent;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VastBillBoardActivity;
import com.dorvero.android.ads.vast.VastBillBoardFrameActivity;
import com.dorvero.android.ads.vast.VmaxVastAd;
import com.dorvero.android.ads.vast.VmaxVastInlineVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AdView is the base and most used class for the vmax android sdk.
 * When no adspotId is provided via xml or programatically, the ad
 * display will fail.
 * VmaxAdView class is used for all UX Types i.e. Banner, Interstitial, Frame, Native
 * Best practice is to Init the AdView, call setAdSpotId, setAdListener,
 * then call loadAd() or cacheAd()
 */
@SuppressWarnings("deprecation")
public class VmaxAdView extends RelativeLayout implements View.OnTouchListener,
		AdContent.WebViewLoadListener, AdRefreshTimer.RefreshCallback {

	public static final String REQUEST_QUEUE_TAG = "ad_request_tag";

	/**
	 * Ad states
	 */
	public String STATE_DEFAULT = "STATE_DEFAULT";
	/**
	 * The state names are instance fields, not constants, and adState is always assigned from
	 * them. Some checks compare with equals and others with == or !=, so a new state value must
	 * come from one of these fields. A string built elsewhere that merely equals one would fail
	 * the reference comparisons. AD_CACHE_MEDIATION holds the text "AD_CACHED_MEDIATION", which is
	 * what getAdState returns for it.
	 */
	public String AD_REQUEST_SENT = "AD_REQUEST_SENT";
	public String AD_LOADED = "AD_LOADED";
	public String AD_LOAD_FAILED = "AD_LOAD_FAILED";
	public String AD_CACHED = "AD_CACHED";
	public String AD_MEDIATION = "AD_MEDIATION";
	public String AD_CACHE_MEDIATION = "AD_CACHED_MEDIATION";

	/**
	 * showAd reads these flags on its native paths and clears them, so each setting takes effect
	 * once. isVMAXICON marks the ad loaded and stops the timer. isVMAXNATIVEAD fires the present
	 * and loaded callbacks, and on the mediated path it also sends impressions.
	 */
	public boolean isVMAXNATIVEAD = false;
	public boolean isVMAXICON = false;

	/**
	 * Passed unchanged to AdLoader.requestAd with every request; it stays empty unless something
	 * assigns it.
	 */
	String universalHeader = "";

	/**
	 * Default Constructor for vmaxADView
	 */
	public VmaxAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		/*
		 * Set the properties of adview from xml
		 */
		TypedArray typedArray = null;
		// With no attributes, adSpotId stays null and uxType stays 0, which equals UX_BANNER. A
		// load then fails at the blank-id check in initWebView.
		if (attrs != null) {
			typedArray = getContext().obtainStyledAttributes(attrs,
					Utility.getStyleableArray("VmaxAdView", getContext()));
			if (typedArray != null) {
				// Index 0 of the styleable array is the ad spot id and index 1 the ux type, which
				// defaults to banner when the attribute is absent.
				adSpotId = typedArray.getString(0);
				uxType = typedArray.getInteger(1, UX_BANNER);

				// UX_FRAME, UX_IN_CONTENT_VIDEO and UX_INLINE_DISPLAY are never kept in uxType.
				// Each one folds into interstitial or banner and sets its flag; for example, frame
				// (2) becomes interstitial (1) with frameAd true. UX_NATIVE is kept as it is and
				// sets nativeLayout.
				if (uxType == UX_FRAME) {
					uxType = UX_INTERSTITIAL;
					frameAd = true;
				} else {
					frameAd = false;
				}
				
				if (uxType == UX_NATIVE) {
					nativeLayout = true;
				} else {
					nativeLayout = false;
				}
				
				if (uxType == UX_IN_CONTENT_VIDEO) {
					uxType = UX_INTERSTITIAL;
					inContentVideo = true;
				} else {
					inContentVideo = false;
				}
				
				if (uxType == UX_INLINE_DISPLAY) {
					uxType = UX_BANNER;
					inlineDisplay = true;
				} else {
					inlineDisplay = false;
				}
				
				typedArray.recycle();
			}
		}

		// The context field must be set before checkFrameResources, which reads it.
		this.context = context;
		// checkFrameResources acts only when frameAd is true, which the folding above has already
		// decided.
		checkFrameResources();
		// initViews reads uxType for the background colour and for the refresh timer, so it must
		// run after the folding.
		initViews();
	}

	/**
	 * Initialize the views for the VmaxAdView
	 */
	private void initViews() {
		// enables debugging of the Android webview content in debuggable apps
		try {
			// The web-contents debugging switch is process-wide. It is turned on only from API 19
			// and only when the host app's manifest marks it debuggable, and any failure is
			// ignored so construction continues.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		} catch (Exception e) {
		}

		// Banners use bannerBgColor, which defaults to fully transparent in ARGB form; all other
		// kinds get an opaque black background.
		if (uxType == UX_BANNER)
			this.setBackgroundColor(Color.parseColor(bannerBgColor));
		else
			this.setBackgroundColor(getResources().getColor(
					android.R.color.black));

		// show loading
		loadingSpinner = new ProgressBar(getContext());
		// The spinner is added once and starts hidden. Interstitial loads in loadAd make it
		// visible, and didFailedToLoadAd and cancelAd hide it again.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(loadingSpinner, params);
		loadingSpinner.setVisibility(View.GONE);

		// Only banners get a refresh timer here; setUxType creates one later if the type switches
		// to banner. setRefresh, setRefreshRate, pauseRefresh and resumeRefresh use it for banners
		// without checking for null.
		if (uxType == UX_BANNER) {
			refreshTimer = new AdRefreshTimer(this);
		}
	}

	/**
	 * Parameterized Constructor for VmaxADView
	 *
	 * @param context
	 * @param adSpotId
	 * @param uxType
	 */
	public VmaxAdView(Context context, String adSpotId, int uxType) {
		// Applies the same folding as the XML constructor, but to the parameter before it is
		// stored. context is assigned first because checkFrameResources reads it.
		super(context);
		this.context = context;
		this.adSpotId = adSpotId;
		if (uxType == UX_FRAME) {
			uxType = UX_INTERSTITIAL;
			frameAd = true;
		} else {
			frameAd = false;
		}
		
		if (uxType == UX_NATIVE) {
			nativeLayout = true;
		} else {
			nativeLayout = false;
		}
		
		if (uxType == UX_IN_CONTENT_VIDEO) {
			uxType = UX_INTERSTITIAL;
			inContentVideo = true;
		} else {
			inContentVideo = false;
		}
		
		if (uxType == UX_INLINE_DISPLAY) {
			uxType = UX_BANNER;
			inlineDisplay = true;
		} else {
			inlineDisplay = false;
		}
		
		this.uxType = uxType;
		checkFrameResources();
		initViews();
	}

	/**
	 * Initialize all the things required for ad request
	 */
	private boolean initWebView() {
		// Runs once per request from downloadNewAd and replaces the loader, the web view client
		// and the pending web view. When it returns false it has already reported the failure, and
		// no request is sent.
		try {
			// A blank id fails before any web view is created, so nothing is left half built.
			if (TextUtils.isEmpty(adSpotId)) {
				Log.d("vmax", "AdSpot id is blank");
				adState = AD_LOAD_FAILED;
				didFailedToLoadAd("AdSpot Id not set");
				return false;
			}

			// A fresh loader per request discards any markup, callback and headers kept from the
			// previous response.
			adLoader = new AdLoader();

			adWebViewClient = new AdWebViewClient(true, this);
			pendingWebView = new PluginlessWebView(getContext());

			pendingWebView.getSettings().setJavaScriptEnabled(true);
			pendingWebView.getSettings().setGeolocationEnabled(true);
			// the ad is loaded from its disk cache file (file://), which WebView refuses by default
			pendingWebView.getSettings().setAllowFileAccess(true);
			pendingWebView.setWebChromeClient(new WebChromeClient());
			pendingWebView.setWebViewClient(adWebViewClient);

			// This client replaces the plain one set just above. onJsAlert returns false, so the
			// web view's default alert handling applies. Geolocation prompts are answered with
			// allow false and retain true, so the origin is denied and the answer is kept.
			pendingWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					Log.i("vmax", "onJsAlert");
					return false;
				}

				@Override
				public void onGeolocationPermissionsShowPrompt(String origin,
						GeolocationPermissions.Callback callback) {
					super.onGeolocationPermissionsShowPrompt(origin, callback);
					callback.invoke(origin, false, true);
				}
			});
			return true;
		} catch (Exception ex) {
			adState = AD_LOAD_FAILED;
			didFailedToLoadAd("VmaxAdView failed." + ex.getMessage());
			return false;
		}
	}

	/**
	 * Prefetches the ad so that it can be displayed later by calling showAd().
	 */
	public void cacheAd() {
		
		try {
			// Every per-request field is reset first, so native, mediation or VAST data from an
			// earlier response cannot carry over into this request.
			cancelled = false;
			loadRequested = false;
			impTrackers = null;
			clickTrackers = null;
			recommendedNative = false;
			nativeAdJson = null;
			mediationNativeJson = null;
			mediationNative = false;
			backupMode = false;
			mediationFallback = false;
			vastAd = null;
			if (downloadedBitmap != null) {
				downloadedBitmap = null;
			}

			// -1 means no forced orientation. previousOrientation records the activity's current
			// request so it can be restored after a failure or after the ad. The cast assumes the
			// view's context is an Activity; otherwise the catch below reports a cache failure.
			requestedOrientation = -1;
			previousOrientation = ((Activity) getContext())
					.getRequestedOrientation();

			// loadAd puts "rr" only for silent refresh loads, so it is removed here to keep it off
			// this request.
			if (adSettings != null && adSettings.containsKey("rr")) {
				adSettings.remove("rr");
			}

			// Refreshes sessionAllowed from preferences before the session gate below reads it.
			loadSessionCount();

			// The gates run in a fixed order: network, block flag, session, country, reward cap,
			// in-content player and inline size. Each one reports through didFailedToLoadAd and
			// returns; because loadRequested is false here, the listener gets didFailedToCacheAd.
			if (!Utility.isInternetOn(context)) {
				Log.i("vmax",
						"No Internet Connection.Please enable your network connection to get Ads.");
				didFailedToLoadAd("No Internet Connection.Please enable your network connection to get Ads.");
				return;
			}

			if (isBlockAdEnabled()) {
				Log.i("vmax", "Block ad feature enabled");
				didFailedToLoadAd("Block ad feature enabled");
				return;
			}

			if (!sessionAllowed) {
				Log.i("vmax", "block Ads for session feature enabled");
				didFailedToLoadAd("Block Ads for session feature enabled");
				return;
			}

			if(!isCountryAllowed()) {
				Log.i("vmax", "Block country feature enabled");
				didFailedToLoadAd("Block country feature enabled");
				return;
			}

			// A reached cap fails the cache without the limit dialog that loadAd can show.
			if (isRewardLimitReached()) {
				didFailedToLoadAd("Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video");
				return;
			}
			
			/* In content video needs the player details passed with
			 * setVideoPlayerDetails(..,..) before the ad is requested.
			 */
			if(uxType == UX_INTERSTITIAL && inContentVideo && (videoContainer == null || videoPlayer == null) ) {
				Log.i("vmax","For In-Content Video developer need to call setVideoPlayerDetails(..,..) with mandatory arguments before calling cacheAd() ");
				didFailedToLoadAd("For In-Content Video developer need to call setVideoPlayerDetails(..,..) with mandatory arguments before calling cacheAd()");
				return;
			}
			
			// Inline Settings validation check
			if(uxType == UX_BANNER && inlineDisplay && !isInlineSettingsValid()) {
				Log.i("vmax","Cannot request Ad due to invalid Inline Ad Settings");
				didFailedToLoadAd("Cannot request Ad due to invalid Inline Ad Settings.");
				return;
			}

			// readyForAd is true only while no request is in flight: it is cleared just before
			// downloading and set again on failure, at the end of showAd, or by
			// cancelRenderingNativeAd.
			Log.i("vmax", "cacheAd shown Ad:: " + readyForAd);

			if (readyForAd) {
				// The "an" key is "2" for cache requests and "1" in loadAd; adSettings travels
				// with the request through requestAd.
				if (adSettings != null)
					adSettings.put("an", "2");
				else {
					adSettings = new HashMap<String, String>();
					adSettings.put("an", "2");
				}

				adCached = false;
				timerCancelled = false;
				// The timer starts before the download, so the timeout covers the whole request.
				startCacheTimer();

				// Banners download here only with refresh off, while interstitials and natives
				// always do. For a banner with refresh on, nothing is sent and readyForAd stays
				// true.
				if (uxType == UX_BANNER && !refreshEnabled) {
					loadRequested = false;
					cancelled = false;
					readyForAd = false;
					// The previous banner mediation selector is released before a new request can
					// replace it.
					if (mediationSelector != null)
						mediationSelector.onDestroy();
					downloadNewAd(getAdConfig().getHeaders(), getContext()
							.getResources().getConfiguration().orientation);
				} else if (uxType == UX_INTERSTITIAL || uxType == UX_NATIVE) {
					loadRequested = false;
					cancelled = false;
					readyForAd = false;
					downloadNewAd(getAdConfig().getHeaders(), getContext()
							.getResources().getConfiguration().orientation);
				}
			} else {
				// A request is in flight or an ad is already cached. If it is cached, the timer is
				// stopped and the cache is reported again without a new request; otherwise the
				// call only logs.
				if (adCached) {
					if (adListener != null) {
						Log.i("vmax", "Ad is already cached");
						try {
							// timerCancelled is set before onFinish is called directly, cancel
							// then stops the countdown, and the field is cleared. The same
							// four-step stop is used everywhere a result or failure arrives.
							if (timer != null) {
								timerCancelled = true;
								timer.onFinish();
								timer.cancel();
								timer = null;
							}
						} catch (Exception ex) {
						}
						adListener.adViewDidCacheAd(VmaxAdView.this);
					}
				} else {
					Log.i("vmax", "Ad request still in process");
				}
			}
		} catch (Exception ex) {
			// Any unexpected exception, including a failed Activity cast, is reported as a cache
			// failure.
			didFailedToLoadAd("Cannot cache Ad.Please check your integration.");
		}
	}

	/**
	 * Prefetches the ad so that it can be displayed later by calling showAd(),
	 * rendered at the specific orientation.
	 *
	 * @param orientation
	 *            using ActivityInfo.SCREEN_ORIENTATION_
	 */
	public void cacheAdWithOrientation(int orientation) {
		// Follows the same gates and request flow as cacheAd. It differs in keeping the caller's
		// orientation, which showDummyPopup and the VAST activity intent later apply.
		try {
			requestedOrientation = orientation;
			mediationFallback = false;
			backupMode = false;
			recommendedNative = false;
			clickTrackers = null;
			impTrackers = null;
			mediationNative = false;
			nativeAdJson = null;
			mediationNativeJson = null;
			cancelled = false;
			loadRequested = false;
			vastAd = null;
			if (downloadedBitmap != null) {
				downloadedBitmap = null;
			}

			// The cast to Activity is required here too; a non-Activity context ends in the catch
			// with a cache failure.
			previousOrientation = ((Activity) getContext())
					.getRequestedOrientation();

			if (adSettings != null && adSettings.containsKey("rr")) {
				adSettings.remove("rr");
			}

			loadSessionCount();
			if (!Utility.isInternetOn(context)) {
				Log.i("vmax",
						"No Internet Connection.Please enable your network connection to get Ads.");
				didFailedToLoadAd("No Internet Connection.Please enable your network connection to get Ads.");
				return;
			}

			if (isBlockAdEnabled()) {
				Log.i("vmax", "Block ad feature enabled");
				didFailedToLoadAd("Block ad feature enabled");
				return;
			}

			if (!sessionAllowed) {
				Log.i("vmax", "block Ads for session feature enabled");
				didFailedToLoadAd("Block Ads for session feature enabled");
				return;
			}

			if(!isCountryAllowed()) {
				Log.i("vmax", "Block country feature enabled");
				didFailedToLoadAd("Block country feature enabled");
				return;
			}

			if (isRewardLimitReached()) {
				didFailedToLoadAd("Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video");
				return;
			}
			
			/* In content video needs the player details passed with
			 * setVideoPlayerDetails(..,..) before the ad is requested.
			 */
			if(uxType == UX_INTERSTITIAL && inContentVideo && (videoContainer == null || videoPlayer == null) ) {
				Log.i("vmax","For In-Content Video developer need to call setVideoPlayerDetails(..,..) with mandatory arguments before calling cacheAd() ");
				didFailedToLoadAd("For In-Content Video developer need to call setVideoPlayerDetails(..,..) with mandatory arguments before calling cacheAd()");
				return;
			}
			
			// Inline Settings validation check
			if(uxType == UX_BANNER && inlineDisplay && !isInlineSettingsValid()) {
				Log.i("vmax","Cannot request Ad due to invalid Inline Ad Settings");
				didFailedToLoadAd("Cannot request Ad due to invalid Inline Ad Settings.");
				return;
			}

			// A null adSettings is replaced by a new map so that "an" can always be added.
			if (readyForAd) {
				if (adSettings != null)
					adSettings.put("an", "2");
				else {
					adSettings = new HashMap<String, String>();
					adSettings.put("an", "2");
				}

				adCached = false;
				timerCancelled = false;
				startCacheTimer();

				if (uxType == UX_BANNER && !refreshEnabled) {
					loadRequested = false;
					cancelled = false;
					readyForAd = false;
					if (mediationSelector != null)
						mediationSelector.onDestroy();
					downloadNewAd(getAdConfig().getHeaders(), getContext()
							.getResources().getConfiguration().orientation);
				} else if (uxType == UX_INTERSTITIAL || uxType == UX_NATIVE) {
					loadRequested = false;
					cancelled = false;
					readyForAd = false;
					downloadNewAd(getAdConfig().getHeaders(), getContext()
							.getResources().getConfiguration().orientation);
				}
			} else {
				if (adCached) {
					if (adListener != null) {
						Log.i("vmax", "Ad is already cached");
						try {
							if (timer != null) {
								timerCancelled = true;
								timer.onFinish();
								timer.cancel();
								timer = null;
							}
						} catch (Exception ex) {
						}
						adListener.adViewDidCacheAd(VmaxAdView.this);
					}
				} else {
					Log.i("vmax", "Ad request still in process");
				}
			}
		} catch (Exception ex) {
			didFailedToLoadAd("Cannot cache Ad.Please check your integration.");
		}
	}

	/**
	 * This call will stop current ad request and free up the webviews and other
	 * background operations. For banner, ad refreshes are stopped.
	 * If cancelAd is called on Ad State other then AD_CACHED, AD_REQUEST_SENT,
	 * AD_LOADED, AD_CACHED_MEDIATION this call is ignored
	 */
	public void cancelAd() {
		
		try {
			
			Log.i("vmax", "cancelAd ");
			
			// Only these four states are acted on. A cancel in STATE_DEFAULT, AD_LOAD_FAILED or
			// AD_MEDIATION does nothing, so a running mediation request is not stopped by this
			// call.
			if (adState.equals(AD_CACHED) || adState.equals(AD_REQUEST_SENT) || adState.equals(AD_LOADED) || adState.equals(AD_CACHE_MEDIATION)) {
				
				adState = STATE_DEFAULT;
				// With cancelled true, a later showAd fails with "Ad not cached" until cacheAd or
				// loadAd clears the flag.
				cancelled = true;
				
				if (loadingSpinner != null) {
					loadingSpinner.setVisibility(View.GONE);
				}
				// Runs before adState is read again, but adState is already STATE_DEFAULT, so this
				// takes the delayed 2000 ms branch.
				dismissDummyPopup();

				if (uxType == UX_BANNER) {
					stopRefresh();
				}
				
				if (uxType == UX_NATIVE) {
					nativeAd = null;
				}
				
				// The in-content player references are dropped, so setVideoPlayerDetails must be
				// called again before the next cacheAd.
				if (uxType == UX_INTERSTITIAL && inContentVideo ) {
					videoContainer = null; 
					videoPlayer = null;
				}
				
				try {
					if (adWebView != null) {
						adWebView.destroy();
						adWebView = null;
					}

					if (mediationSelector != null) {
						mediationSelector.destroyView();
						mediationSelector = null;
					}
					
					if(inlineVideo != null) {
						inlineVideo = null;
					}
					
					if(mediationView != null) {
						mediationView = null;
					}
					
					// Clearing the markup and the field stops getVastAd from returning the
					// cancelled ad.
					if (vastAd != null) {
						vastAd.setVastMarkup(null);
						vastAd = null;
						setVastAD(null);
					}
					
					// The VAST controller registered under this ad spot id owns a running
					// activity, which is finished here.
					if (adLoader != null
							&& adLoader.adContent instanceof VideoAdController) {
						Log.i("vmax", "Cancel Vast Video Ad");
						VideoAdController controller = (VideoAdController) AdRegistry
								.getInstance().getControllers().get(adSpotId);
						controller.getActivity().finish();
					}
					if (adLoader != null
							&& adLoader.adContent instanceof MraidAdController) {
						((MraidAdController) adLoader.adContent).dismissExpandView();
					}

					// Once teardown is done, willDismissAd sends the dismiss callback and queues
					// deletion of the cached VAST video.
					removeAllViews();
					willDismissAd();
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Used to hide Billboard Ad, both Ad collapse or cancelAd call can be used.
	 *
	 * @return true if the video ad was hidden.
	 */
	public boolean hideAd() {
		Log.i("vmax", "hideAd");
		// adHidden is set even when this returns false; showAd's fallback branch reads it to show
		// a mediation video again.
		adHidden = true;

		// Only one rewarded-video mediation class, matched by name, supports hiding through the
		// selector.
		if (mediationSelector != null
				&& mediationSelector.mediation != null
				&& mediationSelector.mediation.indexOf("UnityAdsRewardedVideo") != -1) {
			Log.i("vmax", "Hide Mediation Video Ad");
			mediationSelector.hideAd();
			return true;
		}

		// A VAST ad is hidden by finishing the activity of the controller registered under this ad
		// spot id.
		if (adLoader != null
				&& adLoader.adContent instanceof VideoAdController) {
			Log.i("vmax", "Hide Vast Video Ad");
			VideoAdController controller = (VideoAdController) AdRegistry
					.getInstance().getControllers().get(adSpotId);
			controller.getActivity().finish();
			return true;
		}

		return false;
	}

	/**
	 * Used to call ad without prefetch
	 */
	public void loadAd() {
		try {
			// loadRequested is set before the gates, so any gate failure reports didFailedToLoadAd
			// rather than the cache variant. Unlike cacheAd, the native fields and tracker arrays
			// are not reset here.
			loadRequested = true;
			mediationFallback = false;
			backupMode = false;
			vastAd = null;

			requestedOrientation = -1;
			previousOrientation = ((Activity) getContext())
					.getRequestedOrientation();

			if (adSettings != null && adSettings.containsKey("rr")) {
				adSettings.remove("rr");
			}

			loadSessionCount();

			if (!Utility.isInternetOn(context)) {
				Log.i("vmax",
						"No Internet Connection.Please enable your network connection to get Ads.");
				didFailedToLoadAd("No Internet Connection.Please enable your network connection to get Ads.");
				return;
			}

			if (isBlockAdEnabled()) {
				Log.i("vmax", "Block ad feature enabled");
				didFailedToLoadAd("Block ad feature enabled");
				return;
			}

			if (!sessionAllowed) {
				Log.i("vmax", "block Ads for session feature enabled");
				didFailedToLoadAd("Block Ads for session feature enabled");
				return;
			}

			if(!isCountryAllowed()) {
				Log.i("vmax", "Block country feature enabled");
				didFailedToLoadAd("Block country feature enabled");
				return;
			}
			
			// Native ads are refused here and must be fetched with cacheAd.
			if(!isNativeAllowed()) {
				didFailedToLoadAd("Wrong Api usage for Native Ad. Please use CacheAd() on adView to prefetch the ad and render it later.");
				return;
			}

			// When the cap is reached, the limit dialog appears only if the rewarded video
			// delegate agrees; the failure is reported either way.
			if (isRewardLimitReached()) {
				if (rewardedVideo != null
						&& rewardedVideo.getDelegate().handleImpressionCapPopup()) {
					showLimitExceededDialog();
				}

				didFailedToLoadAd("Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video");
				return;
			}

			// Wrong Ad Call warning.
			if(uxType == UX_INTERSTITIAL && inContentVideo) {
				// In-content video is only allowed through cacheAd, because it needs the player
				// set beforehand.
				Log.i("vmax","loadAd() not allowed for UX_IN_CONTENT_VIDEO");
				didFailedToLoadAd("Wrong Api usage for In Content Video Ad. Please use CacheAd() on adView to prefetch the ad and render it later.");
				return;
			}
			
			// Mandatory Inline Settings validation check
			if(uxType == UX_BANNER && inlineDisplay && !isInlineSettingsValid()) {
				Log.i("vmax","Cannot request Ad due to invalid Inline Ad Settings");
				didFailedToLoadAd("Cannot request Ad due to invalid Inline Ad Settings.");
				return;
			}
			
			if (readyForAd) {
				// "an" is "1" for load requests.
				if (adSettings != null)
					adSettings.put("an", "1");
				else {
					adSettings = new HashMap<String, String>();
					adSettings.put("an", "1");
				}

				cancelled = false;
				loadRequested = true;

				readyForAd = false;
				adCached = false;
				timerCancelled = false;
				// For interstitials, the spinner shows if the view is attached, a full-screen
				// placeholder popup is posted, and the interstitial timer starts.
				if (uxType == UX_INTERSTITIAL) {
					if (loadingSpinner != null
							&& loadingSpinner.getParent() != null) {
						loadingSpinner.setVisibility(View.VISIBLE);
					}

					// Without this reset, a previous AD_CACHED state would make downloadNewAd
					// report the old cache again instead of sending a request.
					adState = STATE_DEFAULT;
					showDummyPopup();
					startInterstitialTimer();
				}

				// The banner's previous mediation selector is destroyed before the new request,
				// and the banner timer is used instead of the cache timer.
				if (uxType == UX_BANNER) {
					if (mediationSelector != null)
						mediationSelector.onDestroy();
					startBannerTimer();
				}

				// silentLoad is set only by the refresh handler. It adds "rr" = "1", and while it
				// is set, notifyAdLoaded and didFailedToLoadAd skip the listener callback and then
				// clear the flag.
				if (silentLoad) {
					if (adSettings != null) {
						adSettings.put("rr", "1");
					} else {
						adSettings = new HashMap<String, String>();
						adSettings.put("rr", "1");
					}
				}

				// The device's current configuration orientation goes with the request, separately
				// from requestedOrientation.
				downloadNewAd(getAdConfig().getHeaders(), getContext()
						.getResources().getConfiguration().orientation);
			} else {
				if (adCached) {
					if (adListener != null) {
						Log.i("vmax",
								"Ad is already cached using cacheAd() function, use showAd()function to show Ad");
						try {
							if (timer != null) {
								timerCancelled = true;
								timer.onFinish();
								timer.cancel();
								timer = null;
							}
						} catch (Exception ex) {
						}
						adListener.adViewDidCacheAd(VmaxAdView.this);
					}
				} else {
					Log.i("vmax", "Ad request still in process");
				}
			}

		} catch (Exception ex) {
			didFailedToLoadAd("Cannot load Ad.Please check your integration.");
		}
	}

	/**
	 * This call can be used to call ad without prefetch with orientation.
	 *
	 * @param orientation
	 *            using ActivityInfo.SCREEN_ORIENTATION_
	 */
	public void loadAdWithOrientation(int orientation) {
		// Same flow as loadAd but keeps the caller's orientation. The refresh handler calls it
		// when requestedOrientation is not -1, so banner refreshes keep that orientation.
		try {
			mediationFallback = false;
			backupMode = false;
			vastAd = null;
			requestedOrientation = orientation;
			previousOrientation = ((Activity) getContext())
					.getRequestedOrientation();

			if (adSettings != null && adSettings.containsKey("rr")) {
				adSettings.remove("rr");
			}

			// These flags are cleared before the gates, so a gate failure still reports
			// didFailedToLoadAd.
			cancelled = false;
			loadRequested = true;

			loadSessionCount();

			if (!Utility.isInternetOn(context)) {
				Log.i("vmax",
						"No Internet Connection.Please enable your network connection to get Ads.");
				didFailedToLoadAd("No Internet Connection.Please enable your network connection to get Ads.");
				return;
			}

			if (isBlockAdEnabled()) {
				Log.i("vmax", "Block ad feature enabled");
				didFailedToLoadAd("Block ad feature enabled");
				return;
			}

			if (!sessionAllowed) {
				Log.i("vmax", "Block Ads for session feature enabled");
				didFailedToLoadAd("Block Ads for session feature enabled");
				return;
			}

			if(!isCountryAllowed()) {
				Log.i("vmax", "Block country feature enabled");
				didFailedToLoadAd("Block country feature enabled");
				return;
			}
			
			if(!isNativeAllowed()) {
				didFailedToLoadAd("Wrong Api usage for Native Ad. Please use CacheAd() on adView to prefetch the ad and render it later.");
				return;
			}

			if (isRewardLimitReached()) {
				if (rewardedVideo != null
						&& rewardedVideo.getDelegate().handleImpressionCapPopup()) {
					showLimitExceededDialog();
				}

				didFailedToLoadAd("Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video");
				return;
			}
			
			// Wrong Ad Call warning.
			if(uxType == UX_INTERSTITIAL && inContentVideo) {
				Log.i("vmax","loadAd() not allowed for UX_IN_CONTENT_VIDEO");
				didFailedToLoadAd("Wrong Api usage for In Content Video Ad. Please use CacheAd() on adView to prefetch the ad and render it later.");
				return;
			}
			
			// Mandatory Inline Settings validation check
			if(uxType == UX_BANNER && inlineDisplay && !isInlineSettingsValid()) {
				Log.i("vmax","Cannot request Ad due to invalid Inline Ad Settings");
				didFailedToLoadAd("Cannot request Ad due to invalid Inline Ad Settings.");
				return;
			}
			
			// The success path mirrors loadAd, including the interstitial popup and timer and the
			// banner timer.
			if (readyForAd) {
				if (adSettings != null)
					adSettings.put("an", "1");
				else {
					adSettings = new HashMap<String, String>();
					adSettings.put("an", "1");
				}

				loadRequested = true;
				readyForAd = false;
				adCached = false;
				timerCancelled = false;

				if (uxType == UX_INTERSTITIAL) {
					if (loadingSpinner != null
							&& loadingSpinner.getParent() != null) {
						loadingSpinner.setVisibility(View.VISIBLE);
					}

					adState = STATE_DEFAULT;
					showDummyPopup();
					startInterstitialTimer();
				}

				if (uxType == UX_BANNER) {
					if (mediationSelector != null)
						mediationSelector.onDestroy();
					startBannerTimer();
				}

				if (silentLoad) {
					if (adSettings != null) {
						adSettings.put("rr", "1");
					} else {
						adSettings = new HashMap<String, String>();
						adSettings.put("rr", "1");
					}
				}

				downloadNewAd(getAdConfig().getHeaders(), getContext()
						.getResources().getConfiguration().orientation);

			} else {
				if (adCached) {
					if (adListener != null) {
						Log.i("vmax",
								"Ad is already cached using cacheAd() function, use showAd()function to show Ad");
						try {
							if (timer != null) {
								timerCancelled = true;
								timer.onFinish();
								timer.cancel();
								timer = null;
							}
						} catch (Exception ex) {
						}
						adListener.adViewDidCacheAd(VmaxAdView.this);
					}
				} else {
					Log.i("vmax", "Ad request still in process");
				}
			}

		} catch (Exception ex) {
			didFailedToLoadAd("Cannot load Ad.Please check your integration.");
		}
	}

	/**
	 * This Call is used to cancel the ad request that is sent to server
	 * should be used only for Native Ads
	 */
	public void cancelRenderingNativeAd() {
		// Only changes flags: readyForAd true lets the next cacheAd send, and AD_LOAD_FAILED is a
		// state downloadNewAd accepts. Nothing in flight is stopped and the timer keeps running.
		Log.d("vmax", "cancelRenderingNativeAd ");
		readyForAd = true;
		adState = AD_LOAD_FAILED;
	}
	
	/**
	 * Call show ad.
	 */
	public void showAd() {
		try {
			// No loader means nothing was ever requested; cancelled means cancelAd ran after the
			// last request. Both fail with "Ad not cached".
			if (adLoader == null || cancelled) {
				Log.d("vmax", "else show AD :" + adState);
				requestedOrientation = -1;
				previousOrientation = ((Activity) getContext())
						.getRequestedOrientation();
				didFailedToLoadAd("Ad not cached");
				return;
			}

			Log.d("vmax", "showad called :");

			// A mediated native ad is presented by the app through getNativeAd; this only fires
			// callbacks and impressions according to the isVMAX flags.
			if (uxType == UX_NATIVE && adLoader.mediated) {

				Log.i("vmax",
						"show ad for NATIVE called from mediation: "
								+ isVMAXICON);
				if (isVMAXICON) {
					isVMAXICON = false;
					adState = AD_LOADED;
					try {
						if (timer != null) {
							timerCancelled = true;
							timer.onFinish();
							timer.cancel();
							timer = null;
						}
					} catch (Exception ex) {
					}
				}

				Log.i("vmax",
						"show ad for NATIVE called from mediation: "
								+ isVMAXNATIVEAD);
				if (isVMAXNATIVEAD) {
					isVMAXNATIVEAD = false;
					sendMediationImpressions();
					willPresentAd();
					notifyAdLoaded();
				}

			} else {

				// For a cached mediation ad there are three cases. A stored banner view is swapped
				// into this layout. A rewarded partner video shows, optionally after the
				// pre-reward popup. Any other partner ad shows directly.
				if (adState.equals(AD_CACHE_MEDIATION)) {
					Log.d("vmax", "showad called 123");
					if (mediationSelector != null) {
						
						// mediationView is only set by the banner listener for a prefetch, so this
						// branch presents a cached mediation banner.
						if (mediationView != null) {
							willPresentAd();
							sendMediationImpressions();
							removeAllViews();
							notifyAdLoaded();
							addView(mediationView);
						} else if (isVideoMediation(mediationSelector.mediation) && getAdConfig().getReward() != null) {
							// If the delegate takes the pre-popup, the view is recorded and shown
							// only when the user picks Yes in showPreRewardPopup.
							if (rewardedVideo != null
									&& rewardedVideo.getDelegate().handleShowPrePopup(
											RewardVideoDelegate.preMessage, RewardVideoDelegate.preTitle)) {
								showPreRewardPopup();
							} else {
								willPresentAd();
								recordRewardView();
								showMediationAd();
							}
						} else {
							willPresentAd();
							showMediationAd();
						}
					}
				} else if (adLoader.adContent instanceof MraidAdController
						&& !adLoader.mediated) {
					// The MRAID path is only for direct, non-mediated HTML responses.
					Log.d("vmax", "showMraid AD :" + adState);
					willPresentAd();
					try {
						if (pendingWebView != null) {
							// With renderOnShow the markup is rendered now, having been deferred
							// until show. Otherwise the impression script runs first and the view
							// is attached after.
							if (renderOnShow) {
								// With renderOnShow, the media cache is disabled and the markup
								// has not been rendered yet, so it is rendered now from the named
								// cache file.
								new DeferredRenderTask(this, adSpotId + ".html").execute();
							} else {
								// The impression script runs before the content is resumed and the
								// web view is attached, so it fires in the pending view.
								if (!TextUtils.isEmpty(getAdConfig().getImpression())) {
									pendingWebView.loadUrl("javascript:"
											+ getAdConfig().getImpression());
								}
								resumeMraidAd();
								attachWebView();
							}
						}
					} catch (Exception ex) {
						adState = AD_LOAD_FAILED;
						didFailedToLoadAd("VmaxAdView failed." + ex.getMessage());
					}
				} else if (adLoader.adContent instanceof VideoAdController
						&& !adLoader.mediated) {
					// A VAST video is shown in its own activity, or inline for in-content video;
					// adHidden is cleared so the fallback branch does not show it again.
					Log.d("vmax", "showVast AD :" + adState);
					adHidden = false;
					// Reward handling applies only when a RewardVideo is attached and the response
					// carries a reward config; showVastAd then sets rewardPending.
					if (rewardedVideo != null && getAdConfig().getReward() != null) { // For vast rewarded video ad
						if (rewardedVideo.getDelegate().handleShowPrePopup(RewardVideoDelegate.preMessage, RewardVideoDelegate.preTitle)) {
							showPreRewardPopup();
						} else {
							willPresentAd();
							recordRewardView();
							showVastAd();
						}
					} else {
						willPresentAd();
						showVastAd();
					}
				} else if (adLoader.adContent instanceof NativeAdContent
						&& !adLoader.mediated && uxType == UX_NATIVE) {

					// Same flag handling as the mediated native path, but without mediation
					// impressions.
					Log.i("vmax",
							"show ad for NATIVE called from VservAdView : "
									+ isVMAXICON);
					if (isVMAXICON) {
						isVMAXICON = false;
						adState = AD_LOADED;
						try {
							if (timer != null) {
								timerCancelled = true;
								timer.onFinish();
								timer.cancel();
								timer = null;
							}
						} catch (Exception ex) {
						}
					}

					Log.i("vmax",
							"show ad for NATIVE called from VservAdView: "
									+ isVMAXNATIVEAD);
					if (isVMAXNATIVEAD) {
						isVMAXNATIVEAD = false;
						willPresentAd();
						notifyAdLoaded();
					}

				} else {
					Log.d("vmax", "else showad called :" + adState);
					Log.d("vmax", "else showad called isAdHidden :" + adHidden);
					// Shows a mediation video again after hideAd, with the same reward popup rules
					// as a cached mediation ad.
					if (adHidden) {
						adHidden = false;
						if (mediationSelector != null) {
							Log.i("vmax", "showVideoAd Mediation");
							if (isVideoMediation(mediationSelector.mediation) && getAdConfig().getReward() != null) {
								if (rewardedVideo != null
										&& rewardedVideo.getDelegate()
												.handleShowPrePopup(RewardVideoDelegate.preMessage,
														RewardVideoDelegate.preTitle)) {
									showPreRewardPopup();
								} else {
									willPresentAd();
									recordRewardView();
									showMediationAd();
								}
							} else {
								willPresentAd();
								showMediationAd();
							}
						}
					}

					// show the ad as soon as the pending request completes
					if (adState != AD_REQUEST_SENT && adState != AD_MEDIATION) {
						// Only a running request (AD_REQUEST_SENT or AD_MEDIATION) is deferred.
						// When it completes, notifyAdCached or notifyMediationCached sees
						// showWhenReady and calls showAd again. readyForAd is not set in this
						// branch.
						return;
					}
					showWhenReady = true;
					if(uxType == UX_INTERSTITIAL) {
						showDummyPopup();
					}
					return;
				}
			}
			// Reached after any handled show path, so the next cacheAd or loadAd may send a new
			// request.
			readyForAd = true;
		} catch (Exception ex) {
			didFailedToLoadAd("Ad not cached properly.");
		}
	}

	/**
	 * Validation function for Inline Display Settings properties
	 */
	private boolean isInlineSettingsValid() {
		// Accepts only the nine listed sizes, compared without regard to letter case. Null
		// settings or a missing "sbd" key fail, and loads for inline banners stop at their gate.
		String adSize = "";
		if (adSettings != null && adSettings.containsKey("sbd")) {
			adSize = adSettings.get("sbd");
			if (adSize.equalsIgnoreCase("320x50")
					|| adSize.equalsIgnoreCase("728x90")
					|| adSize.equalsIgnoreCase("480x320")
					|| adSize.equalsIgnoreCase("480x800")
					|| adSize.equalsIgnoreCase("300x250")
					|| adSize.equalsIgnoreCase("1024x600")
					|| adSize.equalsIgnoreCase("600x1024")
					|| adSize.equalsIgnoreCase("800x480")
					|| adSize.equalsIgnoreCase("320x480")
					) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Set the AdSpot Id for the VmaxAdView, should be set, else ad request
	 * will fail
	 *
	 * @param id
	 */
	public void setAdSpotId(String id) {
		adSpotId = id;
	}

	/**
	 * Get the AdSpot Id for the VmaxAdView.
	 *
	 * @return
	 */
	public String getAdSpotId() {
		return adSpotId;
	}

	/**
	 * Set the Request code for the VmaxAdView.
	 *
	 * @param code
	 */
	public void setRequestCode( int code ) {
		requestCode = code;
	}
	
	/**
	 * Get the Request code for the VmaxAdView
	 *
	 * @return requestCode VmaxAdView
	 */
	public int getRequestCode () {
		return requestCode;
	}
	
	/**
	 * Set the Ad listener for the VmaxAdView, Failing to do so will result in a
	 * ad listener callbacks not being intimated to the application developer
	 * when ad is loaded, dismissed and also for other call backs related to
	 * ad.
	 *
	 * @param adListener
	 */
	public void setAdListener(VmaxAdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Get the adState
	 *
	 * @return
	 */
	public String getAdState() {
		return adState;
	}

	/**
	 * Set the timeout for the VmaxAdView. If the ad request fails to complete
	 * in the specified field, ad load is considered as failed.
	 *
	 * @param second
	 */
	public void setTimeOut(int second) {
		// Seconds are turned into milliseconds and held at or above the 20000 ms floor. For
		// example, 30 gives 30000, while 5 gives 5000, which is below the floor and becomes 20000.
		// getTimeOut returns milliseconds.
		if ((second * timeOutUnit) >= minTimeOut)
			timeOut = second * timeOutUnit;
		else
			timeOut = minTimeOut;
	}

	/**
	 * Get the timeout for the VmaxAdView
	 *
	 * @return
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * Set the Test devices for the VmaxAdView. If the test mode is enabled, Ads
	 * served for that spot will be in test mode, i.e. test creative will be
	 * displayed. Needed to be used only while testing the SDK implementation,
	 * remove setting test device when app is to be published.
	 *
	 * @param testMode
	 * @param devices
	 */
	public void setTestDevices(int testMode, String... devices) {
		// A null device list keeps the earlier one; the mode is stored every time and is read in
		// requestAd.
		if (devices != null) {
			testDevices = devices;
		}
		// 0 matches none of the TEST_ constants, so requestAd treats it as test mode off.
		this.testMode = testMode;
	}

	/**
	 * Set the uxType for the VmaxAdView
	 *
	 * @param uxType
	 */
	public void setUxType(int uxType) {
		// Same folding as the constructors. Frame, in-content and inline flags are recomputed on
		// every call, so switching away from such a type clears its flag.
		if (uxType == UX_FRAME) {
			uxType = UX_INTERSTITIAL;
			frameAd = true;
		} else {
			frameAd = false;
		}
		
		if (uxType == UX_IN_CONTENT_VIDEO) {
			uxType = UX_INTERSTITIAL;
			inContentVideo = true;
		} else {
			inContentVideo = false;
		}

		if (uxType == UX_INLINE_DISPLAY) {
			uxType = UX_BANNER;
			inlineDisplay = true;
		} else {
			inlineDisplay = false;
		}
		
		// Runs before uxType is stored, but it only depends on frameAd, which is already final
		// here.
		checkFrameResources();
		this.uxType = uxType;
		// The refresh timer is created lazily and is kept if the type later changes away from
		// banner.
		if (this.uxType == UX_BANNER && refreshTimer == null) {
			refreshTimer = new AdRefreshTimer(this);
		}

		// Native is not folded, so nativeLayout is true exactly when the stored type is UX_NATIVE.
		if (this.uxType == UX_NATIVE) {
			nativeLayout = true;
		} else {
			nativeLayout = false;
		}
	}

	private void checkFrameResources() {
		// Probes four drawables by name in the host app's package. getIdentifier returns 0 for a
		// missing name, and getDrawable then throws Resources.NotFoundException, which clears that
		// flag. showVastAd passes the four flags to the frame activity.
		if (isFrameAd()) {
			
			Resources r = this.getResources();
			
			try {
				r.getDrawable(context.getResources()
					.getIdentifier("vmax_frame_land", "drawable", context.getPackageName()));
				isLandFramePresent = true;
			} catch (Exception ex) {
				isLandFramePresent = false;
				Log.i("vmax", "Excep res not found : " + ex);
			}

			try {
				r.getDrawable(context.getResources()
					.getIdentifier("vmax_frame_port", "drawable", context.getPackageName()));
				isPortFramePresent = true;
			} catch (Exception ex) {
				isPortFramePresent = false;
				Log.i("vmax", "Excep res not found : " + ex);
			}

			try {
				r.getDrawable(context.getResources()
					.getIdentifier("vmax_close_frame", "drawable", context.getPackageName()));
				isCloseFramePresent = true;
			} catch (Exception ex) {
				isCloseFramePresent = false;
				Log.i("vmax", "Excep res not found : " + ex);
			}

			try {
				r.getDrawable(context.getResources()
					.getIdentifier("vmax_close_small_frame", "drawable", context.getPackageName()));
				isCloseSmallFramePresent = true;
			} catch (Exception ex) {
				isCloseSmallFramePresent = false;
				Log.i("vmax", "Excep res not found : " + ex);
			}

		}
	}


	/**
	 * Enable or disable refresh for the Banner Ad Type
	 *
	 * @param enable
	 */
	public void setRefresh(boolean enable) {
		// Ignored for non-banners. For banners it also records refreshEnabled, which cacheAd,
		// attachWebView and failures consult.
		if (uxType == UX_BANNER) {
			refreshEnabled = enable;
			refreshTimer.setRefreshEnabled(enable);
		}
	}

	/**
	 * Set the refresh rate for the Banner Ad type
	 *
	 * @param refreshRate
	 */
	public void setRefreshRate(int refreshRate) {
		// attachWebView, the banner mediation listener and didFailedToLoadAd call this with the
		// server's refresh rate once an ad or failure arrives.
		if (uxType == UX_BANNER) {
			refreshTimer.setRefreshRate(refreshRate);
		}
	}

	/**
	 * Stop refresh for the Banner Ad Type
	 */
	public void stopRefresh() {
		// The only refresh control here that checks refreshTimer for null.
		if (uxType == UX_BANNER) {
			if(refreshTimer != null)
				refreshTimer.stopRefresh();
		}
	}

	/**
	 * Pause the Refresh
	 */
	public void pauseRefresh() {
		if (uxType == UX_BANNER) {
			refreshTimer.pauseRefresh();
		}
	}

	/**
	 * Resume the Refresh
	 */
	public void resumeRefresh() {
		if (uxType == UX_BANNER) {
			refreshTimer.resumeRefresh();
		}
	}

	/**
	 * These values are stored on the shared User object. requestAd sends it, and loadMediation
	 * forwards non-empty ones to mediation partners.
	 */
	public void setGender(String gender) {
		user.gender = gender;
	}

	public void setAge(String age) {
		user.age = age;
	}

	public void setCity(String city) {
		user.city = city;
	}

	public void setEmail(String email) {
		user.email = email;
	}

	/**
	 * On this call new ad will be downloaded for the adspot.
	 *
	 * @param orientation
	 *            SCREEN_ORIENTATION_
	 */
	private void downloadNewAd(Map<String, String> headers, int orientation) {
		Log.i("vmax", "downloadNewAd mAdState:: " + adState);
		// New requests are accepted only in default, loaded or failed states. In AD_REQUEST_SENT,
		// AD_MEDIATION and AD_CACHE_MEDIATION the call does nothing, which keeps duplicate
		// requests from overlapping.
		if (adState.equals(STATE_DEFAULT) || adState.equals(AD_LOADED)
				|| adState.equals(AD_LOAD_FAILED)) {

			if (initWebView()) {
				// The state is set before the task starts, so a second call during the download is
				// ignored.
				adState = AD_REQUEST_SENT;
				new AdDownloadTask(this, headers,
						orientation).execute();
			}
		} else if (adState.equals(AD_CACHED)) {
			// A request made while an ad is cached reports the existing cache again instead of
			// fetching.
			if (adListener != null) {
				Log.i("vmax", "Ad is already cached");
				try {
					if (timer != null) {
						timerCancelled = true;
						timer.onFinish();
						timer.cancel();
						timer = null;
					}
				} catch (Exception ex) {
				}
				adListener.adViewDidCacheAd(VmaxAdView.this);
			}
		}
	}

	private void downloadNativeImages(String[] inputUrls) {

		try {
			// The URL array is wrapped in a two-dimensional array so the AsyncTask varargs receive
			// it as one parameter.
			new ImageDownloadTask().execute(new String[][] { inputUrls });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the images of a native ad and attaches them to the native ad json
	 */
	final class ImageDownloadTask extends
			AsyncTask<String[], Void, Void> {

		final VmaxAdView adView = VmaxAdView.this;

		private ImageDownloadTask() {
		}

		@Override
		protected Void doInBackground(String[]... inputUrls) {
			// Runs off the main thread. An exception on any image stops the remaining downloads,
			// but whatever is already put stays in the JSON.
			try {
				Log.i("vmax", "DwnloadImg downloading Native images...");
				// Each array slot stands for a fixed image kind, and null or non-URL entries are
				// skipped.
				String[] urls = inputUrls[0];
				for (int i = 0; i < urls.length; i++) {
					String url = urls[i];
					if (url != null) {
						// Strings that do not match the platform's web URL pattern are skipped
						// without an error.
						if (Patterns.WEB_URL.matcher(url).matches()) {
							URL newurl = new URL(url);
							InputStream imageStream = newurl.openConnection()
									.getInputStream();
							downloadedBitmap = BitmapFactory
									.decodeStream(imageStream);
							imageStream.close();
							ImageView imgView = new ImageView(context);
							imgView.setImageBitmap(downloadedBitmap);
							// Slot index to key: 0 icon, 1 main, 2 medium, 3 banner, 4 tile, 5
							// ad-choice icon. processNativeResponse passes five URLs, so slot 5 is
							// filled only on the mediation path. Each view goes to whichever of
							// the two JSON objects is non-null.
							if (i == 0) {
								// icon
								if (nativeAdJson != null)
									nativeAdJson.put("imageIcon_imageView",
											imgView);
								if (mediationNativeJson != null)
									mediationNativeJson.put(
											"imageIcon_imageView", imgView);
							} else if (i == 1) {
								// main
								if (nativeAdJson != null)
									nativeAdJson.put("imageMain_imageView",
											imgView);
								if (mediationNativeJson != null)
									mediationNativeJson.put(
											"imageMain_imageView", imgView);
							} else if (i == 2) {
								// medium
								if (nativeAdJson != null)
									nativeAdJson.put("imageMedium_imageView",
											imgView);
								if (mediationNativeJson != null)
									mediationNativeJson.put(
											"imageMedium_imageView", imgView);
							} else if (i == 3) {
								// banner
								if (nativeAdJson != null)
									nativeAdJson.put("imageBanner_imageView",
											imgView);
								if (mediationNativeJson != null)
									mediationNativeJson.put(
											"imageBanner_imageView", imgView);
							} else if (i == 4) {
								// tile
								if (nativeAdJson != null)
									nativeAdJson.put("imageTile_imageView",
											imgView);
								if (mediationNativeJson != null)
									mediationNativeJson.put(
											"imageTile_imageView", imgView);
							} else if (i == 5) {
								// ad choice icon
								if (nativeAdJson != null)
									nativeAdJson.put(
											"imageAdChoiceIcon_imageView",
											imgView);
								if (mediationNativeJson != null)
									mediationNativeJson.put(
											"imageAdChoiceIcon_imageView",
											imgView);
							}
						}
					}

					// The shared bitmap field is cleared after each slot; the decoded image stays
					// held by its ImageView.
					downloadedBitmap = null;
				}
			} catch (Exception ex) {
				Log.i("vmax", "Some Native images failed to download : ");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after every download has finished or been abandoned.
			super.onPostExecute(result);

			try {
				// The mediation flag set in NativeAdListener or onAdFailed picks the path: the
				// mediation JSON becomes the native ad and is tied to the selector with the
				// fallback or primary mediation config.
				if (mediationNative) {
					Log.i("vmax", "Final Mediation Native AD: "
							+ mediationNativeJson);
					nativeAd = new NativeAd(mediationNativeJson, context);
					if (mediationSelector != null) {
						if (mediationFallback) {
							nativeAd.setMediation(getAdConfig()
									.getMediationFallback(),
									mediationSelector);
						} else {
							nativeAd.setMediation(getAdConfig().getMediation(),
									mediationSelector);
						}
					}

					adState = AD_CACHE_MEDIATION;
					// Without a listener, the state is set but adCached stays false and the timer
					// keeps running.
					if (adListener == null) {
						return;
					}
					adCached = true;
					try {
						if (timer != null) {
							timerCancelled = true;
							timer.onFinish();
							timer.cancel();
							timer = null;
						}
					} catch (Exception ex) {
					}
					adListener.adViewDidCacheAd(VmaxAdView.this);
				} else {
					Log.i("vmax", "Final Vmax Native Ad:  " + nativeAdJson);
					// On the direct path a null JSON means no usable native response, which is
					// reported as no inventory.
					if (nativeAdJson == null) {
						adState = AD_LOAD_FAILED;
						didFailedToLoadAd("No Ad in inventory");
						return;
					}

					// A native ad with a "video" URL on ICS or later registers a fresh
					// VideoAdController under this ad spot id and loads the video through it.
					// VastLoadCallback takes over, and no NativeAd is built here in that case.
					if(nativeAdJson.has("video") && Utility.isICSandAbove()) {
						String mediaUrl = (String) nativeAdJson.get("video");
													
						// An empty video URL, or no loader, falls through to a plain native ad.
						if (mediaUrl != null && !mediaUrl.equals("") && adLoader != null ) {
							
							AdRegistry registry = AdRegistry.getInstance();
							HashMap<String, AdContent> controllerList;
							
							if (registry.getControllers() == null ) {
								Log.d("vmax", "SINGLETON: BackupAD Inititializing hashmap");
								controllerList = new HashMap<String, AdContent>();
							} else {
								controllerList = registry.getControllers() ;
							}

							VideoAdController controller = new VideoAdController();
							controllerList.put(adSpotId,
									controller);
							registry.setControllers(controllerList);
							
							controller = (VideoAdController) AdRegistry.getInstance()
									.getControllers().get(adSpotId);
							
							controller.loadAd(mediaUrl,
									adLoader.headers, new VastLoadCallback(this),
									VmaxAdView.this);
							return;
						}
						// The NativeAd gets the same listener, so its own events reach the app.
						nativeAd = new NativeAd(nativeAdJson, context);
						nativeAd.setAdListener(adListener);
						notifyAdCached();
					} else {
						nativeAd = new NativeAd(nativeAdJson, context);
						nativeAd.setAdListener(adListener);
						notifyAdCached();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Receives the native ad from the mediation partner
	 */
	final class NativeAdListener implements VmaxCustomNativeAdListener {

		private NativeAdListener() {
		}

		@Override
		public final void onAdLoaded(Object[] ads) {
			// Partners deliver one JSON object at ads[0]; image keys missing from it leave their
			// URL null, and the download skips them.
			Log.i("vmax", "NativeAdListener onAdLoaded: ");
			if (ads != null) {
				JSONObject nativeJson = (JSONObject) ads[0];
				try {
					String imageIconUrl = null;
					String imageMainUrl = null;
					String imageMediumUrl = null;
					String imageBannerUrl = null;
					String imageTileUrl = null;
					String imageAdChoiceIconUrl = null;
					if (nativeJson.has("imageIcon")) {
						try {
							imageIconUrl = nativeJson.getString("imageIcon");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
					if (nativeJson.has("imageMain")) {
						try {
							imageMainUrl = nativeJson.getString("imageMain");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
					if (nativeJson.has("imageMedium")) {
						try {
							imageMediumUrl = nativeJson.getString("imageMedium");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
					if (nativeJson.has("imageBanner")) {
						try {
							imageBannerUrl = nativeJson.getString("imageBanner");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
					if (nativeJson.has("imageTile")) {
						try {
							imageTileUrl = nativeJson.getString("imageTile");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
					if (nativeJson.has("imageAdChoiceIcon")) {
						try {
							imageAdChoiceIconUrl = nativeJson.getString("imageAdChoiceIcon");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
					// Setting mediationNative routes onPostExecute to the mediation branch once
					// the images are downloaded.
					mediationNativeJson = nativeJson;
					mediationNative = true;
					// The request timer stops before image downloads, so download time does not
					// count toward the timeout.
					try {
						if (timer != null) {
							timerCancelled = true;
							timer.onFinish();
							timer.cancel();
							timer = null;
						}
					} catch (Exception ex) {
					}
					downloadNativeImages(new String[] { imageIconUrl, imageMainUrl,
							imageMediumUrl, imageBannerUrl, imageTileUrl,
							imageAdChoiceIconUrl });
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		public final void onAdFailed(String error) {
			// Failure falls back in three steps. First the fallback mediation runs once, with the
			// mediationFallback flag preventing a loop. Next comes the backup markup from the ad
			// response. Only then is the failure reported.
			if (getAdConfig().getMediationFallback() != null && !mediationFallback) {
				if (mediationSelector != null) {
					mediationSelector.destroyView();
				}
				mediationSelector = null;
				mediationNative = true;
				loadMediationFallbackAd();
				return;
			}
			// The backup path clears mediationNative, so the markup is handled as direct native
			// content.
			if (adLoader != null && adLoader.markup != null
					&& !adLoader.markup.equals("")) {
				if (mediationSelector != null) {
					mediationSelector.destroyView();
				}
				mediationSelector = null;
				mediationNative = false;
				loadNativeBackupAd();
				return;
			}
			// A load requested through loadAd also has its placeholder popup dismissed.
			if (mediationSelector != null) {
				mediationSelector.destroyView();
			}
			if (loadRequested) {
				dismissDummyPopup();
			}
			// readyForAd is set before the failure report so that a retry from the callback is
			// accepted.
			readyForAd = true;
			adState = AD_LOAD_FAILED;
			didFailedToLoadAd(error);
		}
	}

	/**
	 * Loads the backup markup of a native ad
	 */
	void loadNativeBackupAd() {
		Log.i("vmax", "Inside loadNativeBackupAd:: ");
		backupMode = true;
		// The backup markup is fed into the existing content and callback directly, as if it had
		// been the original response. It needs adLoader, its content and its callback to be
		// present.
		adLoader.mediated = false;
		adLoader.adContent.setContent(adLoader.markup.trim());
		adLoader.adContent.setHeaders(adLoader.headers);
		adLoader.callback.accept(adLoader.markup.trim());
	}

	/**
	 * This function sends the response lister value back to the application.
	 */
	@Override
	public void onWVLoaded() {
		try {
			// After the webview renders, a loadAd banner is shown at once. A loadAd interstitial
			// runs its impression script and resumes. A prefetch reports cached. With renderOnShow,
			// only non-banners resume here.
			if (!renderOnShow) {
				// A banner requested through loadAd is attached at once by showAd. Other kinds
				// requested that way run the impression script and resume, and a prefetch reports
				// cached.
				if (loadRequested) {

					if (uxType == UX_BANNER) {
						showAd();
					} else {
						if (!TextUtils.isEmpty(getAdConfig().getImpression())
								&& adWebView != null) {
							adWebView
							.loadUrl("javascript:"
									+ getAdConfig()
									.getImpression());
						}
						resumeMraidAd();
					}

				} else {
					notifyAdCached();
				}
			} else if (uxType != UX_BANNER) {
				// With renderOnShow, rendering happened inside showAd, so only non-banner content
				// is resumed here.
				resumeMraidAd();
			}
		} catch (Exception ex) {
			adState = AD_LOAD_FAILED;
			didFailedToLoadAd("VmaxAdView failed." + ex.getMessage());
		}
	}

	/**
	 * Set the background color for the adview
	 *
	 * @param hexcode
	 *            "#ffffff"
	 */
	public void setAdviewBackgroundColor(String hexcode) {
		// Both colours are set: interstitial web views use webViewColor and banner web views use
		// bannerBgColor. An unparsable hex string makes parseColor throw to the caller.
		webViewColor = hexcode;
		bannerBgColor = hexcode;
		this.setBackgroundColor(Color.parseColor(webViewColor));
	}

	// Mediation Ad Loader
	void loadMediation(final String mediation) {
		// The request timer stops before a partner is tried; the partner gets its own timeout in
		// seconds through the "timeOut" override.
		try {
			if (timer != null) {
				timerCancelled = true;
				timer.onFinish();
				timer.cancel();
				timer = null;
			}
		} catch (Exception ex) {
		}

		// isVideoComplete is static, so this reset affects every view in the process.
		isVideoComplete = false;
		// Restores the activity's orientation from before the request before a partner takes over.
		setPrevOrientation();
		if (mediation != null && !mediation.equals("")) {
			// Any exception while building the overrides is swallowed, and the selector is still
			// created with whatever entries were added.
			Map<String, Object> overrides = null;
			try {
				overrides = new HashMap<String, Object>();
				// Milliseconds become seconds; for example, the default 20000 gives 20.
				overrides.put("timeOut", timeOut / timeOutUnit);

				// testModeEnabled is set by requestAd only for the network-id and all-devices
				// modes, so the device list is forwarded only then.
				if (testModeEnabled) {
					overrides.put("test", testDevices);
				}

				if (user.gender != null && !TextUtils.isEmpty(user.gender))
					overrides.put("gender", user.gender);

				if (user.city != null && !TextUtils.isEmpty(user.city))
					overrides.put("city", user.city);

				if (user.email != null && !TextUtils.isEmpty(user.email))
					overrides.put("email", user.email);

				if (user.age != null && !TextUtils.isEmpty(user.age))
					overrides.put("age", user.age);

				Locale locale = context.getResources()
						.getConfiguration().locale;
				if (locale != null)
					overrides.put("language", locale.getISO3Language());

				PackageInfo pkgInfo = context
						.getPackageManager().getPackageInfo(
								context.getPackageName(), 0);
				if (pkgInfo != null)
					overrides.put("appversion", pkgInfo.versionName);

				if (context != null
						&& context.getPackageName() != null)
					overrides.put("packagename",
							context.getPackageName());

				// Location is added only when fine location is granted, taking the last GPS fix
				// and falling back to the network provider when there is none.
				if (context
						.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					LocationManager locationManager = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
					Location location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location == null
							|| (location != null && location.equals("")))
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (location != null) {
						overrides.put("location", location);
					}
				}
				// Two banner partners, matched by name, draw straight into this view. It is
				// cleared and passed as "adview", and a prefetch adds "cacheAd" so the partner
				// does not show at once.
				if (mediation != null
						&& mediation.indexOf("FlurryBanner") != -1) {
					removeAllViews();
					overrides.put("adview", this);
					if (!loadRequested) {
						overrides.put("cacheAd", true);
					}
				}

				if (mediation != null
						&& mediation.indexOf("InmobiBanner") != -1) {
					removeAllViews();
					overrides.put("adview", this);
					if (!loadRequested) {
						overrides.put("cacheAd", true);
					}
				}

				// The advertising id is added only when fetchAdvertisingId found one and ad
				// tracking is not limited.
				if (mAdvertisingId != null) {
					overrides.put("advid", mAdvertisingId);
				}
				
				// Native partners report their ad through this listener; the ad listener passed to
				// loadAd below only handles failure and interaction.
				if(uxType == UX_NATIVE)
					overrides.put("nativeListener", new NativeAdListener());
				
				if (rewardedVideo != null) {
					overrides.put("rewardVideoAd", rewardedVideo);
				}

				if (offerwall != null) {
					overrides.put("offerwall", offerwall);
				}
				
				if (videoContainer != null) {
					overrides.put("videoContainer", videoContainer);
				}
				
				if (videoPlayer != null) {
					overrides.put("videoPlayer", videoPlayer);
				}

				if (contentUrl != null) {
					overrides.put("videocontenturl", contentUrl);
				}


				if (keyword != null) {
					overrides.put("keyword", keyword);
				}
				
				if (adSettings != null) {

					// The banner size is scaled by percent. For example, "320x50" with scale "50"
					// gives 320/100*50 = 160 and 50/100*50 = 25, which is sent as "160x25".
					// Without "scale", the raw size is forwarded.
					if (adSettings.containsKey("sbd")) {
						String adSize = adSettings.get("sbd");
						String[] adDimen = adSize.toLowerCase().split("x");
						float modWidth = Integer.parseInt(adDimen[0]);
						float modHeight = Integer.parseInt(adDimen[1]);

						if (adSettings.containsKey("scale")) {
							String scale = adSettings.get("scale");
							int scalepercent = Integer.parseInt(scale);
							int width = (int) ((modWidth / 100) * scalepercent);
							int height = (int) ((modHeight / 100) * scalepercent);
							StringBuilder widthheight = new StringBuilder();
							widthheight.append(width);
							widthheight.append("x");
							widthheight.append(height);
							overrides
									.put("sbd", widthheight.toString());
						} else {
							overrides.put("sbd", adSettings.get("sbd"));
						}
					}

					// The native size applies only to one native partner matched by name. It is
					// also stored in nativeAdWidth and nativeAdHeight, and a malformed size fails
					// the load before any selector is made.
					if (adSettings.containsKey("admob_nativeAdSize")
							&& mediation
									.indexOf("GooglePlayServicesNative") != -1) {
						try {
							String adSize = adSettings
									.get("admob_nativeAdSize");
							String[] adDimen = adSize.split("x");
							int width = Integer.parseInt(adDimen[0]);
							int height = Integer.parseInt(adDimen[1]);

							nativeAdWidth = width;
							nativeAdHeight = height;
							overrides.put("adwidth", width);
							overrides.put("adheight", height);
							Log.i("vmax", "adwidth: " + width);
							Log.i("vmax", "adheight: " + height);

						} catch (Exception ex) {
							Log.e("vmax", "Ad Failed: Invalid Ad size.");
							didFailedToLoadAd("Ad Failed: Invalid Ad size.");
							return;
						}
					}
				}

				overrides.put("rewardAmount", rewardAmount);
				
				// Native partners are told "Banner" or "Billboard" from the response's zone type,
				// the same rule as getAdType.
				if(uxType == UX_NATIVE) {
					if (getAdConfig().getZoneType() == UX_BANNER) {
						overrides.put("ad_type", "Banner");
					} else {
						overrides.put("ad_type", "Billboard");
					}
				}
				
			} catch (Exception ex) {
			}

			mediationSelector = new VmaxMediationSelector(
					context, null, overrides, mediation);
			// Each ad kind gets its own listener; no listener is registered for any other uxType
			// value.
			if (uxType == UX_INTERSTITIAL) {
				mediationSelector.loadAd(new VmaxCustomAdListener() {
					@Override
					public void onAdLoaded() {
						// A partner ad loaded, so the backup markup is no longer needed and is
						// dropped.
						if (adLoader != null && adLoader.markup != null) {
							adLoader.markup = null;
							adLoader.callback = null;
							adLoader.headers = null;
						}
						// Rewarded partner videos set vastShowing so that willDismissAd runs the
						// reward popup logic afterwards.
						if (isVideoMediation(mediation) && getAdConfig().getReward() != null) {
							vastShowing = true;
							// A loadAd call shows at once, with the pre-reward popup if the
							// delegate takes it; a prefetch reports cached instead.
							if (loadRequested) {
								if (rewardedVideo != null
										&& rewardedVideo.getDelegate()
												.handleShowPrePopup(RewardVideoDelegate.preMessage,
														RewardVideoDelegate.preTitle)) {
									showPreRewardPopup();
									return;
								}
								recordRewardView();
								willPresentAd();
								showMediationAd();
								return;
							}
							notifyMediationCached();
							return;
						}
						if (loadRequested) {
							willPresentAd();
							showMediationAd();
							return;
						}
						notifyMediationCached();
					}

					@Override
					public void onAdShown() {
					}

					@Override
					public void onAdFailed(int code) {
						// Failure order: fallback mediation once, then backup markup, then failure
						// with an optional no-fill popup for rewarded videos.
						if (getAdConfig().getMediationFallback() != null
								&& !mediationFallback) {
							if (mediationSelector != null) {
								mediationSelector.destroyView();
							}
							mediationSelector = null;
							loadMediationFallbackAd();
						} else {
							if (adLoader != null
									&& adLoader.markup != null
									&& !adLoader.markup.equals("")) {
								if (mediationSelector != null) {
									mediationSelector.destroyView();
								}
								mediationSelector = null;
								loadBackupAd();
							} else {
								// The no-fill popup appears only for a rewarded partner video
								// requested through loadAd when the delegate takes it.
								if (isVideoMediation(mediation) && rewardedVideo != null
										&& getAdConfig().getReward() != null
										&& rewardedVideo.getDelegate().handleNoFillPopup(
												RewardVideoDelegate.noFillMessage, RewardVideoDelegate.noFillTitle)
										&& loadRequested) {
									showNoFillPopup();
								}

								if (mediationSelector != null) {
									mediationSelector.destroyView();
								}
								// Only loadAd showed the placeholder popup, so only then is it
								// dismissed.
								if (loadRequested) {
									dismissDummyPopup();
								}

								readyForAd = true;
								adState = AD_LOAD_FAILED;
								didFailedToLoadAd("No ad in inventory");
							}
						}
					}

					@Override
					public void onLeaveApplication() {
						willLeaveApp();
					}

					@Override
					public void onAdLoaded(View adView) {
						// An interstitial partner that returns a view is treated as no fill.
						if (mediationSelector != null) {
							mediationSelector.destroyView();
						}
						if (loadRequested) {
							dismissDummyPopup();
						}
						adState = AD_LOAD_FAILED;
						didFailedToLoadAd("No ad in inventory");
					}

					@Override
					public void onVideoView(boolean play, int progress,
							int duration) {
						vmax_onVideoView(play, progress, duration);
					}

					@Override
					public void onAdExpand() {
						onAdExpandVmax();
					}

					@Override
					public void onAdDismissed() {
						// Dismissal releases the partner and fires the dismiss callback, which
						// also resets the interstitial state.
						if (mediationSelector != null) {
							mediationSelector.destroyView();
						}
						if (loadRequested) {
							dismissDummyPopup();
						}
						willDismissAd();
					}

					@Override
					public void onAdCollapsed() {
						onAdCollapsedVmax();
					}

					@Override
					public void onAdClicked() {
						if (adListener != null) {
							adListener.didInteractWithAd(VmaxAdView.this);
						}
					}
				});
			} else if (uxType == UX_BANNER) {
				// Banner partners deliver a View; onAdLoaded without one counts as no fill.
				mediationSelector.loadAd(new VmaxCustomAdListener() {
					@Override
					public void onAdDismissed() {
						if (mediationSelector != null) {
							mediationSelector.destroyView();
						}
						willDismissAd();
					}

					@Override
					public void onAdFailed(int code) {
						// Same fallback order as interstitials, without the popups.
						if (getAdConfig().getMediationFallback() != null
								&& !mediationFallback) {
							if (mediationSelector != null) {
								mediationSelector.destroyView();
							}
							mediationSelector = null;
							loadMediationFallbackAd();
						} else {
							if (adLoader != null
									&& adLoader.markup != null
									&& !adLoader.markup.equals("")) {
								if (mediationSelector != null) {
									mediationSelector.destroyView();
								}
								mediationSelector = null;
								loadBackupAd();
							} else {
								readyForAd = true;
								adState = AD_LOAD_FAILED;
								didFailedToLoadAd("No ad in inventory");
							}
						}
					}

					@Override
					public void onAdLoaded() {
						if (mediationSelector != null) {
							mediationSelector.destroyView();
						}
						adState = AD_LOAD_FAILED;
						didFailedToLoadAd("No ad in inventory");
					}

					@Override
					public void onAdShown() {
					}

					@Override
					public void onAdLoaded(View adView) {
						// A loaded banner restarts refresh using the server refresh rate when
						// refresh is enabled and the rate is positive.
						if (refreshTimer != null) {
							if (refreshEnabled
									&& getAdConfig().getRefreshRate() > 0) {
								refreshTimer.setAllowFastRefresh(true);
								setRefreshRate(getAdConfig().getRefreshRate());
							} else {
								refreshTimer.setAllowFastRefresh(false);
							}
							refreshTimer.startRefresh();
						}

						if (adLoader != null && adLoader.markup != null) {
							adLoader.markup = null;
							adLoader.callback = null;
							adLoader.headers = null;

						}
						// loadAd attaches the view now. A prefetch keeps it in mediationView for
						// showAd and shows it at once if showAd was called while the request was
						// running.
						if (adView != null) {
							if (loadRequested) {
								readyForAd = true;
								sendMediationImpressions();
								willPresentAd();
								removeAllViews();
								notifyAdLoaded();
								addView(adView);
							} else {
								mediationView = adView;
								adState = AD_CACHE_MEDIATION;
								if (adListener != null) {
									adCached = true;
									adListener.adViewDidCacheAd(VmaxAdView.this);
								}

								if (showWhenReady) {
									showWhenReady = false;
									showAd();
								}
							}
						} else if (mediation != null
								&& (mediation.indexOf("FlurryBanner") != -1 || mediation
										.indexOf("InmobiBanner") != -1)) {
							// The two partners that draw into this view return no View, so only
							// the callbacks and impressions are sent.
							if (loadRequested) {
								readyForAd = true;
								sendMediationImpressions();
								willPresentAd();
								notifyAdLoaded();
							} else {
								mediationView = null;
								adState = AD_CACHE_MEDIATION;
								if (adListener != null) {
									adCached = true;
									adListener.adViewDidCacheAd(VmaxAdView.this);
								}

								if (showWhenReady) {
									showWhenReady = false;
									showAd();
								}
							}
						}
					}

					@Override
					public void onLeaveApplication() {
						willLeaveApp();
					}

					@Override
					public void onVideoView(boolean play, int progress,
							int duration) {
						vmax_onVideoView(play, progress, duration);
					}

					@Override
					public void onAdExpand() {
						onAdExpandVmax();
					}

					@Override
					public void onAdCollapsed() {
						onAdCollapsedVmax();
					}

					@Override
					public void onAdClicked() {
						if (adListener != null) {
							adListener.didInteractWithAd(VmaxAdView.this);
						}
					}

				});
			} else if (uxType == UX_NATIVE) {

				// Native mediation results come through the "nativeListener" override, so this
				// listener only forwards failures, interaction and expand or collapse events.
				mediationSelector.loadAd(new VmaxCustomAdListener() {
					@Override
					public void onAdDismissed() {
					}

					@Override
					public void onAdFailed(int code) {
						// A new NativeAdListener runs the shared native fallback chain; its state
						// lives in the outer view, so a fresh instance behaves the same.
						new NativeAdListener().onAdFailed("No ad in inventory");
					}

					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdShown() {
					}

					@Override
					public void onAdLoaded(View adView) {
					}

					@Override
					public void onLeaveApplication() {
						willLeaveApp();
					}

					@Override
					public void onVideoView(boolean play, int progress,
							int duration) {
					}

					@Override
					public void onAdExpand() {
						onAdExpandVmax();
					}

					@Override
					public void onAdCollapsed() {
						onAdCollapsedVmax();
					}

					@Override
					public void onAdClicked() {
						if (adListener != null) {
							adListener.didInteractWithAd(VmaxAdView.this);
						}
					}
				});
			}
		}
	}
	
	public String getAdType() {
		// A banner zone type gives "Banner"; every other value, including an empty config before a
		// response, gives "Billboard".
		if((getAdConfig() != null) && (getAdConfig().getZoneType() == UX_BANNER)) {
			return "Banner";
		} else {
			return "Billboard";
		}
	}
	
	private static boolean isVideoMediation(String mediation) {
		try {
			// Matches by substring on the mediation class string; any of the eight listed names
			// counts as a rewarded or video partner.
			if (mediation != null
					&& (mediation.indexOf("VungleInterstitial") != -1 || mediation
							.indexOf("AdColonyInterstitial") != -1
							|| mediation
									.indexOf("ChartboostInterstitial") != -1
							|| mediation
									.indexOf("SupersonicRewardedVideo") != -1
							|| mediation
									.indexOf("UnityAdsRewardedVideo") != -1
									|| mediation
									.indexOf("SeventynineVideo") != -1
									|| mediation.indexOf("AppLovinRewardedVideo") != -1
									|| mediation.indexOf("PokktRewardVideo") != -1)) {

				return true;
			}
		} catch (Exception ex) {
			return false;
		}

		return false;
	}
	
	// for mediation video and static ad creative
	private void showMediationAd() {
		if (mediationSelector != null) {
			// readyForAd is set before the partner shows, so a new request is allowed while the
			// partner ad is on screen.
			readyForAd = true;
			sendMediationImpressions();
			notifyAdLoaded();
			mediationSelector.showAd();
			// Runs after the partner is told to show, so the placeholder popup is removed after a
			// short delay rather than before the partner appears.
			dismissDummyPopup();
		}
	}

	/**
	 * Notifies the listener that a mediation ad has been cached
	 */
	void notifyMediationCached() {
		// Does nothing without a selector. Without a listener, the state still becomes
		// AD_CACHE_MEDIATION but adCached stays false.
		if (mediationSelector != null) {
			adState = AD_CACHE_MEDIATION;
			if (adListener != null) {
				adCached = true;
				try {
					if (timer != null) {
						timerCancelled = true;
						timer.onFinish();
						timer.cancel();
						timer = null;
					}
				} catch (Exception ex) {
				}
				adListener.adViewDidCacheAd(VmaxAdView.this);
			}

			// Completes a showAd call that arrived while mediation was still loading.
			if (showWhenReady) {
				showWhenReady = false;
				showAd();
			}
		}
	}

	/**
	 * Loads the fallback mediation of the adspot
	 */
	void loadMediationFallbackAd() {
		Log.i("vmax", "Inside loadMediationFallBackAd:: ");
		// The flag is set before loading, so a second failure moves on to the backup markup
		// instead of retrying the fallback.
		mediationFallback = true;
		loadMediation(getAdConfig().getMediationFallback().toString());
	}

	/**
	 * Loads the backup markup of the ad response as rich media or vast ad
	 */
	void loadBackupAd() {
		Log.i("vmax", "Inside loadBackupAd:: ");
		backupMode = true;
		// HTML backup markup becomes a new MraidAdController fed with the stored headers and
		// callback.
		if (adLoader != null && AdLoader.isHtmlMarkup(adLoader.headers)
				&& adLoader.callback != null) {
			adLoader.mediated = false;
			adLoader.adContent = new MraidAdController(adLoader.markup.trim(),
					adLoader.headers, adLoader.callback, this);
			return;
		}
		// VAST backup markup gets a fresh VideoAdController registered under this ad spot id,
		// replacing any earlier one, and loads the markup through it.
		if (adLoader != null && AdLoader.isVastMarkup(adLoader.headers)) {
			adLoader.mediated = false;
			AdRegistry registry = AdRegistry.getInstance();
			HashMap<String, AdContent> controllerList;
			if (registry.getControllers() == null) {
				Log.d("vmax", "SINGLETON: BackupAD Inititializing hashmap");
				controllerList = new HashMap<String, AdContent>();
			} else {
				controllerList = registry.getControllers();
			}
			VideoAdController controller = new VideoAdController();
			controllerList.put(adSpotId, controller);
			registry.setControllers(controllerList);
			Log.d("vmax",
					"SINGLETON: BackupAD advastController added with adspotId: " + adSpotId);
			adLoader.adContent = registry.getControllers().get(adSpotId);
			// Only an extraction header of exactly "1" keeps the markup for getVastAd; any other
			// value or no header clears it.
			if (adLoader.headers.containsKey("X-VSERV-ALLOW-EXTRACTION")) {
				if (adLoader.headers.get("X-VSERV-ALLOW-EXTRACTION").equals("1")) {
					VmaxVastAd ad = new VmaxVastAd();
					ad.setVastMarkup(adLoader.markup);
					setVastAD(ad);
				} else {
					setVastAD(null);
				}
			} else {
				setVastAD(null);
			}
			((VideoAdController) adLoader.adContent).loadAd(adLoader.markup,
					adLoader.headers, adLoader.callback, this);
		}
	}

	final ResponseHeaders getAdConfig() {
		// Never returns null: before a response exists it returns a ResponseHeaders built from
		// null, so callers chain getters without checking the config itself.
		if (adLoader != null && adLoader.adContent != null
				&& adLoader.adContent.getResponse() != null)
			return adLoader.adContent.getResponse();
		else
			return new ResponseHeaders(null);
	}


	private void showVastAd() {
		Log.d("vmax", "Inside showVastAd: ");

		// rewardPending marks that the reward for this showing has not been settled; willDismissAd
		// checks it when the video closes.
		vastShowing = true;
		rewardPending = true;

		// The response must be an AdResponse with a video URL; otherwise the state becomes
		// AD_LOAD_FAILED and no listener callback is sent.
		if (vastSource != null
				&& ((AdResponse) vastSource).getVideoUrl(getContext()) != null) {
			Log.d("vmax",
					"Inside showVastAd: "
							+ ((AdResponse) vastSource).getVideoUrl(getContext()));
			// With the popup still showing, dismissal is scheduled; otherwise the state is set
			// directly. notifyAdLoaded below sets AD_LOADED in both cases.
			if (dummyPopup != null && dummyPopup.isShowing()) {
				dismissDummyPopup();
			} else {
				adState = AD_LOADED;
			}

			// vastVideoUrl, when non-empty, is used instead of the response's video URL.
			String videoUrl = TextUtils.isEmpty(vastVideoUrl) ? ((AdResponse) vastSource)
					.getVideoUrl(getContext()) : vastVideoUrl;
			// In-content video plays in the app's own container through the player from
			// setVideoPlayerDetails instead of a full-screen activity.
			if(uxType == UX_INTERSTITIAL && inContentVideo) {
				Bundle videoBundle = new Bundle();
				videoBundle.putString("video_url", videoUrl);
				videoBundle.putString("close_delay", String.valueOf(getAdConfig().getDelay()));
				videoBundle.putString("contenturl", contentUrl);
				videoBundle.putString("adSpotId", adSpotId);
				inlineVideo = new VmaxVastInlineVideo(videoContainer, videoPlayer, context, videoBundle);
			} else {
				Intent intent;
				if(isFrameAd()) {
					intent = new Intent(getContext(), VastBillBoardFrameActivity.class);
				} else {
					intent = new Intent(getContext(), VastBillBoardActivity.class);
				}
				intent.putExtra("video_url", videoUrl);
				intent.putExtra("adSpotId", adSpotId);
				intent.putExtra("close_delay", getAdConfig().getDelay());
				// The response config turns the requested orientation (-1 when none) into the one
				// the activity locks; previous_orientation lets the activity restore the app's
				// own.
				int orientation = getAdConfig().resolveOrientation(
						requestedOrientation);
				intent.putExtra("screen_orientation", orientation);
				intent.putExtra("previous_orientation",
						previousOrientation);
				if (isFrameAd()) {
					intent.putExtra("video_frame", frameAd);
					intent.putExtra("video_port_frame", isPortFramePresent);
					intent.putExtra("video_land_frame", isLandFramePresent);
					intent.putExtra("video_close_frame", isCloseFramePresent);
					intent.putExtra("video_close_small_frame", isCloseSmallFramePresent);
				}
				if (getAdConfig().getReward() != null) {
					intent.putExtra("video_reward_amount", rewardAmount);
					String currencyName = getAdConfig().getReward().toString();
					intent.putExtra("video_reward_header", currencyName);
				}

				// Needs an Activity context, both for starting the activity and for the transition
				// override after it.
				getContext().startActivity(intent);
				// To remove transition pop up
				((Activity) getContext()).overridePendingTransition(0, 0); 
			}
			notifyAdLoaded();
			dismissDummyPopup();
		} else {
			Log.d("vmax", "Inside showVastAd no ad: ");
			adState = AD_LOAD_FAILED;
		}

		// Cleared after every attempt, so the next ad does not reuse this video URL.
		vastVideoUrl = null;
	}

	final void attachWebView() {
		try {
			// Ownership moves from the pending web view to the shown one; pendingWebView is null
			// afterwards.
			adWebView = pendingWebView;
			pendingWebView = null;

			// Interstitial HTML is handed to the MRAID controller to display with the orientation
			// lock chosen in showDummyPopup; it is not added to this layout.
			if (uxType == UX_INTERSTITIAL) {
				if (dummyPopup != null && dummyPopup.isShowing()) {
					dismissDummyPopup();
				} else {
					adState = AD_LOADED;
				}
				adWebView.setBackgroundColor(Color.parseColor(webViewColor));

				((MraidAdController) adLoader.adContent).displayAd(adWebView,
						orientationLocked, webViewColor);
				// The client is reset after each attach, for both kinds.
				adWebViewClient.setReady(false);
			} else {
				// Banners are centred in this layout at wrap-content size, and any earlier ad view
				// is removed first.
				RelativeLayout.LayoutParams params = null;
				try {
					removeAllViews();
					params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(CENTER_IN_PARENT);

					adWebView.setBackgroundColor(Color.parseColor(bannerBgColor));

					// For inline banners, the web view is sized from "sbd" in dp converted to
					// pixels. For example, "300x250" with scale "80" gives 240x200 dp and a page
					// zoom of 0.8 set by script.
					if (uxType == UX_BANNER && inlineDisplay && adSettings != null) {
						Log.d("vmax", "Apply AdSettings: ");
						if (adSettings.containsKey("sbd")) {
							String adSize = adSettings.get("sbd");
							String[] adDimen = adSize.toLowerCase().split("x");
							// Inline sizes have already passed isInlineSettingsValid (any letter
							// case), so the split here sees "<width>x<height>", in dp.
							float modWidth = Integer.parseInt(adDimen[0]);
							float modHeight = Integer.parseInt(adDimen[1]);
							params = new RelativeLayout.LayoutParams(Utility.convertDpToPixel((int) modWidth),
									Utility.convertDpToPixel((int) modHeight));
							params.addRule(CENTER_IN_PARENT);

							if (adSettings.containsKey("scale")) {
								String scale = adSettings.get("scale");
								Log.d("vmax", "scale: " + scale);
								float scalepercent = Integer.parseInt(scale);
								int width = (int) ((modWidth / 100) * scalepercent);
								int height = (int) ((modHeight / 100) * scalepercent);
								Log.d("vmax", "scalewidth: " + width);
								Log.d("vmax", "scaleheight: " + height);

								params = new RelativeLayout.LayoutParams(
										Utility.convertDpToPixel(width),
										Utility.convertDpToPixel(height));
								params.addRule(CENTER_IN_PARENT);

								adWebView
								.loadUrl("javascript:document.body.style.zoom="
										+ (scalepercent / 100.0F));
								adWebView.setLayoutParams(params);
							}
						}
					}

					// Inline banners without "scale" get the unscaled size params here; others get
					// centred wrap-content params.
					addView(adWebView, params);

					adWebViewClient.setReady(false);
					// Refresh starts only after the new banner is attached, so the next cycle
					// counts from its display.
					if (refreshTimer != null) {
						if (refreshEnabled
								&& getAdConfig().getRefreshRate() > 0) {
							refreshTimer.setAllowFastRefresh(true);
							setRefreshRate(getAdConfig().getRefreshRate());
						} else {
							refreshTimer.setAllowFastRefresh(false);
						}
						refreshTimer.startRefresh();
					}
				} catch (Exception e) {
					// If sizing throws, for example on an unparsable size or scale, the view is
					// still added with the params built so far, and refresh still starts.
					addView(adWebView, params);

					adWebViewClient.setReady(false);
					if (refreshTimer != null) {
						if (refreshEnabled
								&& getAdConfig().getRefreshRate() > 0) {
							refreshTimer.setAllowFastRefresh(true);
							setRefreshRate(getAdConfig().getRefreshRate());
						} else {
							refreshTimer.setAllowFastRefresh(false);
						}
						refreshTimer.startRefresh();
					}
				}
			}

			// Sent for both kinds; it stops the timer and, unless the load is silent, fires
			// adViewDidLoadAd.
			notifyAdLoaded();
			adWebView.clearCache(true);
			// Touches on the shown web view are reported as interactions through onTouch.
			adWebView.setOnTouchListener(this);
		} catch (Exception ex) {
			adState = AD_LOAD_FAILED;
			didFailedToLoadAd("VmaxAdView failed." + ex.getMessage());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Refresh stops when the view leaves the window, and the MRAID controller's shared static
		// receiver is unregistered if it is registered.
		try {
			if (refreshTimer != null)
				refreshTimer.stopRefresh();

			if (MraidAdController.configReceiver != null
					&& MraidAdController.configReceiver.isRegistered()) {
				MraidAdController.configReceiver.unregister();
			}
			super.onDetachedFromWindow();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.i("vmax", "onAttachedToWindow");
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Refresh pauses while the window lacks focus and resumes when it returns.
		if (refreshTimer != null) {
			if (hasWindowFocus) {
				refreshTimer.resumeRefresh();
			} else {
				refreshTimer.pauseRefresh();
			}
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	public PlacementType getPlacementType() {
		if (uxType == UX_BANNER) {
			return PlacementType.BANNER;
		} else if (uxType == UX_FRAME) {
			return PlacementType.FRAME;
		} else if (uxType == UX_NATIVE) {
			return PlacementType.NATIVE;
		} else if (uxType == UX_INTERSTITIAL && inContentVideo) {
			// In-content video is told apart from a plain interstitial only by its flag.
			return PlacementType.IN_CONTENT_VIDEO;
		} else {
			return PlacementType.INTERSTITIAL;
		}
	}

	@Override
	public void onCallRefresh() {
		// AdRefreshTimer's callback is posted to refreshHandler instead of calling loadAd
		// directly.
		refreshHandler.sendEmptyMessage(0);
	}

	/**
	 * Built while the view's fields initialise, so it runs on the looper of the constructing
	 * thread, the UI thread for a view.
	 */
	private Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// A refresh first tells the listener the current banner is going away, then loads
				// silently and keeps a requested orientation.
				if (uxType == UX_BANNER) {
					if (adListener != null)
						adListener.willDismissAd(VmaxAdView.this);

					// silentLoad makes the next load add "rr" and suppresses its loaded or failed
					// callback.
					silentLoad = true; // need to be sent in ad request

					if (requestedOrientation != -1) {
						loadAdWithOrientation(requestedOrientation);
					} else {
						loadAd();
					}
				}
				break;
			}
			}
			return true;
		}
	});

	// Touch Events
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Only ACTION_DOWN counts as an interaction, and returning false leaves the touch to the
		// web view.
		if (action == MotionEvent.ACTION_DOWN) {
			
		     if (adListener != null) {
			      adListener.didInteractWithAd(VmaxAdView.this);
		     }
		}
		return false;
	}

	public void willPresentAd() {
		Log.i("vmax", "Inisde willPresentAd");
		if (adListener != null) {
			adListener.willPresentAd(VmaxAdView.this);
		}
	}

	public void didInteractWithAd() {
		Log.i("vmax", "Inisde didInteractWithAd");
		if (adListener != null) {
			adListener.didInteractWithAd(VmaxAdView.this);
		}
	}

	public void willDismissAd() {
		Log.i("vmax", "Inisde willDismissAd");
		try {
			// A dismissed ad stops any remaining timer, and an interstitial returns to
			// STATE_DEFAULT so a new load is accepted.
			if (timer != null) {
				timerCancelled = true;
				timer.onFinish();
				timer.cancel();
				timer = null;
			}

			if (uxType == UX_INTERSTITIAL) {
				adState = STATE_DEFAULT;
			}
			
			if(inlineVideo != null) {
				inlineVideo = null;
			}
			
			// The popup is dismissed at once, then dismissDummyPopup may post a second, delayed
			// dismissal.
			if (dummyPopup != null) {
				dummyPopup.dismiss();
			}

			dismissDummyPopup();

			if (adListener != null) {
				adListener.willDismissAd(VmaxAdView.this);
			
				// An empty string makes VastCacheDeleteTask delete the cached VAST video instead
				// of downloading one; the task runs only when a listener is set.
				VastCacheDeleteTask executor = new VastCacheDeleteTask() {
					@Override
					protected void onPostExecute(Object result) {
						if (((String) result).equals("true")) {
							Log.d("vmax", "Vast media cache deleted");
						}
					}
				};
				executor.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, "");
			}
			
			// The reward logic below runs only after a VAST or rewarded partner video was shown,
			// and only once per showing.
			if(!vastShowing)
				return;
			
			vastShowing = false;
			
			if (rewardedVideo == null || getAdConfig().getReward() == null)
				return;

			// While the reward is still pending and the controller registered for this ad spot id
			// returns true from isSkipped, the wallet is credited rewardAmount, the delegate is
			// told, and rewardPending is cleared so this happens once.
			if (rewardPending && ((VideoAdController) AdRegistry.getInstance()
					.getControllers().get(adSpotId)).isSkipped()) {

				rewardPending = false;
				rewardedVideo.getWalletElement().awardVirtualCurrency(rewardAmount);
				rewardedVideo.getDelegate().onRewardVideoCompleted(rewardAmount);
				if (rewardedVideo.getDelegate().handleShowPostPopup(
						RewardVideoDelegate.postMessage, RewardVideoDelegate.postTitle)) { // For vast rewarded video ad
					showPostRewardPopup();
				}

			} else if (!rewardPending && isVideoComplete
					&& rewardedVideo.getDelegate().handleShowPostPopup(
							RewardVideoDelegate.postMessage, RewardVideoDelegate.postTitle)) {
				// Otherwise the post popup shows only when the reward was already settled and the
				// static isVideoComplete is set.
				Log.i("vmax", "show post popup");
				showPostRewardPopup();
			}
		} catch (Exception ex) {
		}
	}

	public void willLeaveApp() {
		if (adListener != null) {
			adListener.willLeaveApp(VmaxAdView.this);
		}
	}

	/*
	 * This function sends the load callback for interstitial.
	 */
	private void notifyAdLoaded() {
		adState = AD_LOADED;

		try {
			if (timer != null) {
				timerCancelled = true;
				timer.onFinish();
				timer.cancel();
				timer = null;
			}
		} catch (Exception ex) {
		}

		// A silent refresh load skips the callback; the flag is cleared afterwards so the next
		// load reports normally.
		if (adListener != null && !silentLoad) {
			adListener.adViewDidLoadAd(VmaxAdView.this);
		}
		silentLoad = false;
	}

	final void notifyAdCached() {
		adState = AD_CACHED;
		// Without a listener, adCached stays false and readyForAd stays false, so a later cacheAd
		// only logs that the request is in process.
		if (adListener != null) {
			adCached = true;
			try {
				if (timer != null) {
					timerCancelled = true;
					timer.onFinish();
					timer.cancel();
					timer = null;
				}
			} catch (Exception ex) {
			}

			// Video responses are downloaded by VastCacheTask before being reported, unless
			// Utility.getNetworkClass returns "3" or there is no video URL. In that case, or for
			// other content, the listener is told at once.
			if (vastSource instanceof AdResponse
					&& !Utility.getNetworkClass(this.getContext()).equals("3")
					&& !TextUtils.isEmpty(((AdResponse) vastSource).getVideoUrl(getContext()))) {
				new VastCacheTask(VmaxAdView.this).executeOnExecutor(
						BackgroundTask.THREAD_POOL_EXECUTOR,
						((AdResponse) vastSource).getVideoUrl(getContext()));
			} else {
				vastVideoUrl = null;
				adListener.adViewDidCacheAd(VmaxAdView.this);
			}
		}

		// Show when ready
		if (showWhenReady) {
			// Completes a showAd call that arrived while the request was still running.
			showWhenReady = false;
			showAd();
		}
	}

	private String downloadVideo(String url, String filetype) {
		try {
			// The file goes to cacheDir/Video/<adSpotId><filetype>; mkdir does nothing when the
			// folder already exists.
			String videoDir = this.getContext().getCacheDir().getAbsolutePath()
					+ File.separator + "Video";
			File videoFile = new File(videoDir);
			videoFile.mkdir();

			URL videoUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) videoUrl
					.openConnection();

			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.connect();
			File file = new File(videoFile, adSpotId + filetype);
			FileOutputStream out = new FileOutputStream(file);

			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies in chunks of up to 1024 bytes until read reports the end of the stream.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			connection.disconnect();
			return file.getAbsolutePath();

		} catch (Exception ex) {
			Log.d("Error....", ex.toString());
		}
		// Any failure returns an empty string instead of a path.
		return "";
	}

	/**
	 * Deletes the cached vast media file
	 */
	String deleteVastCache() {
		// Same path that downloadVideo uses with "vast.mp4". The result is "true" or "false" as a
		// string for willDismissAd's task.
		return String.valueOf(new File(getContext().getCacheDir(), "Video" + File.separator + adSpotId + "vast.mp4").delete());
	}

	public void vmax_onVideoView(boolean play, int progress, int duration) {
		if (adListener != null) {
			// vastSource is cleared only when a listener is set and playback starts.
			if (play) {
				vastSource = null;
			}
			adListener.onVideoView(play, progress, duration);
		}
	}

	/**
	 * This function send callback for ad expanded.
	 */
	public void onAdExpandVmax() {
		if (adListener != null) {
			adListener.onAdExpand();
		}
	}

	/**
	 * This function send callback for ad collapsed.
	 */
	public void onAdCollapsedVmax() {
		if (adListener != null) {
			adListener.onAdCollapsed();
		}
	}

	public void didFailedToLoadAd(String error) {
		try {
			// readyForAd is set first, so the listener may retry from inside its failure callback.
			readyForAd = true;

			if (loadingSpinner.getParent() != null) {
				loadingSpinner.setVisibility(View.GONE);
				requestLayout();
			}

			adState = AD_LOAD_FAILED;
			// The timer is stopped, so a later timeout does not report a second failure.
			if (timer != null) {
				timerCancelled = true;
				timer.onFinish();
				timer.cancel();
				timer = null;
			}
			// A silent refresh failure is not reported. loadRequested chooses between the load and
			// cache failure callbacks, and the pending web view is dropped only when the listener
			// is told.
			if (adListener != null && !silentLoad) {
				if (loadRequested) {
					adListener.didFailedToLoadAd(error);
				} else {
					adListener.didFailedToCacheAd(error);
				}
				pendingWebView = null;
			}
			silentLoad = false;

			// A failed banner still schedules the next refresh. Other kinds restore the activity's
			// previous orientation, which needs an Activity context.
			if (uxType == UX_BANNER && refreshTimer != null) {
				if (refreshEnabled && getAdConfig().getRefreshRate() > 0) {
					refreshTimer.setAllowFastRefresh(true);
					setRefreshRate(getAdConfig().getRefreshRate());
				} else {
					refreshTimer.setAllowFastRefresh(false);
				}
				refreshTimer.startRefresh();
			} else {
				((Activity) getContext()).setRequestedOrientation(previousOrientation);
			}
			// Removes the placeholder at once, but only while it is showing and the host is
			// resumed.
			dismissDummyPopupImmediat();
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Get the uxType for the VmaxAdView
	 *
	 * @return
	 */
	public int getUxType() {
		return uxType;
	}

	/**
	 * Get info whose content is presented as a Frame ad.
	 *
	 * @return
	 */
	public boolean isFrameAd() {
		return frameAd;
		
	}
	
	/**
	 * Get info whose content is presented as a Native ad.
	 *
	 * @return
	 */
	public boolean isNativeAd() {
		return nativeLayout;
		
	}

	private void showDummyPopup() {
		try {
			Log.i("vmax", "showDummyPopup");
			
			// A requested orientation is applied to the activity only for non-frame ads;
			// orientationLocked then goes to the MRAID controller in attachWebView.
			if (requestedOrientation != -1) {
				if (!isFrameAd()) {
					((Activity) getContext())
					.setRequestedOrientation(requestedOrientation);
					Log.i("vmax", "showDummyPopup mRequestedOrientation");
					orientationLocked = true;
				} else {
					orientationLocked = false;
				}
			} else {
				orientationLocked = false;
			}
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The layout and the close button are looked up by name in the host app's resources,
			// so both must exist there.
			final RelativeLayout layout = (RelativeLayout) inflater.inflate(getResources().getIdentifier("vmax_billboard_layout", "layout", getContext().getPackageName()), null);

			closeButton = (ImageView) layout.findViewById(context.getResources().getIdentifier("iv_cancel_button", "id",context.getPackageName()));
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("vmax", "mBillBoardCloseBtn onClick");
					// Closing the placeholder cancels the request and reports "Timed out".
					cancelAdOnTimeout();
				}
			});
			
			// A black web view is placed behind the layout's children once the layout has been
			// posted.
			final WebView webView = new WebView(getContext());
			webView.setBackgroundColor(getResources().getColor(
					android.R.color.black));
			layout.post(new Runnable() {
				@Override
				public void run() {
					layout.addView(webView, 0);
				}
			});

			// Full-screen and focusable, so it covers the activity until dismissed.
			dummyPopup = new PopupWindow(layout,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);

			dummyPopup.setFocusable(true);
			dummyPopup.setOutsideTouchable(true);
			dummyPopup.getContentView().setFocusableInTouchMode(true);
			
			((Activity) getContext()).findViewById(android.R.id.content).post(
					new Runnable() {
					@Override
					public void run() {
						// The popup shows only if the request has not failed by then, it is not
						// already showing, and the host is resumed.
						if (adState != AD_LOAD_FAILED
								&& !dummyPopup.isShowing()
								&& visibleToUser) {
							try {
								dummyPopup.showAtLocation(layout,
										Gravity.CENTER, 0, 0);
							} catch (Exception ex) {
							}
						}
					}
				});
		} catch (Exception ex) {
		}
	}

	/**
	 * Cancels the pending ad and reports a timeout to the listener
	 */
	void cancelAdOnTimeout() {
		Log.i("vmax", "Cancel Ad on timeout");
		// The loader is cancelled first, then the popup is cleared and "Timed out" reported. For
		// MRAID content, any expanded view is collapsed as well.
		if (adLoader != null) {
			adLoader.cancel();
			if (adLoader.adContent instanceof MraidAdController) {
				if (dummyPopup != null) {
					dummyPopup.dismiss();
				}
				dismissDummyPopup();
				((MraidAdController) adLoader.adContent)
				.dismissExpandView();
				didFailedToLoadAd("Timed out");
				return;
			} else if (adLoader.adContent instanceof NativeAdContent) {
				if (mediationSelector != null) {
					mediationSelector.destroyView();
					mediationSelector = null;
					if (dummyPopup != null) {
						dummyPopup.dismiss();
					}
					dismissDummyPopup();
					didFailedToLoadAd("Timed out");
					return;
				}
			} else {
				if (dummyPopup != null) {
					dummyPopup.dismiss();
				}
				dismissDummyPopup();
				didFailedToLoadAd("Timed out");
				return;
			}
		} else {
			// With no loader there is nothing to cancel, so only the popup and the failure report
			// apply.
			if (dummyPopup != null) {
				dummyPopup.dismiss();
			}
			dismissDummyPopup();
			didFailedToLoadAd("Timed out");
		}
	}

	private void startCacheTimer() {
		// timer always holds the most recently started timer; every stop sequence in this class
		// works on whichever kind it is.
		timer = new CacheTimer(this, timeOut,
				timeOutUnit).start();
	}

	private void startBannerTimer() {
		timer = new BannerTimer(this, timeOut,
				timeOutUnit).start();
	}

	private void startInterstitialTimer() {
		timer = new InterstitialTimer(this,
				timeOut, timeOutUnit).start();
	}

	final void dismissDummyPopup() {

		Log.i("vmax", "Inside dismissDummyPopup");

		try {
			// During mediation, a showing popup is dismissed at once, but nothing happens while
			// the host is paused.
			if (adState == AD_MEDIATION) {
				if (dummyPopup != null && dummyPopup.isShowing()) {

					if (!visibleToUser) {
						return;
					}

					dummyPopup.dismiss();

				} else if (dummyPopup != null){
					if (!visibleToUser) {
						return;
					}

					dummyPopup.dismiss();
				}
			} else if (dummyPopup == null || !dummyPopup.isShowing()) {

				if (dummyPopup != null) {
					// Outside mediation, the dismissal is posted 2000 ms later whether or not the
					// popup is showing yet, so a popup that appears within that delay is still
					// removed.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (visibleToUser)
								dummyPopup.dismiss();
						}
					}, 2000);
				}
			} else {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (visibleToUser)
							dummyPopup.dismiss();
					}
				}, 2000);
			}
		} catch (Exception ex) {
		}
	}

	private void resumeMraidAd() {
		// Tells the MRAID controller that its content has loaded; other content kinds are ignored.
		if (adLoader != null && adLoader.adContent != null
				&& adLoader.adContent instanceof MraidAdController) {
			((MraidAdController) adLoader.adContent).onContentLoaded();
		}
	}

	public int getPreviousOrientation() {
		return previousOrientation;
	}

	/**
	 * This function dismiss the dummy popup for the VmaxAdView.
	 */
	public void dismissDummyPopupImmediat() {
		// Used from the failure path so the placeholder does not stay up for the delay.
		if (dummyPopup != null && dummyPopup.isShowing() && visibleToUser) {
			dummyPopup.dismiss();
		}
	}

	public void setBlockAd(boolean block_ad) {
		// The value is stored in the "vmax_BlockAd" preferences, so it applies to every view and
		// survives restarts. From API 11 the multi-process mode is used, and commit writes
		// synchronously.
		final String BlockAdKey = "blockAdKey";
		blockAd = block_ad;
		SharedPreferences prefs = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			prefs = context.getSharedPreferences("vmax_BlockAd",
					Context.MODE_MULTI_PROCESS);
		}else{
			prefs = context.getSharedPreferences("vmax_BlockAd",
					Context.MODE_PRIVATE);
		}

		prefs.edit().putBoolean(BlockAdKey, blockAd).commit();
	}

	/**
	 * A missing key or an error means ads are not blocked.
	 */
	private boolean isBlockAdEnabled() {
		try {
			final String BlockAdKey = "blockAdKey";

			SharedPreferences prefs = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefs = context.getSharedPreferences("vmax_BlockAd",
						Context.MODE_MULTI_PROCESS);
			}else{
				prefs = context.getSharedPreferences("vmax_BlockAd",
						Context.MODE_PRIVATE);
			}

			// A missing key reads as not blocked.
			if (!prefs.contains(BlockAdKey)) {
				return false;
			} else {
				return prefs.getBoolean(BlockAdKey, false);
			}
		} catch (Exception ex) {
			return false;
		}

	}

	public void setShowAdsSessionCount(int sessionCount) {
		// Only the first value ever stored counts: once the key exists, later calls return without
		// changing anything.
		final String startAfterCountKey = "startAfterCount_start";
		try {
			showAdsSessionCount = sessionCount;

			SharedPreferences prefs = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefs = context.getSharedPreferences("vmax_startAfterCount",
						Context.MODE_MULTI_PROCESS);
			}else{
				prefs = context.getSharedPreferences("vmax_startAfterCount",
						Context.MODE_PRIVATE);
			}

			if (prefs.contains(startAfterCountKey)) {
				return;
			}

			prefs.edit().putInt(startAfterCountKey, showAdsSessionCount)
					.commit();
			int storedCount = prefs
					.getInt(startAfterCountKey, 0);

			// For example, a count of 3 blocks ads now; each finish call lowers it by 1, and after
			// three calls loadSessionCount finds 0 and allows ads.
			if (storedCount <= 0) {
				sessionAllowed = true; // allow ads from this session
			} else {
				sessionAllowed = false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// A storage failure blocks ads for this view.
			sessionAllowed = false;
		}

	}

	private void loadSessionCount() {
		final String startAfterCountKey = "startAfterCount_start";
		try {
			SharedPreferences prefs = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefs = context.getSharedPreferences("vmax_startAfterCount",
						Context.MODE_MULTI_PROCESS);
			}else{
				prefs = context.getSharedPreferences("vmax_startAfterCount",
						Context.MODE_PRIVATE);
			}

			// Without a stored count, sessionAllowed keeps its current value, which is true by
			// default.
			if (!prefs.contains(startAfterCountKey)) {
				return;
			}
			int storedCount = prefs
					.getInt(startAfterCountKey, showAdsSessionCount);

			if (storedCount <= 0) {
				sessionAllowed = true; // allow ads from this session
			} else {
				sessionAllowed = false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// A read failure allows ads, the opposite of a failure in setShowAdsSessionCount.
			sessionAllowed = true; // show the ads for first session
		}

	}

	/**
	 * This function used to set default for countries blocking.
	 *
	 * @param countryList
	 *            - Vector<CountryNames>
	 * @param attribute
	 *            - CountryAttributes
	 * @param defaultSet
	 *            - boolean
	 */
	public void setBlockCountries(Vector<CountryNames> countryList,
			CountryAttributes attribute, boolean defaultSet) {
		// The list, attribute and default are kept so checkServerCountry can apply a
		// server-supplied code later.
		countryListSet = true;
		blockedCountries = countryList;
		countryAttributes = attribute;
		defaultCountryAllowed = defaultSet;
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telManager.getNetworkOperator();
			String operatorCountry = null;
			if (networkOperator != null && networkOperator.length() > 0) {
				// The first three characters of the network operator string are the mobile country
				// code and are matched against the list.
				operatorCountry = networkOperator.substring(0, 3);
				checkCountry(blockedCountries, countryAttributes,
						defaultCountryAllowed, operatorCountry.trim());
			} else {
				// With no operator, for example without a SIM, ads are allowed and that value is
				// stored.
				countryAllowed = true;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					countryPrefs = context.getSharedPreferences("vmax_Country",
							Context.MODE_MULTI_PROCESS);
				} else {
					countryPrefs = context.getSharedPreferences("vmax_Country",
							Context.MODE_PRIVATE);
				}

				countryPrefs.edit().putBoolean(countryPrefKey, countryAllowed)
						.commit();

			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}



	final void checkCountry(Vector<CountryNames> list,
			CountryAttributes attribute, boolean defaultSet, String code) {

		try {
			// Returns at the first entry whose values include the parsed code. A null list or a
			// non-numeric code throws and falls back to defaultSet without storing anything.
			boolean found = false;
			Enumeration<CountryNames> countries = list.elements();
			while (countries.hasMoreElements()) {
				CountryNames countryInfo = countries
						.nextElement();
				int[] codes = countryInfo.getAllValues();
				if (code != null) {
					for (int i = 0; i < codes.length; i++) {
						if (codes[i] == Integer.parseInt(code
								.trim())) {
							found = true;
							break;
						}
					}

					if (found == true) {
						break;
					}
				}

			}

			// A match with EXCLUDE blocks ads, a match with any other attribute allows them, and
			// no match uses defaultSet. The result is stored for isCountryAllowed.
			if (found == true) {
				if (attribute.equals(CountryAttributes.EXCLUDE)) {
					countryAllowed = false;
				} else {
					countryAllowed = true;
				}
			} else {
				countryAllowed = defaultSet;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				countryPrefs = context.getSharedPreferences("vmax_Country",
						Context.MODE_MULTI_PROCESS);
			} else {
				countryPrefs = context.getSharedPreferences("vmax_Country",
						Context.MODE_PRIVATE);
			}

			countryPrefs.edit().putBoolean(countryPrefKey, countryAllowed)
					.commit();

		} catch (Exception ex) {
			countryAllowed = defaultSet;
		}
	}

	/**
	 * Applies the country code received from the server, or the default
	 * setting when no code is available.
	 */
	void checkServerCountry() {
		try {
			// countryCode, when present, is matched against the list from setBlockCountries;
			// otherwise the default is applied and stored.
			if (countryCode != null && !countryCode.trim().equals("")) {
				checkCountry(blockedCountries, countryAttributes,
						defaultCountryAllowed, countryCode);
				return;
			}
			countryAllowed = defaultCountryAllowed;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				countryPrefs = context.getSharedPreferences("vmax_Country",
						Context.MODE_MULTI_PROCESS);
			} else {
				countryPrefs = context.getSharedPreferences("vmax_Country",
						Context.MODE_PRIVATE);
			}
			countryPrefs.edit().putBoolean(countryPrefKey, countryAllowed)
					.commit();
		} catch (Exception ex) {
			return;
		}
	}

	final String fetchServerCountry() throws Exception {

		final String countryUrl = "http://geo.example/get-iso-country.php";
		// called on AdDownloadTask's worker thread: wait there for the answer
		final CountDownLatch answered = new CountDownLatch(1);
		// Blocks the calling thread on the latch until either listener fires, so it must not run
		// on the UI thread. If only the completion listener fires, it returns whatever
		// serverCountry already held, null on first use.
		try {
			HttpUtils.RequestTask task = new HttpUtils(). new RequestTask(0, countryUrl.trim(),
					new HttpUtils.ResponseListener() {
				@Override
				public void onResponse(Object response, Map headers) {
					serverCountry = (String) response;
					answered.countDown();
				}
			},new HttpUtils.CompletionListener() {
				@Override
				public void onFinished(Object error) {
					answered.countDown();
				}
			}, UserAgent.buildHeaders(context), 0);
			task.execute();
			answered.await();
			Log.i("vmax", "server data: " + serverCountry);
			return serverCountry;
		} catch (Throwable t) {
			throw t;
		}

	}

	/**
	 * This function checks whether ads are allowed for the stored country setting.
	 *
	 * @return flag
	 */
	final boolean isCountryAllowed() {

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				countryPrefs = context.getSharedPreferences("vmax_Country",
						Context.MODE_MULTI_PROCESS);
			} else {
				countryPrefs = context.getSharedPreferences("vmax_Country",
						Context.MODE_PRIVATE);
			}

			// With no stored value, which is the case before setBlockCountries runs on any view,
			// ads are allowed.
			if (!countryPrefs.contains(countryPrefKey)) {
				return true;
			}

			return countryPrefs.getBoolean(countryPrefKey, countryAllowed);
		} catch (Exception ex) {
			return true;
		}
	}

	/**
	 * This function used to decrement showAdSession count by 1.
	 */
	public void finish() {
		final String startAfterCountKey = "startAfterCount_start";
		try {
			SharedPreferences prefs = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefs = context.getSharedPreferences("vmax_startAfterCount",
						Context.MODE_MULTI_PROCESS);
			}else{
				prefs = context.getSharedPreferences("vmax_startAfterCount",
						Context.MODE_PRIVATE);
			}

			int storedCount = 0;

			// Each call lowers a positive stored count by one. At zero, ads are allowed and the
			// count stays at zero.
			if (prefs.contains(startAfterCountKey)) {

				storedCount = prefs.getInt(startAfterCountKey,
						showAdsSessionCount);

				if (storedCount > 0) { // decrement the count by 1
					prefs.edit()
							.putInt(startAfterCountKey, storedCount - 1)
							.commit();
					sessionAllowed = false;
				} else {
					sessionAllowed = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			sessionAllowed = true;
		}

		// A mediation popup is torn down and its flag cleared.
		if (mediationSelector != null) {
			mediationSelector.destroyView();
			mediationSelector.isPopUp = false;
		}

	}

	public void onBackPressed() {

		// The selector sees the back press first. If it showed a popup, that popup is closed here
		// and the dismiss callback fires.
		if (mediationSelector != null) {
			mediationSelector.onBackPressed();
			if (mediationSelector.isPopUp) {
				mediationSelector.destroyView();
				mediationSelector.isPopUp = false;
				willDismissAd();
			}
		}
		// An in-content video forwards the back press to its inline player.
		if (uxType == UX_INTERSTITIAL && inContentVideo) {
			if(inlineVideo != null)
				inlineVideo.onBackPressed();
		}
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setUserDidIAP(Boolean userDidIAP) {
		// The Boolean becomes "true", "false", or "null" for a null argument, and is sent as that
		// string in requestAd.
		this.userDidIAP = String.valueOf(userDidIAP);
	}

	public void setUserDidIncent(Boolean userDidIncent) {
		this.userDidIncent = String.valueOf(userDidIncent);
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setLanguageOfArticle(String languageOfArticle) {
		this.languageOfArticle = languageOfArticle;
	}

	/**
	 * Stored in the "vmax_viewMandatory" preferences, so every view in the app shares it.
	 */
	public void setDisplayOffline(boolean displayOffline) {
		try {
			final String viewMandatoryKey = "viewMandatoryKey";
			SharedPreferences prefs = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefs = context.getSharedPreferences("vmax_viewMandatory",
						Context.MODE_MULTI_PROCESS);
			}else{
				prefs = context.getSharedPreferences("vmax_viewMandatory",
						Context.MODE_PRIVATE);
			}
			prefs.edit().putBoolean(viewMandatoryKey, displayOffline).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getDisplayOffline() {
		try {
			final String viewMandatoryKey = "viewMandatoryKey";
			SharedPreferences prefs = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefs = context.getSharedPreferences("vmax_viewMandatory",
						Context.MODE_MULTI_PROCESS);
			}else{
				prefs = context.getSharedPreferences("vmax_viewMandatory",
						Context.MODE_PRIVATE);
			}
			// Reading also caches the value in the field; a failure yields false.
			displayOffline = prefs.getBoolean(viewMandatoryKey, false);
		} catch (Exception e) {
			e.printStackTrace();
			displayOffline = false;
		}
		return displayOffline;
	}

	public void showViewMandatory() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(offlineMessage);
		// The dialog cannot be cancelled, so the user must pick Retry or Exit.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(retryLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Retry repeats the kind of call last made: load when loadRequested is
						// set, cache otherwise.
						if (loadRequested) {
							loadAd();
						} else {
							cacheAd();
						}
					}
				});
		alertDialog.setNegativeButton(exitLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (viewMandatoryListener != null)
							viewMandatoryListener.onConnectionFailure();
						// Exit tells the listener, then System.exit ends the whole process.
						System.exit(0);
					}
				});
		alertDialog.show();

	}

	public void setViewMandatoryListener(
			ViewMandatoryListener viewMandatoryListener) {
		this.viewMandatoryListener = viewMandatoryListener;
	}

	/**
	 * showBanner API is used to set visibility as VISIBLE
	 * Show the Banner Ad View if it is hidden from the screen.
	 * The call is ignored unless a banner ad is loaded.
	 **/
	public void showBanner() {

		// Only a banner with a loaded ad changes; otherwise the call does nothing.
		if(this.uxType == UX_BANNER && this.adState == AD_LOADED) {
			Log.i("vmax","show banner");
			setVisibility(View.VISIBLE);
			resumeRefresh();
		}
	}

	/**
	 * hideBanner API is used to set visibility as GONE **/
	public void hideBanner() {
		if(this.uxType == UX_BANNER && this.adState == AD_LOADED) {
			Log.i("vmax","hide banner");
			setVisibility(View.GONE);
			pauseRefresh();
		}
	}


	/**
	 * This function will be called to set the custom parameters to pass the ad request.
	 *
	 * @param adSettings
	 *            - Map
	 */
	public void setAdSettings(Map<String, String> adSettings) {
		// The map is kept by reference, and cacheAd and loadAd put "an" and "rr" into it. An
		// unmodifiable map makes those puts throw, and the catch reports a cache or load failure.
		this.adSettings = adSettings;
	}

	/**
	 *	Set keyword to fetch particular given keyword related ads
	 ***/
	public void setKeyword(String keyword){
		// Forwarded to mediation partners and sent with every ad request.
		this.keyword = keyword;
	}

	final boolean checkClickTracked() {
		try {
			// Only clears isClickTracked: a null value from getMp, or one other than "1", sets it
			// false, while "1" leaves it as it was. Only an exception sets it back to true.
			if (getAdConfig().getMp() != null) {
				if (!getAdConfig().getMp().toString().equals("1")) {
					isClickTracked = false;
				}
			} else {
				isClickTracked = false;
			}
		} catch (Exception ex) {
			isClickTracked = true;
		}
		return isClickTracked;
	}

	public boolean isSpecificOrientation() {
		// True for any orientation passed to the WithOrientation calls; the plain calls reset it
		// to -1.
		if (requestedOrientation != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This function return the requested orientation value.
	 *
	 * @return int
	 */
	public int getRequestedOrientation() {
		return requestedOrientation;
	}

	/**
	 * This function restores the previous orientation.
	 */
	public void setPrevOrientation() {
		// Needs an Activity context; reapplies the orientation recorded before the request.
		Log.i("vmax", "setPrevOrientation");
		((Activity) getContext()).setRequestedOrientation(previousOrientation);
	}

	/**
	 * Cleared by onPause and set by onResume; the popup show and dismiss code checks it so that no
	 * window operations run while the host is paused.
	 */
	private boolean visibleToUser = true;

	/**
	 * This call must be added in the onPause life cycle method of the activity
	 * where vmaxAdView is hosted.
	 */
	public void onPause() {
		// The host must call this for a mediation partner, in-content player or native media view
		// to pause.
		visibleToUser = false;
		if (mediationSelector != null) {
			mediationSelector.onPause();
		}
		
		if (uxType == UX_INTERSTITIAL && inContentVideo) {
			if(inlineVideo != null)
				inlineVideo.handlePauseVideo();
		}
		
		// A native media view pauses only when the direct native JSON exists.
		if (uxType == UX_NATIVE && nativeAdJson != null) {
			if(nativeMediaView != null)
				nativeMediaView.handlePauseVideo();
		}
	}

	/**
	 * This call must be added in the onResume life cycle method of the activity
	 * where vmaxAdView is hosted. This call helps to resume the video ad in the
	 * same state as it was paused.
	 */
	public void onResume() {
		// Resumes the partner or video and dismisses the placeholder popup if the ad is already
		// loaded.
		visibleToUser = true;
		if (mediationSelector != null) {

			mediationSelector.onResume();
		}
		
		if (uxType == UX_INTERSTITIAL && inContentVideo) {
			if(inlineVideo != null)
				inlineVideo.handleResumeVideo();
		}
		
		if (uxType == UX_NATIVE && nativeAdJson != null) {
			if(nativeMediaView != null)
				nativeMediaView.handleResumeVideo();
		}
		
		if (adState.equals(AD_LOADED)) {
			dismissDummyPopup();
		}
	}

	/**
	 * Call onDestroy method from Activity's onDestroy ();
	 */
	public void onDestroy() {
		Log.i("vmax", "vmax onDestroy");
		// Views are removed and the selector is destroyed; other fields keep their values.
		removeAllViews();
		if (mediationSelector != null) {

			if (mediationSelector.isPopUp) {
				mediationSelector.isPopUp = false;
			}
			mediationSelector.onDestroy();
		}
	}

	public void onNewIntent(Intent intent) {
		if (mediationSelector != null && mediationSelector.isPopUp) {
			mediationSelector.onNewIntent(intent);
		}
	}

	/**
	 * Handles the rotation of the ad on orientation change of an activity.
	 * Call onConfigurationChanged from the Activity onConfigurationChanged()
	 * callback method.
	 */
	public void onConfigurationChanged() {
		Log.d("vmax", "Inside onConfigurationChanged12: " + getAdState());
		Log.d("vmax", "Inside onConfigurationChanged12: " +uxType );
		// Acts only for a loaded interstitial. A mediated ad forwards the change to a showing
		// partner popup, and a direct frame MRAID ad repositions its frame when no orientation is
		// locked.
		if (uxType == UX_INTERSTITIAL && adState.equals(AD_LOADED)) {
			
			// adLoader is present whenever the state is AD_LOADED through this class's show paths.
			if(adLoader.mediated) {
				if (mediationSelector != null && mediationSelector.isPopUp) {
					mediationSelector.onConfigurationChanged();
				}
			} else {
				
				if (isFrameAd() && getAdConfig() != null && adLoader.adContent instanceof MraidAdController) {
					int orientation = getAdConfig()
							.resolveOrientation(getRequestedOrientation());
					// -1 from resolveOrientation means the ad follows the device rotation, so the
					// frame must be repositioned.
					if (orientation == -1) {
						((MraidAdController) adLoader.adContent)
						.updateFramePosition();
					}
				}
			} 
		}
	}

	/**
	 * This function sends the mediation impression urls.
	 */
	private void sendMediationImpressions() {

		// Impressions are fired from a new thread so showing is not held up by network calls.
		new Thread() {
			@Override
			public void run() {
				if (mediationSelector != null) {
					try {
						if (mediationSelector.mediationImpUrls != null
								&& mediationSelector.mediationImpUrls.size() > 0) {
							for (int i = 0; i < mediationSelector.mediationImpUrls
									.size(); i++) {
								// Impression URLs are stored under the string keys "0", "1", ...
								// and fired in that order.
								String impressionUrl = (String) mediationSelector.mediationImpUrls
										.get(String.valueOf(i));
								Log.i("vmax", "Mediation impression url: "
										+ impressionUrl);
								Log.i("vmax", "Mediation impression Request header: " + UserAgent.buildHeaders(context));
								HttpUtils httpUtils = new HttpUtils();
								HttpUtils.RequestTask requestTask = httpUtils.new RequestTask(0, impressionUrl.trim(), null,null, UserAgent.buildHeaders(context), 0);
								requestTask.execute();
							}
							// The map is cleared and dropped, so each impression is sent once even
							// if showAd runs again.
							mediationSelector.mediationImpUrls.clear();
							mediationSelector.mediationImpUrls = null;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}.start();

	}

	/**
	 * Nothing in this class reads these states; they are part of the public API.
	 */
	public enum MraidState {
		LOADING, DEFAULT, EXPANDED, HIDDEN, RESIZED
	};

	public enum PlacementType {
		BANNER, INTERSTITIAL, FRAME,NATIVE,IN_CONTENT_VIDEO
	};

	/**
	 *	getNativeAd function returns the Native element of Ad.
	 **/
	public NativeAd getNativeAd(){
		return nativeAd;
	}
	
	/**
	 * Built in ImageDownloadTask.onPostExecute and cleared by cancelAd for natives.
	 */
	NativeAd nativeAd;

	/**
	 * The vastVideo object contains the media and tracking information for a
	 * Vast Ad received on the cached ad. 
	 */
	public VmaxVastAd getVastAd() {

		// Calling this counts as showing: when markup is present it fires the loaded callback.
		// readyForAd is set in both cases so a new request can follow.
		if (vastAd != null) {
			readyForAd = true;
			notifyAdLoaded();
			return vastAd;
		} else {
			readyForAd = true;
			Log.i("vmax", "Vast markup not available!");
			return null;
		}
	}

	/**
	 * Set the vastVideo object
	 */
	public void setVastAD(VmaxVastAd ad) {
		vastAd = ad;
	}
	/**
	 * Set only through setVastAD, which loadBackupAd calls when the extraction header is "1".
	 */
	private VmaxVastAd vastAd = null;

	private boolean isNativeAllowed() {
		// Native ads must go through cacheAd, so both load calls fail for them.
		if (uxType == UX_NATIVE) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether the daily limit of rewarded video views is reached
	 */
	private boolean isRewardLimitReached() {
		try {
			String lastDate = null;
			long viewCount = 0L;
			long maxViews = 0L;
			SharedPreferences prefs;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The preferences file is named after the ad spot id, so each spot has its own cap
				// and counter.
				prefs = context.getSharedPreferences(adSpotId,
						Context.MODE_MULTI_PROCESS);
			} else {
				prefs = context.getSharedPreferences(adSpotId,
						Context.MODE_PRIVATE);
			}
			Date date = new Date();
			// The local calendar day in "yyyyMMdd" form; a count saved on an earlier day never
			// blocks.
			String today = new SimpleDateFormat("yyyyMMdd").format(date);
			if (prefs.contains(cappingDateKey)) {
				lastDate = prefs.getString(cappingDateKey, today);
			}
			if (lastDate == null || !lastDate.equals(today)) {
				return false;
			}
			if (prefs.contains(maxImpressionKey)) {
				maxViews = prefs.getLong(maxImpressionKey, dailyViewLimit);
			}
			if (prefs.contains(impressionCountKey)) {
				viewCount = prefs.getLong(impressionCountKey, 0L);
			}
			// Only a count stored for today that reaches a non-zero stored maximum blocks.
			// Example: with a max of 5 and today's count at 5 or 6 this returns true. A count of 4,
			// a max of 0, or a last view dated yesterday each return false.
			if (maxViews == 0L || viewCount < maxViews) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private void showLimitExceededDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Limit Exceed");
			// The wallet's icon is used when it sets one, otherwise the platform alert icon.
			if (rewardedVideo != null && rewardedVideo.getWalletElement().iconid != 0) {
				builder.setIcon(rewardedVideo.getWalletElement().iconid);
			} else {
				builder.setIcon(android.R.drawable.ic_dialog_alert);
			}
			builder.setMessage("You've exhausted your daily limit of rewarded video");
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception ex) {
		}
	}

	private void showPreRewardPopup() {
		try {
			String preMessage = RewardVideoDelegate.preMessage;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(RewardVideoDelegate.preTitle);
			if (rewardedVideo != null && rewardedVideo.getWalletElement().iconid != 0) {
				builder.setIcon(rewardedVideo.getWalletElement().iconid);
			} else {
				builder.setIcon(android.R.drawable.ic_dialog_info);
			}
			// Placeholders in the delegate's message are filled in. For example, "Get <rewardAmt>
			// <currencyName>" with an amount of 10 and a wallet key name of "coins" becomes "Get
			// 10 coins".
			if (preMessage.indexOf("<rewardAmt>") != -1) {
				preMessage = preMessage.replace("<rewardAmt>", String.valueOf(rewardAmount));
			}
			if (preMessage.indexOf("<currencyName>") != -1) {
				preMessage = preMessage.replace("<currencyName>", rewardedVideo.getWalletElement().keyName);
			}
			builder.setMessage(preMessage);
			builder.setCancelable(false);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
					// Yes counts the view toward the daily cap before showing a direct VAST video
					// or, otherwise, the partner ad.
					recordRewardView();
					if (adLoader != null
							&& adLoader.adContent instanceof VideoAdController
							&& !adLoader.mediated) {
						willPresentAd();
						showVastAd();
						return;
					}
					willPresentAd();
					showMediationAd();
				}
			});
			// No releases the partner ad, frees the view for a new request and fires the dismiss
			// callback.
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
					if (mediationSelector != null) {
						mediationSelector.destroyView();
					}
					readyForAd = true;
					willDismissAd();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception ex) {
		}
	}

	private void showPostRewardPopup() {
		try {
			String postMessage = RewardVideoDelegate.postMessage;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(RewardVideoDelegate.postTitle);
			if (rewardedVideo != null && rewardedVideo.getWalletElement().iconid != 0) {
				builder.setIcon(rewardedVideo.getWalletElement().iconid);
			} else {
				builder.setIcon(android.R.drawable.ic_dialog_info);
			}
			// Same placeholder filling as the pre-reward popup.
			if (postMessage.indexOf("<rewardAmt>") != -1) {
				postMessage = postMessage.replace("<rewardAmt>", String.valueOf(rewardAmount));
			}
			if (postMessage.indexOf("<currencyName>") != -1) {
				postMessage = postMessage.replace("<currencyName>", rewardedVideo.getWalletElement().keyName);
			}
			builder.setMessage(postMessage);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception ex) {
		}
	}

	final void showNoFillPopup() {
		try {
			// Shown only when the delegate takes the no-fill popup for a rewarded video requested
			// through loadAd.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(RewardVideoDelegate.noFillTitle);
			if (rewardedVideo != null && rewardedVideo.getWalletElement().iconid != 0) {
				builder.setIcon(rewardedVideo.getWalletElement().iconid);
			} else {
				builder.setIcon(android.R.drawable.ic_dialog_info);
			}
			builder.setMessage(RewardVideoDelegate.noFillMessage);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception ex) {
		}
	}

	public void initRewardedVideo(RewardVideo rewardVideo) {
		// Attaching a RewardVideo turns on the reward paths: the daily cap, the popups and the
		// wallet credit in willDismissAd.
		this.rewardedVideo = rewardVideo;
	}

	public RewardVideo getRewardedVideo() {
		return rewardedVideo;
	}

	public void initOfferWall(Offerwall offerwall) {
		// Forwarded to mediation partners as the "offerwall" override.
		this.offerwall = offerwall;
	}

	public Offerwall getOfferwall() {
		return offerwall;
	}

	/**
	 * Stores the daily limit and counts one more rewarded video view for today
	 */
	private void recordRewardView() {
		try {
			String lastDate = null;
			long viewCount = 0L;
			SharedPreferences prefs;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				prefs = context.getSharedPreferences(adSpotId,
						Context.MODE_MULTI_PROCESS);
			} else {
				prefs = context.getSharedPreferences(adSpotId,
						Context.MODE_PRIVATE);
			}
			// The server's daily limit is stored again on every view, so a changed limit applies
			// from the next check.
			prefs.edit().putLong(maxImpressionKey, dailyViewLimit).commit();
			Date date = new Date();
			String today = new SimpleDateFormat("yyyyMMdd").format(date);
			// The old date is read before today's date is written; reversing the order would make
			// every view look like a repeat within the same day.
			if (prefs.contains(cappingDateKey)) {
				lastDate = prefs.getString(cappingDateKey, today);
			}
			prefs.edit().putString(cappingDateKey, today).commit();
			if (prefs.contains(impressionCountKey)) {
				viewCount = prefs.getLong(impressionCountKey, 0L);
			}
			// A repeat view on the same day adds one, for example 2 becomes 3; a first view on a
			// new day resets the count to 1 whatever it was before.
			if (lastDate != null && lastDate.equals(today)) {
				prefs.edit().putLong(impressionCountKey, viewCount + 1L).commit();
				return;
			}
			prefs.edit().putLong(impressionCountKey, 1L).commit();
		} catch (Exception ex) {
		}
	}

	public void setVideoPlayerDetails(ViewGroup container, VMAXVideoPlayer player, String content_url) {
		// Must be called before cacheAd for in-content video; cancelAd clears the container and
		// the player.
		videoContainer = container;
		videoPlayer = player;
		contentUrl = content_url;
	}

	/**
	 * Reads the Google advertising id through reflection when Google Play
	 * Services is available.
	 */
	void fetchAdvertisingId() {
		try {
			// Play Services classes are reached by name, so the SDK builds without that library;
			// when they are missing, the exception is swallowed and the id stays unset.
			Class<?> playServicesUtil = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			Class<?>[] contextParam = new Class<?>[1];
			contextParam[0] = Context.class;
			Method isAvailable = playServicesUtil.getMethod("isGooglePlayServicesAvailable", contextParam);
			Object availability = isAvailable.invoke(null, context);
			Field successField = Class.forName("com.google.android.gms.common.ConnectionResult")
					.getField("SUCCESS");
			Object success = successField.get(null);
			// Anything other than the library's success code means no id is read.
			if (((Number) availability).intValue() != ((Number) success).intValue()) {
				return;
			}
			Method getInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
					.getMethod("getAdvertisingIdInfo", contextParam);
			Object info = getInfo.invoke(null, context);
			Class<?>[] noParams = new Class<?>[0];
			Class<?> infoClass = info.getClass();
			isLimitAdTrackingEnabled = (Boolean) infoClass
					.getMethod("isLimitAdTrackingEnabled", noParams).invoke(info);
			// When the user has limited ad tracking, the id is cleared and not used.
			if (isLimitAdTrackingEnabled) {
				mAdvertisingId = null;
				return;
			}
			mAdvertisingId = (String) infoClass.getMethod("getId", noParams).invoke(info);
			if (mAdvertisingId != null) {
				Log.d("vmax", "Device Advertisement Id: " + mAdvertisingId);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sends the ad request for the adspot
	 */
	void requestAd(Map<String, String> headers, int orientation) {
		// Without a loader nothing is sent; initWebView creates one before every request.
		if (adLoader != null) {
			boolean testEnabled;
			// In device-list mode, testing applies only when the list contains this device's
			// advertising id. testModeEnabled stays false, so mediation partners get no test list.
			// Network-id mode and all-devices mode enable both flags.
			if (testDevices != null && !testDevices.equals("") && testMode == TEST_via_ADVID) {
				testModeEnabled = false;
				testEnabled = false;
				for (String device : testDevices) {
					if (device.equals(mAdvertisingId)) {
						testEnabled = true;
						break;
					}
				}
			} else if (testMode == TEST_via_ID_FROM_NETWORKS) {
				Log.i("vmax",
						"Test mode is enabled. Make sure to remove or comment setTestDevices(..,..)function before going Live.");
				testModeEnabled = true;
				testEnabled = true;
			} else if (testMode == TEST_FOR_ALL_DEVICES) {
				Log.i("vmax",
						"Test mode is enabled for all devices. Make sure to remove or comment setTestDevices(..,..)function before going Live.");
				testModeEnabled = true;
				testEnabled = true;
			} else {
				testModeEnabled = false;
				testEnabled = false;
			}
			// All request inputs go through the loader, and AdRequestListener returns the outcome
			// to this view.
			adLoader.requestAd(adSpotId, getContext(), timeOut, this, mAdvertisingId, user, headers,
					requestedOrientation, testEnabled, loginId, userDidIAP, userDidIncent, section,
					languageOfArticle, new AdRequestListener(this), orientation, universalHeader, adSettings, keyword);
		}
	}

	/**
	 * Reads the daily view limit and the reward amount of a rewarded video
	 */
	void parseRewardConfig() {
		// Expects a reward config like {"video":{"daily-max-view":"5","reward-amount":"10"}},
		// which sets the daily limit to 5 and the amount to 10. A missing "video" object or bad
		// numbers leave the earlier values.
		try {
			if (getAdConfig().getReward() != null) {
				String rewardJson = getAdConfig().getReward().toString();
				JSONObject reward = new JSONObject(rewardJson);
				if (reward.has("video")) {
					JSONObject video = reward.getJSONObject("video");
					dailyViewLimit = Long.parseLong(video.getString("daily-max-view"));
					rewardAmount = Long.parseLong(video.getString("reward-amount"));
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Handles the content received for the ad request
	 */
	void onAdResponse(Object response) {
		// The raw response is kept for showVastAd and notifyAdCached, which treat an AdResponse as
		// a video ad.
		vastSource = response;
		Log.d("vmax", "Final Web view content : ");
		if (response != null && !response.equals("")) {
			Utility.longInfo(response.toString());
		}
		// No content means mediation when the response names a partner; otherwise no inventory,
		// with an optional no-fill popup for rewarded loads.
		if (response == null) {
			if (getAdConfig().getMediation() != null) {
				adState = AD_MEDIATION;
				loadMediation(getAdConfig().getMediation().toString());
				return;
			}
			adState = AD_LOAD_FAILED;
			if (rewardedVideo != null && getAdConfig().getReward() != null
					&& rewardedVideo.getDelegate().handleNoFillPopup(
							RewardVideoDelegate.noFillMessage, RewardVideoDelegate.noFillTitle)
					&& loadRequested) {
				showNoFillPopup();
			}
			didFailedToLoadAd("No ad in inventory");
			return;
		}
		// An empty response is treated as no fill without trying mediation.
		if (response.equals("")) {
			adState = AD_LOAD_FAILED;
			if (rewardedVideo != null && getAdConfig().getReward() != null
					&& rewardedVideo.getDelegate().handleNoFillPopup(
							RewardVideoDelegate.noFillMessage, RewardVideoDelegate.noFillTitle)
					&& loadRequested) {
				showNoFillPopup();
			}
			didFailedToLoadAd("No ad in inventory");
			return;
		}
		checkClickTracked();
		// A non-AdResponse is markup to render. When mediation is configured, markup is accepted
		// only in backup mode.
		if (!(response instanceof AdResponse)) {
			if (getAdConfig().getMediation() != null && !backupMode) {
				adState = AD_LOAD_FAILED;
				didFailedToLoadAd("Invalid Ad type");
				return;
			}
			adWebViewClient.setAdContent(adLoader.adContent);
			renderOnShow = false;
			// With the media cache on, the markup is rendered now from the named file and
			// onWVLoaded continues. With it off, rendering waits until showAd.
			if (!getAdConfig().isMediaCacheDisabled()) {
				// Markup cannot serve a native spot.
				if (uxType != UX_NATIVE) {
					new WebViewRenderTask(this, adSpotId + ".html").execute();
					return;
				}
				didFailedToLoadAd("Wrong UX type given for the AdSpot ID");
				return;
			}
			renderOnShow = true;
			// A prefetch with deferred rendering reports cached right away; a loadAd call goes
			// straight to showAd.
			if (!loadRequested) {
				notifyAdCached();
				return;
			}
			showAd();
		} else {
			// An AdResponse is a video ad; it is shown now for loadAd or reported cached, which
			// may first download the video.
			if (getAdConfig().getMediation() != null && !backupMode) {
				adState = AD_LOAD_FAILED;
				didFailedToLoadAd("Invalid Ad type");
				return;
			}
			if (loadRequested) {
				showAd();
				return;
			}
			notifyAdCached();
		}
	}

	/**
	 * Merges the native ad response into the native ad json and downloads its images
	 */
	void processNativeResponse(JSONObject nativeJson, JSONObject adJson) {
		try {
			String imageIconUrl = null;
			String imageMainUrl = null;
			String imageMediumUrl = null;
			String imageBannerUrl = null;
			String imageTileUrl = null;
			// Each image kind gets fixed dimensions in the ad JSON whenever its key is present;
			// for example, main is 1200x627 and icon 80x80.
			if (nativeJson.has("imageIcon")) {
				try {
					imageIconUrl = nativeJson.getString("imageIcon");
					adJson.put("imageIcon_width", "80");
					adJson.put("imageIcon_height", "80");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			if (nativeJson.has("imageMain")) {
				try {
					imageMainUrl = nativeJson.getString("imageMain");
					adJson.put("imageMain_width", "1200");
					adJson.put("imageMain_height", "627");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			if (nativeJson.has("imageMedium")) {
				try {
					imageMediumUrl = nativeJson.getString("imageMedium");
					adJson.put("imageMedium_width", "300");
					adJson.put("imageMedium_height", "250");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			if (nativeJson.has("imageBanner")) {
				try {
					imageBannerUrl = nativeJson.getString("imageBanner");
					adJson.put("imageBanner_width", "320");
					adJson.put("imageBanner_height", "50");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			if (nativeJson.has("imageTile")) {
				try {
					imageTileUrl = nativeJson.getString("imageTile");
					adJson.put("imageTile_width", "750");
					adJson.put("imageTile_height", "750");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			// For recommended natives, trackers kept from the first response come first and new
			// ones are appended; for example, [a, b] plus [c] gives [a, b, c].
			if (nativeJson.has("impTrackers") && recommendedNative) {
				try {
					Log.i("vmax", "process additional imp trackers for Recommended Native Ad :");
					JSONArray newTrackers = nativeJson.getJSONArray("impTrackers");
					JSONArray mergedTrackers = new JSONArray();
					if (newTrackers != null && newTrackers.length() > 0 && impTrackers != null
							&& impTrackers.length() > 0) {
						for (int i = 0; i < impTrackers.length(); i++) {
							mergedTrackers.put(impTrackers.getString(i));
						}
						for (int i = 0; i < newTrackers.length(); i++) {
							mergedTrackers.put(newTrackers.getString(i));
						}
						adJson.remove("impTrackers");
						adJson.put("impTrackers", mergedTrackers);
					} else if (!adJson.has("impTrackers")) {
						// When either list is empty, the new array is used only if the ad JSON has
						// no trackers of its own.
						adJson.put("impTrackers", nativeJson.getJSONArray("impTrackers"));
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			} else if (recommendedNative) {
				// Without new trackers, the kept ones are copied in unchanged.
				Log.i("vmax", "process existing imp trackers for Recommended Native Ad :");
				if (impTrackers != null) {
					adJson.put("impTrackers", impTrackers);
				}
			}
			// Click trackers follow the same merge rules as impression trackers.
			if (nativeJson.has("clickTrackers") && recommendedNative) {
				try {
					Log.i("vmax", "process additional click trackers for Recommended Native Ad :");
					JSONArray newTrackers = nativeJson.getJSONArray("clickTrackers");
					JSONArray mergedTrackers = new JSONArray();
					if (newTrackers != null && newTrackers.length() > 0 && clickTrackers != null
							&& clickTrackers.length() > 0) {
						for (int i = 0; i < clickTrackers.length(); i++) {
							mergedTrackers.put(clickTrackers.getString(i));
						}
						for (int i = 0; i < newTrackers.length(); i++) {
							mergedTrackers.put(newTrackers.getString(i));
						}
						adJson.remove("clickTrackers");
						adJson.put("clickTrackers", mergedTrackers);
					} else if (!adJson.has("clickTrackers")) {
						adJson.put("clickTrackers", nativeJson.getJSONArray("clickTrackers"));
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			} else if (recommendedNative) {
				Log.i("vmax", "process existing click trackers for Recommended Native Ad :");
				if (clickTrackers != null) {
					adJson.put("clickTrackers", clickTrackers);
				}
			}
			// The merged JSON becomes the direct native ad that ImageDownloadTask finishes.
			nativeAdJson = adJson;
			try {
				if (timer != null) {
					timerCancelled = true;
					timer.onFinish();
					timer.cancel();
					timer = null;
				}
			} catch (Exception ex) {
			}
			// Only five slots are passed, so no ad-choice icon is downloaded on this path.
			downloadNativeImages(new String[] { imageIconUrl, imageMainUrl, imageMediumUrl,
					imageBannerUrl, imageTileUrl });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Background Task that deletes the cached vast media, or downloads it when a url is given
	 */
	class VastCacheDeleteTask extends BackgroundTask {

		VastCacheDeleteTask() {
			super();
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// The first parameter chooses the task: empty deletes the cached VAST video, and
			// anything else is treated as a URL to download as "vast.mp4".
			String[] urls = (String[]) params;
			if (TextUtils.isEmpty(urls[0]))
				return deleteVastCache();
			return downloadVideo(urls[0], "vast.mp4");
		}
	}
	
	/**
	 * Set by every manual stop before onFinish is called; the timer classes built in the start
	 * methods receive this view.
	 */
	boolean timerCancelled = false;
	CountDownTimer timer;

	private boolean blockAd = false;
	/**
	 * The count given to setShowAdsSessionCount; loadSessionCount and finish use it as the default
	 * when reading preferences.
	 */
	private int showAdsSessionCount = 0;
	/**
	 * Defaults to true, so ads are allowed until a stored session count says otherwise.
	 */
	private boolean sessionAllowed = true;
	/**
	 * Written by the country checks, and it is also the default isCountryAllowed passes when
	 * reading the stored value.
	 */
	boolean countryAllowed = false;
	boolean countryListSet = false;
	Vector<CountryNames> blockedCountries = null;
	CountryAttributes countryAttributes = null;
	boolean defaultCountryAllowed = false;
	SharedPreferences countryPrefs;
	/**
	 * The preference key under which the country decision is kept in "vmax_Country".
	 */
	String countryPrefKey = "isAdShownBasedOnCountry";

	private String serverCountry = null;
	String keyword = null;

	/**
	 * Unique Advertising ID
	 */
	public String mAdvertisingId;
	/**
	 * Stays true until fetchAdvertisingId reads the real setting.
	 */
	public boolean isLimitAdTrackingEnabled=true;

	/**
	 * checkClickTracked can only lower it to false, except after an exception.
	 */
	public boolean isClickTracked = true;

	/**
	 * Size of the Native ImageView in AdView (Required For AdMob)
	 */
	public int nativeAdWidth;
	/**
	 * Filled from "admob_nativeAdSize" in loadMediation for the native partner that reads it.
	 */
	public int nativeAdHeight;
	
	/**
	 * The adspot id of the VmaxAdView.
	 */
	String adSpotId;

	/**
	 * The uxType of the VmaxAdView.
	 */
	int uxType;


	/**
	 * The last response from onAdResponse; starting video playback clears it.
	 */
	protected Object vastSource;
	/**
	 * The web view currently shown; cancelAd destroys it.
	 */
	private PluginlessWebView adWebView;

	/**
	 * Request settings sent with every request; the keys "an", "rr", "sbd" and "scale" are read or
	 * written in this class.
	 */
	Map<String, String> adSettings = null;
	private int requestCode;

	/**
	 * The web view built for the request in flight, until attachWebView moves it to adWebView.
	 */
	PluginlessWebView pendingWebView;

	VmaxAdListener adListener;
	AdWebViewClient adWebViewClient;
	AdLoader adLoader;

	/**
	 * Trackers from an earlier native response, merged in processNativeResponse when
	 * recommendedNative is set; cacheAd clears them.
	 */
	JSONArray impTrackers = null;
	JSONArray clickTrackers = null;
	boolean recommendedNative = false;
	JSONObject nativeAdJson = null;
	private JSONObject mediationNativeJson = null;
	private boolean mediationNative = false;
	private Bitmap downloadedBitmap = null;
	boolean backupMode = false;
	private boolean mediationFallback = false;
	/**
	 * Used by checkServerCountry when non-empty.
	 */
	String countryCode = null;
	String userDidIAP = null;
	String userDidIncent = null;
	String loginId = null;
	String section = null;
	String languageOfArticle = null;

	private ViewMandatoryListener viewMandatoryListener = null;

	private String retryLabel = "Retry";
	private String exitLabel = "Exit";

	/**
	 * Devices for test mode, compared with the advertising id in requestAd.
	 */
	String[] testDevices = null;
	int testMode = 0;
	boolean testModeEnabled = false;
	
	/**
	 * Java runs field initialisers in text order, so STATE_DEFAULT, declared near the top, already
	 * has its value here.
	 */
	String adState = STATE_DEFAULT;

	/**
	 * vastShowing is set when a VAST or rewarded partner video is shown and cleared in
	 * willDismissAd; rewardPending stays set until that showing's reward is settled.
	 */
	private boolean vastShowing = false;
	private boolean rewardPending = false;
	
	private VmaxVastInlineVideo inlineVideo;
	boolean inlineDisplay;
	private boolean inContentVideo; 
	/**
	 * Static, so it is shared by every view in the process.
	 */
	public static boolean isVideoComplete = false;
	/**
	 * The full-screen placeholder from showDummyPopup; replaced on each load.
	 */
	PopupWindow dummyPopup;

	public String webViewColor = "#000000";
	/**
	 * Transparent by default, so banners show the host layout behind them.
	 */
	public String bannerBgColor = "#00000000";

	/**
	 * One object per view, filled by the setters and sent with requests.
	 */
	User user = new User();

	/**
	 * Banners refresh by default; setRefresh(false) makes cacheAd request banners.
	 */
	private boolean refreshEnabled = true;
	private boolean silentLoad = false;

	private AdRefreshTimer refreshTimer;
	private boolean frameAd = false;
	private boolean nativeLayout = false;

	/**
	 * Static and not final; minTimeOut is computed from it once, at class initialisation, as 20 *
	 * 1000 = 20000 ms.
	 */
	private static int timeOutUnit = 1000;
	private static final int minTimeOut = 20 * timeOutUnit;

	int timeOut = minTimeOut;
	/**
	 * -1 means no forced orientation; only the WithOrientation calls set another value.
	 */
	protected int requestedOrientation = -1;

	/**
	 * The activity's orientation request captured at the start of each call, restored on failure
	 * and before mediation.
	 */
	private int previousOrientation;

	/**
	 * Set when showAd arrives during a running request; cleared by the cache or mediation notifier
	 * that then calls showAd.
	 */
	private boolean showWhenReady = false;

	private String contentUrl = null;
	/**
	 * The video URL showVastAd uses instead of the response's own; cleared after each attempt.
	 */
	String vastVideoUrl;
	
	/**
	 * The context this view was constructed with.
	 */
	public Context context;
	/**
	 * Static flags that nothing in this class reads.
	 */
	public static boolean isUnityPresent = false;
	public static boolean isCocos2dPresent = false;
	/**
	 * Public static and not final. The folding logic depends on the values 0 to 5 staying distinct
	 * and on banner being 0, which is the default for an unset uxType.
	 */
	public static int UX_BANNER = 0;
	public static int UX_INTERSTITIAL = 1;
	public static int UX_FRAME = 2;
	public static int UX_NATIVE = 3;
	public static int UX_IN_CONTENT_VIDEO = 4;
	public static int UX_INLINE_DISPLAY = 5;
	/**
	 * True when the media cache is off and markup rendering waits for showAd.
	 */
	boolean renderOnShow = false;

	/**
	 * Values for setTestDevices' mode; the default 0 means none of them, so testing is off.
	 */
	public static int TEST_via_ADVID = 1;
	public static int TEST_via_ID_FROM_NETWORKS = 2;
	public static int TEST_FOR_ALL_DEVICES = 3;

	/**
	 * true means no request in flight. downloads clear it, and failures and completed shows set it
	 * again.
	 */
	private boolean readyForAd = true;
	/**
	 * True once the listener has been told an ad is cached; a repeated cache or load then reports
	 * the cache again instead of fetching.
	 */
	private boolean adCached = false;
	/**
	 * Tells a load (show on arrival, load-failure callback) from a prefetch (cached callback,
	 * cache-failure callback).
	 */
	boolean loadRequested = false;
	/**
	 * Set by hideAd and cleared by showAd's fallback branch when the mediation video is shown
	 * again.
	 */
	private boolean adHidden;

	// Message of the view mandatory dialog
	private String offlineMessage = "It appears that you are offline. You need to be connected to the internet to continue. Please switch on the internet and <Retry> or <Exit app>";
	private boolean displayOffline = false;
	/**
	 * Set by cancelAd so showAd refuses until the next cacheAd or loadAd.
	 */
	private boolean cancelled = false;
	/**
	 * The four frame drawable flags filled by checkFrameResources and passed to the frame video
	 * activity.
	 */
	public boolean isCloseSmallFramePresent = false;
	public boolean isCloseFramePresent = false;
	public boolean isPortFramePresent = false;
	public boolean isLandFramePresent = false;
	ImageView closeButton;
	/**
	 * Created in initViews, so it is never null once construction finishes.
	 */
	ProgressBar loadingSpinner;

	/**
	 * True only when a requested orientation was applied to the activity for a non-frame ad.
	 */
	private boolean orientationLocked = false;

	/**
	 * The current partner loader; it is replaced on each mediation attempt and nulled before
	 * fallback or backup.
	 */
	VmaxMediationSelector mediationSelector;
	/**
	 * A prefetched mediation banner view waiting for showAd.
	 */
	private View mediationView;
	VmaxNativeMediaView nativeMediaView;
	/**
	 * Not read or written by this class.
	 */
	boolean mediaViewAdded;

	/**
	 * Set by initRewardedVideo; when null, all reward handling is skipped.
	 */
	RewardVideo rewardedVideo;
	private Offerwall offerwall;

	/**
	 * Filled by parseRewardConfig: the daily limit stored by recordRewardView and the amount shown
	 * and credited.
	 */
	long dailyViewLimit = 0L;
	long rewardAmount = 0L;

	/**
	 * Keys inside the per-ad-spot preferences file used by the daily cap.
	 */
	private String cappingDateKey = "impression_capping_date";
	private String impressionCountKey = "impression_done_count";
	private String maxImpressionKey = "max_impression_capping";

	/**
	 * Set by setVideoPlayerDetails and required for in-content video.
	 */
	private ViewGroup videoContainer = null;
	private VMAXVideoPlayer videoPlayer = null;
}
