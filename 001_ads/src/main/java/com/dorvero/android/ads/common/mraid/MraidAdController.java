package com.dorvero.android.ads.common.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.api.PluginlessWebView;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxAdView.MraidState;
import com.dorvero.android.ads.api.VmaxAdView.PlacementType;
import com.dorvero.android.ads.common.AdContent;
import com.dorvero.android.ads.common.AdLoader;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.request.Response;
import com.dorvero.android.ads.util.FileNameUtils;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.webview.WebViewFullscreenActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the content loader, the close-button click handler, the popup dismiss listener and the
 * boolean result callback for one ad view, so much of its state is shared between those entry
 * points.
 */
public final class MraidAdController extends AdContent implements
		View.OnClickListener, PopupWindow.OnDismissListener,
		AdContent.BooleanCallback {

	/**
	 * Host view for the ad; supplies the context, placement and UX type, and the listener hooks
	 * (willDismissAd, onAdExpandVmax, onAdCollapsedVmax) that this controller reports to.
	 */
	VmaxAdView adView;
	/**
	 * The popup that holds the expanded, resized or displayed ad; replaced on every
	 * createPopupView call, so only the latest popup is dismissed by dismissExpandView.
	 */
	private PopupWindow expandPopup;
	/**
	 * Root layout inflated from "vmax_billboard_layout"; the ad content or frame container is
	 * inserted at index 0 so the layout's own progress bar and close button stay drawn above it.
	 */
	public RelativeLayout containerLayout;
	/**
	 * Map stored by the setResizeProperties command and read later by the resize command, so a
	 * resize without a prior set does nothing.
	 */
	private Map<String, Object> resizeProperties;
	/**
	 * The view placed inside the popup; setFrameDrawable and createPopupView size it and cast it
	 * to WebView for close-button setup.
	 */
	private View adContentView;
	private PluginlessWebView adWebView; // The web view object used to
											// display the expanded ad
	private boolean showDefaultClose = true;
	private OrientationProperties orientationProperties;
	ImageView closeButton;
	private ProgressBar progressBar;
	/**
	 * Set when content finishes loading before displayAd has found the progress bar, so displayAd
	 * can hide the bar at once and clear the flag.
	 */
	private boolean loadingFinished;
	/**
	 * When true, onDismiss restores the activity's previous requested orientation and clears the
	 * flag.
	 */
	private boolean orientationLocked = false;
	/**
	 * Last constructed controller; the constructor overwrites it, so it always refers to the
	 * newest instance.
	 */
	public static BooleanCallback currentController;
	/**
	 * True while the popup came from a resize; dismiss paths then skip the dismiss and collapse
	 * reports, and createPopupView skips the expand report.
	 */
	boolean isResized = false;
	/**
	 * When false, loadAdContent passes the markup through without injecting the bridge script or
	 * the caching flag.
	 */
	private boolean wrapHtml = true;
	/**
	 * Orientation last computed by getScreenOrientation; passed to the full-screen web activity
	 * when Unity is present.
	 */
	private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private String backgroundColor = "#000000";
	private FrameLayout frameContainer;
	private ImageView frameImageView;
	ImageView closeFrameButton;
	/**
	 * Pixel size of the frame bitmap after scaleImage; it is passed through convertDpToPixel again
	 * before being used as layout size.
	 */
	private int frameWidth = 0;
	private int frameHeight = 0;
	/**
	 * Ad image size from the response, set only for framed interstitials; updateFramePosition
	 * swaps the pair when the orientation differs from configOrientation.
	 */
	private int maxWidth = 0;
	private int maxHeight = 0;
	/**
	 * Padding added around the frame, set to 50 in createPopupView; added once per axis for frames
	 * under 600 wide and twice for 600 and wider.
	 */
	private int horizontalPadding = 0;
	private int verticalPadding = 0;
	/**
	 * Configuration orientation captured when the framed popup was built; updateFramePosition
	 * compares the current one against it.
	 */
	private int configOrientation = 0;
	/**
	 * Drawable resource names resolved by name in the app package; the matching isLandFramePresent
	 * and isPortFramePresent flags tell whether each exists.
	 */
	private String landFrameResource = "vmax_frame_land";
	private String portFrameResource = "vmax_frame_port";

	/**
	 * Shared across all controllers; every expand, resize or display unregisters the old receiver
	 * before registering a fresh one, so at most one stays registered through this field.
	 */
	public static OrientationChangeReceiver configReceiver;

	/**
	 * Commands a creative can name; handleMraidUrl matches functionName against commandName with
	 * case-sensitive equality, and anything unmatched becomes UNSPECIFIED.
	 */
	enum MraidCommand {
		CLOSE("close"), EXPAND("expand"), USECUSTOMCLOSE("usecustomclose"), OPEN(
				"open"), RESIZE("resize"), GET_RESIZE_PROPERTIES(
				"getResizeProperties"), GET_EXPAND_PROPERTIES(
				"getExpandProperties"), SET_RESIZE_PROPERTIES(
				"setResizeProperties"), SET_EXPAND_PROPERTIES(
				"setExpandProperties"), SET_ORIENTATION_PROPERTIES(
				"setOrientationProperties"), GET_ORIENTATION_PROPERTIES(
				"getOrientationProperties"), GET_PLACEMENT_TYPE(
				"getPlacementType"), PLAY_VIDEO("playVideo"), STORE_PICTURE(
				"storePicture"), GET_CURRENT_POSITION("getCurrentPosition"), GET_DEFAULT_POSITION(
				"getDefaultPosition"), GET_MAX_SIZE("getMaxSize"), SUPPORTS(
				"supports"), GET_SCREEN_SIZE("getScreenSize"), CREATE_CALENDAR_EVENT(
				"createCalendarEvent"), UNSPECIFIED("");

		private String commandName;

		MraidCommand(final String name) {
			commandName = name;
		}
	};

	/**
	 * Content loading is posted to responseHandler rather than done inline. It therefore runs
	 * after the constructor returns, so a call to enableHtmlWrap made right after construction on
	 * the same thread still takes effect.
	 */
	public MraidAdController(String data, Map<String, String> headers,
			ObjectCallback callback, final VmaxAdView adView) {
		currentController = this;
		this.callback = callback;
		this.adView = adView;
		setHeaders(headers);
		Bundle bundle = new Bundle();
		bundle.putString("response", data);
		Message msg = responseHandler.obtainMessage(0);
		msg.setData(bundle);
		responseHandler.sendMessage(msg);
	}

	public final void enableHtmlWrap(boolean wrap) {
		wrapHtml = wrap;
	}

	/**
	 * Bound to the looper of the thread that builds the controller; message 0 carries the raw
	 * response under "response" and feeds it to loadAdContent with the response's headers.
	 */
	private Handler responseHandler = new Handler(new Handler.Callback() {
		@Override
		public final boolean handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				loadAdContent(bundle.getString("response"),
						getResponse().getHeaders());
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Builds the final markup, stores it with setContent and hands it to the callback. Empty input
	 * stores null, unregisters the shared receiver and calls the callback with null so the caller
	 * sees a failed load.
	 */
	public final void loadAdContent(String rawContent,
			final Map<String, String> headers) {
		if (wrapHtml) {
			if (TextUtils.isEmpty(rawContent)) {
				setContent(null);
				if (configReceiver != null && configReceiver.isRegistered()) {
					configReceiver.unregister();
				}
				callback.accept(null);
				return;
			}
			String finalContent = "";
			int index = -1;
			// Complete documents get the bridge script and caching flag appended after the markup
			// rather than placed inside the html tag.
			if (rawContent.contains("<html")) {
				finalContent = finalContent + rawContent;
				finalContent = finalContent
						+ "<script>"
						+ Utility.loadJavaScriptFiles(adView.getContext(),
								"mraid.js", getClass()) + "</script>";
				// The caching flag is added unless the header X-VSERV-DISABLE-MEDIACACHE is
				// present and exactly "1"; a missing header map, a missing key or an empty value
				// all enable caching.
				if (headers == null
						|| !headers.containsKey("X-VSERV-DISABLE-MEDIACACHE")
						|| TextUtils.isEmpty(headers
								.get("X-VSERV-DISABLE-MEDIACACHE"))
						|| !headers.get("X-VSERV-DISABLE-MEDIACACHE").equals(
								"1")) {
					finalContent = finalContent
							+ "<script>var vservIsCachingEnabled=1;"
							+ "</script>";
				}
			} else {
				// Fragments are wrapped in html tags first, so the search below always finds
				// "<html" at 0 and ">" at 5, giving index 6, just after the opening tag.
				finalContent = finalContent + "<html>" + rawContent;
				finalContent = finalContent + "</html>";
				int startHTML = finalContent.indexOf("<html");
				if (startHTML >= 0) {
					int endOfStartHTML = finalContent
							.indexOf('>', startHTML);
					if (endOfStartHTML >= 0) {
						index = endOfStartHTML + 1;
					}
				}
				if (index >= 0) {
					String mraidScript = "<script>"
							+ Utility.loadJavaScriptFiles(adView.getContext(),
									"mraid.js", getClass()) + "</script>";
					finalContent = finalContent.substring(0, index) + mraidScript
							+ finalContent.substring(index, finalContent.length());
				}
				if (headers == null
						|| !headers.containsKey("X-VSERV-DISABLE-MEDIACACHE")
						|| TextUtils.isEmpty(headers
								.get("X-VSERV-DISABLE-MEDIACACHE"))
						|| !headers.get("X-VSERV-DISABLE-MEDIACACHE").equals(
								"1")) {
					// Inserted at the same index as the bridge script, so the caching script lands
					// before it: "<html>" + caching script + mraid script + fragment + "</html>".
					finalContent = finalContent.substring(0, index)
							+ "<script>var vservIsCachingEnabled=1;"
							+ "</script>"
							+ finalContent.substring(index,
									finalContent.length());
				}
			}
			rawContent = finalContent;
			setContent(rawContent);
			callback.accept(rawContent);
		} else {
			if (TextUtils.isEmpty(rawContent)) {
				setContent(null);
				if (configReceiver != null && configReceiver.isRegistered()) {
					configReceiver.unregister();
				}
				callback.accept(null);
				return;
			}
			setContent(rawContent);
			callback.accept(rawContent);
		}
	}

	/**
	 * Sends the creative its starting properties in order (screen size in dp, supported features,
	 * placement, viewable, DEFAULT state, current ad size), then fires the ready event last. An
	 * exception midway is swallowed and stops the remaining steps, including the ready event.
	 */
	public final void initMraid() {
		try {
			DisplayMetrics dm = adView.getContext().getResources()
					.getDisplayMetrics();

			float screenWidth = Utility.convertPixelsToDp(dm.widthPixels);
			float screenHeight = Utility.convertPixelsToDp(dm.heightPixels);

			fireStateChange(new ScreenSize(screenWidth, screenHeight));

			boolean phoneSupport = AdLoader.canDial(adView.getContext());
			boolean smsSupport = AdLoader.canSendSms(adView.getContext());
			// Calendar support needs ICS or later and an app that handles an insert intent for the
			// event item type.
			MraidSupports mraidSupports = new MraidSupports()
					.withTel(phoneSupport)
					.withSms(smsSupport)
					.withCalendar((Utility.isICSandAbove())
							&& AdLoader.canHandleIntent(
									adView.getContext(),
									new Intent(Intent.ACTION_INSERT)
											.setType("vnd.android.cursor.item/event")));

			// Picture storing is reported only when external storage is mounted and
			// WRITE_EXTERNAL_STORAGE is granted to this app or its caller.
			boolean sdStorageSupport = (Environment.MEDIA_MOUNTED)
					.equals(Environment.getExternalStorageState())
					&& (adView.getContext()
							.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);

			fireStateChange(mraidSupports.withStorePicture(sdStorageSupport)
					.withInlineVideo(true));

			PlacementType adType = adView.getPlacementType();
			fireStateChange(new PlacementInfo(adType));

			fireStateChange(new MraidViewable(true));

			fireStateChange(StateProperties.create(MraidState.DEFAULT));

			fireStateChange(SizeChangeProperties.create(
					Utility.convertPixelsToDp(adView.getWidth()),
					Utility.convertPixelsToDp(adView.getHeight())));

			executeJavascript("window.mraidbridge.fireReadyEvent();");
		} catch (Exception e) {

		}
	}

	public final void handleMraidUrl(String url) {
		Log.i("unity", "url in handleMraidJsCallBack in MraidAdController "
				+ url);
		String json = url.substring(url.indexOf("mraid://") + 8);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			String mraidCommandReference = null;
			Map<String, Object> map = new HashMap<String, Object>();
			// A missing functionName throws here and leaves the reference null, which matches no
			// command and falls to UNSPECIFIED; map stays an empty map when args are absent.
			try {
				JSONObject params = jsonObject.optJSONObject("args");
				mraidCommandReference = jsonObject.getString("functionName");
				if (params != null) {
					map = Utility.toMap(params);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MraidCommand mraidCommand = MraidCommand.UNSPECIFIED;
			for (MraidCommand command : MraidCommand.values()) {
				if (command.commandName.equals(mraidCommandReference)) {
					mraidCommand = command;
					break;
				}
			}
			boolean forceOrientationSpecific = false;
			switch (mraidCommand) {
			// Expand re-registers the orientation receiver, clears the resized state and applies
			// the optional flags; both flags are on only when their value equals the string
			// "true".
			case EXPAND: {
				if (configReceiver != null) {
					configReceiver.unregister();
				}
				configReceiver = new OrientationChangeReceiver();
				configReceiver.register(adView.getContext());
				isResized = false;
				if (map != null) {
					if (map.containsKey("shouldUseCustomClose")) {
						showDefaultClose = !map
								.get("shouldUseCustomClose")
								.equals("true");
					}
					if (map.containsKey("lockOrientation")) {
						forceOrientationSpecific = map
								.get("lockOrientation")
								.equals("true");
					}
				}
				// -1 by -1 asks the popup for MATCH_PARENT in both directions, so expand fills the
				// screen.
				resizeAd(-1, -1);
				if (forceOrientationSpecific) {
					// Passing null makes applyRequestedOrientation fall back to the ad view's
					// previous orientation.
					applyRequestedOrientation(null);
				}
				DisplayMetrics dm = adView.getContext().getResources()
						.getDisplayMetrics();
				float width = Utility.convertPixelsToDp(dm.widthPixels);
				float height = Utility.convertPixelsToDp(dm.heightPixels);
				// On KitKat and above the EXPANDED state goes out at once, but the full-screen
				// size is sent 200 ms later on the ad view's queue; earlier versions send both
				// immediately.
				if (Utility.isKitkatandAbove()) {
					fireStateChange(StateProperties.create(MraidState.EXPANDED));
					adView.postDelayed(new Runnable() {

						@Override
						public void run() {
							fireStateChange(SizeChangeProperties.create(
									width, height));
							Log.d("kitkat",
									"expand in 500ms "
											+ SizeChangeProperties.create(
													width, height)
													.toString());
						}
					}, 200);
				} else {
					fireStateChange(StateProperties.create(MraidState.EXPANDED));
					fireStateChange(SizeChangeProperties.create(width, height));
				}

			}
				break;
			// Close dismisses only a popup that is showing; onDismiss then does the rest of the
			// teardown.
			case CLOSE:
				if (expandPopup != null && expandPopup.isShowing()) {
					dismissExpandView();
				}
				break;
			// The "url" arg chooses the path: tel, sms and market schemes become ACTION_VIEW
			// intents started only if the device can handle them; any other scheme opens the
			// in-app full-screen web activity and records a click.
			case OPEN: {
				Log.i("vmax", "HandleCommandOpen");
				if (map != null && map.get("url") != null) {
					String urlString = (String) map.get("url");
					Uri uri = Uri.parse(urlString);
					String scheme = uri.getScheme();
					if (scheme.equals("tel") || scheme.equals("sms")
							|| scheme.equals("market")) {
						Intent actionIntent = new Intent(
								Intent.ACTION_VIEW);
						if ("sms".equals(uri.getScheme())) {
							// For a URL such as "sms:123;body=hi%20there" the data becomes
							// "sms:123" and the extra "sms_body" becomes "hi there"; the body
							// extra is added only when ";body=" is present.
							if (uri.toString().contains(";")) {
								actionIntent
										.setData(Uri.parse(uri.toString()
												.substring(
														uri.toString()
																.indexOf(
																		"sms:"),
														uri.toString()
																.indexOf(
																		";"))));
								String smsBody = uri.toString();
								int bodystart = uri.toString().indexOf(
										";body=")
										+ 6;
								smsBody = Uri.decode(smsBody.substring(bodystart));
								if (uri.toString().contains(";body=")) {
									actionIntent.putExtra("sms_body", smsBody);
								}
							} else {
								actionIntent.setData(Uri.parse(uri
										.toString()));
							}
							if (AdLoader.canSendSms(adView.getContext())) {
								actionIntent
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// willLeaveApp is reported just before the external activity
								// starts, and only when the capability check passed.
								adView.willLeaveApp();
								adView.getContext()
										.startActivity(actionIntent);
							}
						} else if ("tel".equals(uri.getScheme())) {
							if (AdLoader.canDial(adView.getContext())) {
								actionIntent.setData(uri);
								actionIntent
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								adView.willLeaveApp();
								adView.getContext()
										.startActivity(actionIntent);
							}
						} else {
							Log.i("vmax", "HandleCommandOpen browser");
							if (AdLoader.canOpenBrowser(adView.getContext())) {
								actionIntent.setData(uri);
								actionIntent
										.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								adView.willLeaveApp();
								adView.getContext()
										.startActivity(actionIntent);
							}
						}
					} else {
						Log.i("vmax", "HandleCommandOpen browser2");
						// Banners report an expand before the full-screen web activity opens over
						// them.
						if (adView.getUxType() == VmaxAdView.UX_BANNER) {
							adView.onAdExpandVmax();
						}
						fireClickEvent(urlString);
						Bundle bundle = new Bundle();
						bundle.putString("url", urlString);
						if (VmaxAdView.isUnityPresent) {
							Log.i("vmax", "Add Unity orientation value :"
									+ screenOrientation);
							bundle.putInt("unityOrientation",
									screenOrientation);
						}
						// The activity gets the orientation resolved from the response, or
						// UNSPECIFIED when no response is stored.
						bundle.putInt("screen_orientation",
								getResponse() != null ? getResponse()
										.resolveOrientation(adView
												.getRequestedOrientation())
										: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						Intent intent = new Intent(adView.getContext(),
								WebViewFullscreenActivity.class);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						adView.getContext().startActivity(intent);
					}
				}
			}
				break;
			case RESIZE:
				// Uses the map stored by an earlier setResizeProperties command, not this
				// command's own args.
				handleResize(resizeProperties);
				break;
			case CREATE_CALENDAR_EVENT: {
				// All five fields must be present, otherwise the request is ignored silently.
				if (map != null && map.get("start") != null
						&& map.get("end") != null
						&& map.get("location") != null
						&& map.get("summary") != null
						&& map.get("description") != null) {
					Intent intent = Utility.getCallenderEvent(
							(String) map.get("start"),
							(String) map.get("end"),
							(String) map.get("location"),
							(String) map.get("summary"),
							(String) map.get("description"));
					adView.getContext().startActivity(intent);
				}
			}
				break;
			case PLAY_VIDEO: {
				if (map != null && map.get("uri") != null) {
					final Intent intent = new Intent(
							Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.parse((String) map.get("uri")),
							"video/*");
					adView.getContext().startActivity(intent);
				}
			}
				break;
			case SET_RESIZE_PROPERTIES: {
				resizeProperties = map;
			}
				break;
			// Downloads the image asynchronously and saves it to the media store titled with the
			// URI's base file name; download errors are ignored.
			case STORE_PICTURE: {
				if (map != null && map.get("uri") != null) {
					final String baseName = FileNameUtils
							.getBaseName((String) map.get("uri"));
					final EventTracker et = new EventTracker();
					et.loadImage(new Response.ResponseListener() {
						@Override
						public final void onResponse(Object response,
								Map responseHeaders) {
							Bitmap bitmap = (Bitmap) response;
							MediaStore.Images.Media.insertImage(adView
									.getContext().getContentResolver(),
									bitmap, baseName, "");
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(Exception error) {
						}
					}, (String) map.get("uri"));
				}
			}
				break;
			// Only the exact string "true" turns custom close on; any other present value turns
			// the default close back on.
			case USECUSTOMCLOSE: {
				if (map != null && map.get("shouldUseCustomClose") != null) {
					if (map.get("shouldUseCustomClose").equals("true")) {
						showDefaultClose = false;
					} else {
						showDefaultClose = true;
					}
				}
			}
				break;
			case SET_ORIENTATION_PROPERTIES:
				applyOrientationProperties(map);
				break;
			case GET_ORIENTATION_PROPERTIES:
				// Answers only after orientation properties were set; otherwise the creative gets
				// no change event for this request.
				if (orientationProperties != null) {
					this.fireStateChange(orientationProperties);
				}
				break;
			default:
			}
			fireNativeCallComplete(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs both allowOrientationChange and forceOrientation inside "orientationProperties". The
	 * parsed values are echoed to the creative, and "landscape" or "portrait" then lock the
	 * activity and mark it for restore on dismiss; "none" or any other value leaves the
	 * orientation alone.
	 */
	@SuppressWarnings("unchecked")
	private void applyOrientationProperties(
			final Map<String, Object> properties) {
		if (properties == null
				|| !properties.containsKey("orientationProperties")) {
			return;
		}
		try {
			JSONObject jSONObject = new JSONObject(
					(Map<String, Object>) properties
							.get("orientationProperties"));
			if (jSONObject.has("allowOrientationChange")
					&& jSONObject.has("forceOrientation")) {
				this.orientationProperties = new OrientationProperties(jSONObject.getBoolean("allowOrientationChange"),
						jSONObject.getString("forceOrientation"));
				this.fireStateChange(this.orientationProperties);
				if (!jSONObject.getString("forceOrientation").equals("none")) {
					if (jSONObject.getString("forceOrientation").equals(
							"landscape")) {
						orientationLocked = true;
						((Activity) adView.context)
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						if (jSONObject.getString("forceOrientation").equals(
								"portrait")) {
							orientationLocked = true;
							((Activity) adView.context)
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Find the correct screen orientation using the screen size and
	// current device orientation.
	private int getScreenOrientation() {
		// Result for the case of a missing ad view or a failure while reading the display.
		int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		try {
			if (adView != null) {
				// Get the display size and current device
				// orientation.
				int rotation = ((Activity) adView.context)
						.getWindowManager().getDefaultDisplay().getRotation();
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) adView.context).getWindowManager()
						.getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;

				// Determine if the default orientation is landscape.
				boolean isDefaultOrientationLandscape;
				// Finds the device's natural orientation. A phone at ROTATION_90 reporting 1920 by
				// 1080 counts as naturally portrait, because at 90 or 270 degrees the wider side
				// means the natural state is tall; rotation 90 then maps to LANDSCAPE in the
				// second switch below.
				if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && (height > width))
						|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && (width > height))) {
					isDefaultOrientationLandscape = false;
				} else {
					isDefaultOrientationLandscape = true;
				}

				// Map the current rotation to an activity orientation.
				if (isDefaultOrientationLandscape) {
					switch (rotation) {
					case Surface.ROTATION_0:
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					case Surface.ROTATION_90:
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
					case Surface.ROTATION_180:
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						break;
					case Surface.ROTATION_270:
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						break;
					default:
						Log.e("vmax",
								"Unknown screen orientation. Defaulting to landscape.");
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					}
				} else {
					switch (rotation) {
					case Surface.ROTATION_0:
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
					case Surface.ROTATION_90:
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					case Surface.ROTATION_180:
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						break;
					case Surface.ROTATION_270:
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						break;
					default:
						Log.e("vmax",
								"Unknown screen orientation. Defaulting to portrait.");
						screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
					}
				}

			}
			Log.i("vmax", "getScreenOrientation" + screenOrientation);
			// Cached so the Unity path and the full-screen web activity can read the last value.
			this.screenOrientation = screenOrientation;
			return screenOrientation;
		} catch (Exception e) {

		}
		return screenOrientation;
	}

	/**
	 * Locks the activity orientation for the popup and marks it for restore. With Unity present it
	 * locks to the current physical orientation; otherwise LANDSCAPE maps to SENSOR_LANDSCAPE and
	 * every other value, including UNSPECIFIED, maps to SENSOR_PORTRAIT.
	 */
	private void applyRequestedOrientation(final Integer previousOrientation) {
		int orientation = 0;

		// previousOrientation is null when an expand locks the orientation.
		if (previousOrientation == null) {
			orientation = adView.getPreviousOrientation();
		} else {
			orientation = previousOrientation.intValue();
		}
		if (VmaxAdView.isUnityPresent) {
			Log.i("vmax", "Unity orientation set for Ad");

			getScreenOrientation();
			((Activity) adView.context)
					.setRequestedOrientation(screenOrientation);
		} else {
			Log.i("vmax", "Native orientation set for Ad");

			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				((Activity) adView.context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				((Activity) adView.context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		orientationLocked = true;
	}

	/**
	 * Expects args like {resizeProperties: {width, height}} in dp, given as strings or integers.
	 * It re-registers the orientation receiver, forces the custom-close state, marks the ad
	 * resized, moves the ad into a popup of that size, then reports RESIZED and the full screen
	 * size in dp.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void handleResize(final Map<String, Object> properties) {
		Log.i("vmax", "HandleCommandResize");
		if (properties != null
				&& properties.get("resizeProperties") != null) {
			if (configReceiver != null) {
				configReceiver.unregister();
			}
			configReceiver = new OrientationChangeReceiver();
			configReceiver.register(adView.getContext());
			showDefaultClose = false;
			Map resizeProps = (HashMap) properties
					.get("resizeProperties");
			isResized = true;
			try {
				// String values go through Integer.valueOf, so "320" works but "320.5" throws
				// NumberFormatException; that exception and a ClassCastException for other value
				// types are caught, and no state or size event is sent.
				if (resizeProps.get("width") instanceof String
						&& resizeProps.get("height") instanceof String) {
					// The creative gives dp; the popup takes pixels.
					resizeAd(
							Utility.convertDpToPixel(Integer.valueOf((String) resizeProps.get("width"))
									.intValue()),
							Utility.convertDpToPixel(Integer.valueOf(
									(String) resizeProps.get("height"))
									.intValue()));
				} else {
					resizeAd(Utility.convertDpToPixel(((Integer) resizeProps.get("width")).intValue()),
							Utility.convertDpToPixel(((Integer) resizeProps.get("height")).intValue()));
				}
				fireStateChange(StateProperties.create(MraidState.RESIZED));

				DisplayMetrics dm = adView.getContext().getResources()
						.getDisplayMetrics();
				fireStateChange(SizeChangeProperties.create(
						Utility.convertPixelsToDp(dm.widthPixels),
						Utility.convertPixelsToDp(dm.heightPixels)));
			} catch (NumberFormatException exc) {

				exc.printStackTrace();
			} catch (ClassCastException exc) {
				exc.printStackTrace();
			}
		}

	}

	/**
	 * Runs script in the popup's web view while it exists and is not destroyed, else in the ad
	 * view's first or second child if that is a WebView. KitKat and above use evaluateJavascript;
	 * older versions load a "javascript:" URL. Null script is skipped and failures are swallowed.
	 */
	@SuppressLint("NewApi")
	private void executeJavascript(String jsString) {
		try {
			if (jsString == null) {
				return;
			}
			if (adWebView != null && !adWebView.isDestroyed()) {
				if (Utility.isKitkatandAbove()) {
					adWebView.evaluateJavascript(jsString, null);
				} else {
					adWebView.loadUrl("javascript:" + jsString);
				}
			} else if (adView != null && adView.getChildAt(0) instanceof WebView) {
				if (Utility.isKitkatandAbove()) {
					((WebView) adView.getChildAt(0)).evaluateJavascript(jsString,
							null);
				} else {
					((WebView) adView.getChildAt(0)).loadUrl("javascript:"
							+ jsString);
				}

			} else if (adView != null && adView.getChildAt(1) instanceof WebView) {
				if (Utility.isKitkatandAbove()) {
					((WebView) adView.getChildAt(1)).evaluateJavascript(jsString,
							null);
				} else {
					((WebView) adView.getChildAt(1)).loadUrl("javascript:"
							+ jsString);
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * The property's toString output is placed inside braces, so it must produce JSON members
	 * without outer braces for fireChangeEvent to receive a valid object literal.
	 */
	public final void fireStateChange(MraidProperty properties) {
		StringBuilder js = new StringBuilder("{")
				.append(properties.toString()).append("}");
		executeJavascript(new StringBuilder("window.mraidbridge.fireChangeEvent(")
				.append(js).append(");").toString());
	}

	/**
	 * JSONObject.quote escapes the command into a JavaScript string literal, so quotes or
	 * backslashes in the URL cannot break the call.
	 */
	public final void fireNativeCallComplete(String command) {
		executeJavascript(new StringBuilder("window.mraidbridge.")
				.append("nativeCallComplete(").append(JSONObject.quote(command))
				.append(");")
				.toString());
	}

	/**
	 * Handles only the close controls. On Marshmallow and above the dismiss report is left to
	 * onDismiss so it is not sent twice; framed banners still report the collapse here on every
	 * version.
	 */
	@Override
	public final void onClick(final View v) {
		Log.i("vmax", "onClick");
		if (adView.isFrameAd()) {
			if (v.getId() == closeFrameButton.getId()) {
				if (adView.getUxType() != VmaxAdView.UX_BANNER) {
					// On Marshmallow and above onDismiss reports the dismissal.
					if (!Utility.isMarshmallowandAbove()) {
						adView.willDismissAd();
					}
				} else if (adView.getUxType() == VmaxAdView.UX_BANNER) {
					adView.onAdCollapsedVmax();
				}
				dismissExpandView();
			}
		} else {
			if (v.getId() == adView
					.getContext()
					.getResources()
					.getIdentifier("iv_close_button", "id",
							adView.getContext().getPackageName())) {

				if (adView.getUxType() != VmaxAdView.UX_BANNER) {
					// On Marshmallow and above onDismiss reports the dismissal.
					if (!Utility.isMarshmallowandAbove()) {
						adView.willDismissAd();
					}
				} else if (adView.getUxType() == VmaxAdView.UX_BANNER && !Utility.isMarshmallowandAbove()) {
					adView.onAdCollapsedVmax();
				}
				dismissExpandView();
			}
		}

	}

	/**
	 * Shows an ad full-screen inside a popup: registers a fresh orientation receiver, builds the
	 * popup, installs back-key handling, hides the progress bar if loading already finished, sets
	 * up the close button and then chooses an orientation lock. A null popup, such as when the
	 * activity is finishing, leads straight to dismissExpandView.
	 */
	public final void displayAd(WebView webView, boolean lock, String color) {

		@SuppressWarnings("null")
		View popupView = null;
		try {
			configReceiver = new OrientationChangeReceiver();
			configReceiver.register(adView.getContext());
			this.backgroundColor = color;
			isResized = false;
			adWebView = (PluginlessWebView) webView;
			popupView = createPopupView(webView, -1, -1, true);

			if (popupView != null) {
				Log.i("vmax", "setBackKeyListnrToPopup");
				if (expandPopup != null) {
					expandPopup.getContentView().setOnKeyListener(
							new View.OnKeyListener() {

								@Override
								public boolean onKey(View v, int keyCode,
										KeyEvent event) {
									// Back is consumed whether or not it closes anything, so it
									// cannot leave the ad before the close button is visible;
									// other keys and key-up events pass through.
									if ((keyCode == KeyEvent.KEYCODE_BACK)
											&& (KeyEvent.ACTION_DOWN == event
													.getAction())) {
										if (adView.isFrameAd()) {
											if (closeFrameButton != null
													&& closeFrameButton
															.getVisibility() == View.VISIBLE) {
												if (!isResized) {
													adView.willDismissAd();
												}
												dismissExpandView();
												return true;
											} else {
												return true;
											}

										} else {
											if (closeButton.getVisibility() == View.VISIBLE) {
												if (!isResized) {
													adView.willDismissAd();
												}
												dismissExpandView();
												return true;
											} else {
												return true;
											}
										}
									} else {
										Log.i("vmax", "dismiss");
										return false;
									}
								}
							});

				}
				setBackKeyListener();
				progressBar = (ProgressBar) popupView
						.findViewById(adView
								.getContext()
								.getResources()
								.getIdentifier("pb_billBoard_progress", "id",
										adView.getContext().getPackageName()));
				if (loadingFinished) {
					progressBar.setVisibility(View.GONE);
					loadingFinished = false;
				}
				if (!adView.isFrameAd()) {
					closeButton = (ImageView) popupView
							.findViewById(adView
									.getContext()
									.getResources()
									.getIdentifier("iv_close_button", "id",
											adView.getContext()
													.getPackageName()));

					setupCloseButton(webView);
				}
				// May be overridden right below, since applyRequestedOrientation always sets the
				// lock.
				orientationLocked = lock;
				// A specific resolved orientation locks to it. An unspecified one locks a framed
				// ad to the orientation of its only available frame, and otherwise lets the ad
				// view restore its previous orientation.
				if (getResponse() != null
						&& getResponse().resolveOrientation(
								adView.getRequestedOrientation()) != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					applyRequestedOrientation(getResponse() != null ? getResponse()
							.resolveOrientation(adView.getRequestedOrientation())
							: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else if (getResponse() != null
						&& getResponse().resolveOrientation(
								adView.getRequestedOrientation()) == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					if (adView.isFrameAd()) {
						if (adView.isLandFramePresent
								&& !adView.isPortFramePresent) {
							applyRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else if (!adView.isLandFramePresent
								&& adView.isPortFramePresent) {
							applyRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else {
							adView.setPrevOrientation();
						}

					} else {
						adView.setPrevOrientation();
					}
				}
			} else {
				dismissExpandView();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Re-fits the frame after a rotation, only when both frame drawables exist. For a popup built
	 * in portrait with a 300 by 250 ad, turning to landscape calls setFrameDrawable(250, 300,
	 * landscape frame), swapping width and height because the orientation changed.
	 */
	public final void updateFramePosition() {

		if (adView.isLandFramePresent && adView.isPortFramePresent) {
			if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				if (adView.getContext().getResources().getConfiguration().orientation == configOrientation) {
					setFrameDrawable(maxWidth, maxHeight, landFrameResource);
				} else {
					setFrameDrawable(maxHeight, maxWidth, landFrameResource);
				}

			} else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (adView.getContext().getResources().getConfiguration().orientation == configOrientation) {
					setFrameDrawable(maxWidth, maxHeight, portFrameResource);
				} else {
					setFrameDrawable(maxHeight, maxWidth, portFrameResource);
				}

			}
		}
	}

	/**
	 * Each step is posted to its own view's queue. Those posts go to the UI thread in this order,
	 * so the container's layout reads the frameWidth and frameHeight fields that scaleImage stored
	 * in the first step.
	 */
	private void setFrameDrawable(final int width, final int height,
			final String drawableName) {
		frameImageView.post(new Runnable() {

			@Override
			public void run() {
				try {
					frameImageView
							.setImageResource(adView
									.getContext()
									.getResources()
									.getIdentifier(
											drawableName,
											"drawable",
											adView.getContext()
													.getPackageName()));
				} catch (Exception exc) {
					Log.i("vmax", "res excep : " + exc);
					exc.printStackTrace();
				}
				// With padding 50, a 320 by 480 frame is scaled to 370 by 530, while a 640 by 960
				// one gets padding on both sides, 740 by 1060.
				if (width >= 600) {
					frameImageView = scaleImage(frameImageView, width
							+ horizontalPadding + horizontalPadding, height
							+ verticalPadding + verticalPadding);
				} else {
					frameImageView = scaleImage(frameImageView, width
							+ horizontalPadding, height + verticalPadding);
				}

				int frameWidth = Utility.convertDpToPixel(
						MraidAdController.this.frameWidth);
				int frameHeight = Utility.convertDpToPixel(
						MraidAdController.this.frameHeight);
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
						frameWidth, frameHeight);
				layoutParam.gravity = Gravity.CENTER;
				frameImageView.setLayoutParams(layoutParam);
			}
		});

		frameContainer.post(new Runnable() {

			@Override
			public void run() {
				int frameWidth = Utility.convertDpToPixel(
						MraidAdController.this.frameWidth);
				int frameHeight = Utility.convertDpToPixel(
						MraidAdController.this.frameHeight);

				RelativeLayout.LayoutParams position = new RelativeLayout.LayoutParams(
						frameWidth, frameHeight);
				position.addRule(RelativeLayout.CENTER_IN_PARENT);
				frameContainer.setLayoutParams(position);
			}
		});

		adContentView.post(new Runnable() {

			@Override
			public void run() {
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
						Utility.convertDpToPixel(width),
						Utility.convertDpToPixel(height));
				layoutParam.gravity = Gravity.CENTER;
				adContentView.setLayoutParams(layoutParam);
			}
		});

		closeFrameButton.post(new Runnable() {

			@Override
			public void run() {
				// The same 600 width threshold picks the large close image when available, the
				// small one for narrower frames, and the generic close image otherwise.
				if (width >= 600) {
					if (adView.isCloseFramePresent) {
						closeFrameButton.setImageResource(adView
								.getContext()
								.getResources()
								.getIdentifier(
										"vmax_close_frame",
										"drawable",
										adView.getContext().getPackageName()));
					} else {
						closeFrameButton
								.setImageResource(adView
										.getContext()
										.getResources()
										.getIdentifier(
												"vmax_close_advertisement",
												"drawable",
												adView.getContext()
														.getPackageName()));
					}
				} else {
					if (adView.isCloseSmallFramePresent) {
						closeFrameButton.setImageResource(adView
								.getContext()
								.getResources()
								.getIdentifier(
										"vmax_close_small_frame",
										"drawable",
										adView.getContext().getPackageName()));
					} else {
						closeFrameButton
								.setImageResource(adView.getContext()
										.getResources()
										.getIdentifier(
												"vmax_close_advertisement",
												"drawable",
												adView.getContext()
														.getPackageName()));
					}
				}
				FrameLayout.LayoutParams closeLayoutParam = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				closeLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;
				closeFrameButton.setLayoutParams(closeLayoutParam);
				setupCloseButton((WebView) adContentView);
			}
		});
	}

	/**
	 * The close delay from the response is in seconds; 5 shows the button and attaches its
	 * listener after 5000 ms. A negative delay keeps it hidden with the listener already attached,
	 * and the no-response default of 0 shows it on the next pass of the web view's queue.
	 */
	private void setupCloseButton(final WebView webView) {
		if (adView.isFrameAd()) {
			// With custom close requested, a framed ad hides its close button and never gets a
			// listener.
			if (!showDefaultClose) {
				closeFrameButton.setVisibility(View.GONE);
				return;
			}
			int delay = getResponse() != null ? getResponse().getDelay() : 0;
			if (delay >= 0) {
				webView.postDelayed(new Runnable() {

					@Override
					public void run() {
						closeFrameButton.setOnClickListener(MraidAdController.this);
						closeFrameButton.setVisibility(View.VISIBLE);
					}
				}, delay * 1000);
			} else {
				closeFrameButton.setVisibility(View.GONE);
				closeFrameButton.setOnClickListener(MraidAdController.this);
			}
		} else {
			if (showDefaultClose) {
				int delay = getResponse() != null ? getResponse().getDelay() : 0;
				if (delay >= 0) {
					webView.postDelayed(new Runnable() {

						@Override
						public void run() {
							closeButton.setOnClickListener(MraidAdController.this);
							closeButton.setVisibility(View.VISIBLE);
						}
					}, delay * 1000);
				} else {
					closeButton.setVisibility(View.GONE);
					closeButton.setOnClickListener(MraidAdController.this);
				}

			} else {
				closeButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Moves the ad's web view out of the ad view and into a popup of the given pixel size, with -1
	 * meaning match parent. It does nothing when the first child is not a PluginlessWebView,
	 * pauses refresh while the popup is up, and dismisses when no popup could be built.
	 */
	private void resizeAd(int width, int height) {
		try {
			if (!(adView.getChildAt(0) instanceof PluginlessWebView)) {
				return;
			}

			adWebView = (PluginlessWebView) adView.getChildAt(0);
			// Detached before createPopupView because a view can have only one parent; onDismiss
			// adds it back for banner zones.
			adView.removeViewAt(0);

			View popupView = createPopupView(adWebView, width, height, false);

			if (popupView != null) {
				adView.pauseRefresh();
				ProgressBar popupProgressBar = (ProgressBar) popupView
						.findViewById(adView
								.getContext()
								.getResources()
								.getIdentifier("pb_billBoard_progress", "id",
										adView.getContext().getPackageName()));
				popupProgressBar.setVisibility(View.GONE);
				ImageView closeButton = null;
				if (adView.isFrameAd()) {
					closeButton = closeFrameButton;
				} else {
					closeButton = (ImageView) popupView
							.findViewById(adView
									.getContext()
									.getResources()
									.getIdentifier("iv_close_button", "id",
											adView.getContext()
													.getPackageName()));
				}
				// The close button follows the current showDefaultClose at once, with no delay,
				// unlike setupCloseButton.
				if (showDefaultClose) {
					closeButton.setVisibility(View.VISIBLE);
					closeButton.setOnClickListener(this);
				} else {
					closeButton.setVisibility(View.GONE);
				}
				if (getResponse() != null
						&& getResponse().resolveOrientation(
								adView.getRequestedOrientation()) != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					// Orientation is locked only when the ad view asks for a specific orientation
					// and the response resolves to one.
					if (adView.isSpecificOrientation()) {
						applyRequestedOrientation(getResponse() != null ? getResponse()
								.resolveOrientation(adView.getRequestedOrientation())
								: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}
				}
			} else {
				dismissExpandView();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the popup around a view. Framed interstitials get a dimmed background, the frame
	 * image scaled to the response's image size plus padding, the content centred and a close
	 * button at the top right. Other interstitials wrap their content, and other UX types fill the
	 * layout. Returns null when the host activity is gone or the popup could not be set up.
	 */
	private View createPopupView(View contentView, int width, int height,
			boolean isDisplay) {
		adContentView = contentView;
		// The expand report is sent only for expand, not for resize or display.
		if ((!isResized) && (!isDisplay)) {
			adView.onAdExpandVmax();
		}

		LayoutInflater inflater = (LayoutInflater) adView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerLayout = (RelativeLayout) inflater
				.inflate(
						adView.getContext()
								.getResources()
								.getIdentifier("vmax_billboard_layout",
										"layout",
										adView.getContext().getPackageName()),
						null);
		containerLayout.setBackgroundColor(Color.parseColor(backgroundColor));
		Rect visibles = new Rect();
		contentView.getLocalVisibleRect(visibles);
		// Both calls fill the same rectangle from the same view, so only its left edge is used;
		// the vertical offset comes from the ad view's top.
		adContentView.getLocalVisibleRect(visibles);
		int adWebViewAbsoluteX = visibles.left;
		int adWebViewAbsoluteY = adView.getTop();

		RelativeLayout.LayoutParams lp = null;

		if (adView.getUxType() == VmaxAdView.UX_INTERSTITIAL) {
			if (adView.isFrameAd()) {

				containerLayout
						.setBackgroundColor(Color.parseColor("#CC000000"));
				adView.getContext().getResources().getConfiguration();
				// These values drive updateFramePosition later, and a zero size falls back to
				// wrap-content layout for the framed content.
				maxWidth = getResponse() != null ? getResponse().getImageWidth() : 0;
				maxHeight = getResponse() != null ? getResponse().getImageHeight() : 0;
				configOrientation = adView.getContext().getResources()
						.getConfiguration().orientation;
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) adView.getContext()).getWindowManager()
						.getDefaultDisplay().getMetrics(dm);
				int screenHeight = dm.heightPixels;
				int screenWidth = dm.widthPixels;
				horizontalPadding = 50;
				verticalPadding = 50;

				if (maxWidth != 0 && maxHeight != 0) {
					lp = new RelativeLayout.LayoutParams(
							Utility.convertDpToPixel(maxWidth),
							Utility.convertDpToPixel(maxHeight));

				} else {
					lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				}

			} else {
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			}

		} else {
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		if (adView.isFrameAd()) {
			frameImageView = new ImageView(adView.getContext());
			closeFrameButton = new ImageView(adView.getContext());
			String frameDrawableName = null;
			int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			if (getResponse() != null) {
				requestedOrientation = getResponse().resolveOrientation(
						adView.getRequestedOrientation());
			}

			// Frame choice order: the response's resolved orientation when that frame exists, then
			// the current configuration matched with the ad view's requested orientation, then the
			// current configuration alone, then whichever frame exists, portrait first.
			if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					&& adView.isLandFramePresent) {
				frameDrawableName = landFrameResource;
			} else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					&& adView.isPortFramePresent) {
				frameDrawableName = portFrameResource;
			} else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					&& (adView.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					&& adView.isLandFramePresent) {
				frameDrawableName = landFrameResource;
			} else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& (adView.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					&& adView.isPortFramePresent) {
				frameDrawableName = portFrameResource;
			} else if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					&& adView.isLandFramePresent) {
				frameDrawableName = landFrameResource;
			} else if (adView.isPortFramePresent) {
				frameDrawableName = portFrameResource;
			} else if (adView.isLandFramePresent) {
				frameDrawableName = landFrameResource;
			}

			try {
				frameImageView.setImageResource(adView.getContext()
						.getResources()
						.getIdentifier(frameDrawableName, "drawable",
								adView.getContext().getPackageName()));
			} catch (Exception exc) {
				Log.i("vmax", "res excep : " + exc);
				exc.printStackTrace();
			}

			// Frames 600 or wider get padding on both sides and the large close image, narrower
			// ones single padding and the small close image.
			if (maxWidth >= 600) {
				frameImageView = scaleImage(frameImageView, maxWidth
						+ horizontalPadding + horizontalPadding, maxHeight
						+ verticalPadding + verticalPadding);
				if (adView.isCloseFramePresent) {
					closeFrameButton.setImageResource(adView
							.getContext()
							.getResources()
							.getIdentifier("vmax_close_frame", "drawable",
									adView.getContext().getPackageName()));
				} else {
					closeFrameButton
							.setImageResource(adView
									.getContext()
									.getResources()
									.getIdentifier("vmax_close_advertisement",
											"drawable",
											adView.getContext()
													.getPackageName()));
				}
			} else {
				frameImageView = scaleImage(frameImageView, maxWidth
						+ horizontalPadding, maxHeight + verticalPadding);
				if (adView.isCloseSmallFramePresent) {
					closeFrameButton.setImageResource(adView
							.getContext()
							.getResources()
							.getIdentifier("vmax_close_small_frame",
									"drawable",
									adView.getContext().getPackageName()));
				} else {
					closeFrameButton
							.setImageResource(adView
									.getContext()
									.getResources()
									.getIdentifier("vmax_close_advertisement",
											"drawable",
											adView.getContext()
													.getPackageName()));
				}
			}
			int frameWidth = Utility.convertDpToPixel(this.frameWidth);
			int frameHeight = Utility.convertDpToPixel(this.frameHeight);
			frameImageView.setVisibility(View.VISIBLE);

			frameContainer = new FrameLayout(adView.getContext());

			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
					frameWidth, frameHeight);
			layoutParam.gravity = Gravity.CENTER;
			frameImageView.setLayoutParams(layoutParam);

			// Added in drawing order: frame image at the back, ad content in the middle, close
			// button on top.
			frameContainer.addView(frameImageView);

			FrameLayout.LayoutParams adContentlayoutParam = new FrameLayout.LayoutParams(
					Utility.convertDpToPixel(maxWidth),
					Utility.convertDpToPixel(maxHeight));
			adContentlayoutParam.gravity = Gravity.CENTER;
			adContentView.setLayoutParams(adContentlayoutParam);

			frameContainer.addView(adContentView);

			FrameLayout.LayoutParams closeLayoutParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			closeLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;
			closeFrameButton.setLayoutParams(closeLayoutParam);
			frameContainer.addView(closeFrameButton);
			setupCloseButton((WebView) adContentView);

			RelativeLayout.LayoutParams position = new RelativeLayout.LayoutParams(
					frameWidth, frameHeight);
			position.addRule(RelativeLayout.CENTER_IN_PARENT);
			frameContainer.setLayoutParams(position);
			containerLayout.addView(frameContainer, 0);
		} else {
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			adContentView.setLayoutParams(lp);
			containerLayout.addView(adContentView, 0);
		}

		// The popup is focusable so it receives the back key; the -1 width and height from expand
		// and display mean match parent.
		expandPopup = new PopupWindow(containerLayout,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT, true);

		if (!isDisplay) {
			expandPopup.setBackgroundDrawable(new BitmapDrawable());
		}
		expandPopup.setWidth(width);
		expandPopup.setHeight(height);
		expandPopup.setOnDismissListener(this);
		expandPopup.getContentView().setFocusableInTouchMode(true);

		try {
			boolean isTargetActivityFinished = false;
			WeakReference w = new WeakReference<Activity>(
					(Activity) adView.context);
			// isDestroyed exists only from JELLY_BEAN_MR1, so older versions rely on isFinishing
			// alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				isTargetActivityFinished = ((Activity) w.get())
						.isDestroyed();
			}
			Log.i("vmax",
					"WeakReference Activity isTargetActivityFinished: "
							+ isTargetActivityFinished);
			if ((w.get() == null || ((Activity) w.get()).isFinishing())
					|| isTargetActivityFinished) {
				Log.i("vmax",
						"Ad dismissed trying to show ad on finish of Activity.");
				adView.willDismissAd();
				return null;
			}
			Log.i("vmax", "WeakReference Activity.");
			// Shown after 200 ms on the current thread's looper; a failure then reports a
			// dismissal instead of throwing.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						expandPopup
								.showAtLocation(
										containerLayout,
										android.view.Gravity.CENTER,
										Utility.convertPixelsToDp(adWebViewAbsoluteX),
										Utility.convertPixelsToDp(adWebViewAbsoluteY));

					} catch (Exception e) {
						Log.i("vmax", "WeakReference showAtLocation ."
								+ e.getMessage());
						adView.willDismissAd();
					}
				}
			}, 200);

		} catch (Exception e) {
			Log.i("vmax",
					"WeakReference  ."
							+ e.getMessage());
			adView.willDismissAd();
			return null;
		}

		return expandPopup.getContentView();

	}

	/**
	 * Stretches the frame bitmap to exactly the given box without keeping its aspect ratio, and
	 * records the resulting size in frameWidth and frameHeight. The view's drawable must be a
	 * BitmapDrawable, otherwise the cast throws and the caller's exception handling takes over.
	 */
	private ImageView scaleImage(ImageView view, int boundBoxWidthInDp,
			int boundBoxHeightInDp) {
		// Get the ImageView and its bitmap
		Drawable drawing = view.getDrawable();
		Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

		// Get current dimensions
		this.frameWidth = bitmap.getWidth();
		this.frameHeight = bitmap.getHeight();

		float xScale = ((float) boundBoxWidthInDp) / frameWidth;
		float yScale = ((float) boundBoxHeightInDp) / frameHeight;
		float scale = xScale <= yScale ? xScale : yScale;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Stretch the bitmap to the requested bounds and keep its new size
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, boundBoxWidthInDp,
				boundBoxHeightInDp, false);
		BitmapDrawable result = new BitmapDrawable(scaledBitmap);
		frameWidth = scaledBitmap.getWidth();
		frameHeight = scaledBitmap.getHeight();
		view.setImageDrawable(result);
		return view;
	}

	/**
	 * Puts the back-key handler on the view that holds focus in the popup: the ad content at index
	 * 0 for plain ads, or the content inside the frame container (its child 1) for framed ads.
	 * Back is always consumed, and it closes the popup only once the close button is visible.
	 */
	public final void setBackKeyListener() {
		Log.i("vmax", "back key on webview");
		if (!adView.isFrameAd()) {
			if (expandPopup != null
					&& ((ViewGroup) expandPopup.getContentView()).getChildAt(0) != null) {
				((ViewGroup) expandPopup.getContentView()).getChildAt(0)
						.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {
								if ((keyCode == KeyEvent.KEYCODE_BACK)
										&& (KeyEvent.ACTION_DOWN == event
												.getAction())) {
									if (closeButton.getVisibility() == View.VISIBLE) {
										if (!isResized) {
											if (adView.getUxType() != VmaxAdView.UX_BANNER) {
												adView.willDismissAd();
											} else if (adView.getUxType() == VmaxAdView.UX_BANNER && !Utility.isMarshmallowandAbove()) {
												// On Marshmallow and above onDismiss reports the collapse.
												adView.onAdCollapsedVmax();
											}
										}
										dismissExpandView();
										return true;
									} else {
										return true;

									}
								} else {

									return false;
								}
							}
						});
			}
		} else {
			if (expandPopup != null
					&& ((ViewGroup) ((ViewGroup) expandPopup.getContentView())
							.getChildAt(0)).getChildAt(1) != null) {
				((ViewGroup) ((ViewGroup) expandPopup.getContentView())
						.getChildAt(0)).getChildAt(1).setOnKeyListener(
						new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {
								if ((keyCode == KeyEvent.KEYCODE_BACK)
										&& (KeyEvent.ACTION_DOWN == event
												.getAction())) {
									if (closeFrameButton != null
											&& closeFrameButton
													.getVisibility() == View.VISIBLE) {
										if (!isResized) {
											if (adView.getUxType() != VmaxAdView.UX_BANNER) {
												adView.willDismissAd();
											} else if (adView.getUxType() == VmaxAdView.UX_BANNER) {
												adView.onAdCollapsedVmax();
											}
										}
										dismissExpandView();
										return true;
									} else {
										return true;
									}

								} else {

									return false;
								}
							}
						});
			}
		}
	}

	/**
	 * Hides the progress bar if displayAd already found it; otherwise the flag makes displayAd
	 * hide it later.
	 */
	public final void onContentLoaded() {
		loadingFinished = true;
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Teardown for every popup dismissal. On Marshmallow and above it also sends the dismiss or
	 * collapse report that the click and back paths skip, but not for resized ads or when the ad
	 * is already in the default state. It then unlocks orientation and either puts a banner's web
	 * view back at the response's size, reporting DEFAULT, or destroys the web view, and finally
	 * resumes refresh.
	 */
	@Override
	public final void onDismiss() {
		Log.i("vmax", "onDismiss");
		try {
			Log.i("vmax", "HandleCommandClose");
			if (expandPopup != null) {
				// A dismissal by cancelAd (state already default) is reported by cancelAd.
				if (Utility.isMarshmallowandAbove() && (!isResized)
						&& !adView.STATE_DEFAULT.equals(adView.getAdState())) {
					if (adView.getUxType() != VmaxAdView.UX_BANNER) {
						Log.i("vmax", "HandleCommandClose willDismissAd");
						adView.willDismissAd();
					} else if (adView.getUxType() == VmaxAdView.UX_BANNER) {
						Log.i("vmax", "HandleCommandClose onAdCollapsed");
						adView.onAdCollapsedVmax();
					}
					dismissExpandView();
				}
				ViewGroup containerParentView = (ViewGroup) expandPopup
						.getContentView();
				containerParentView.removeView(adWebView);
				if (orientationLocked) {
					orientationLocked = false;
					((Activity) adView.context)
							.setRequestedOrientation(adView
									.getPreviousOrientation());
				}
				// Uses the response's image size in dp converted to pixels; a missing response
				// throws here, and the catch below swallows it, skipping the steps after.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						Utility.convertDpToPixel(getResponse().getImageWidth()),
						Utility.convertDpToPixel(getResponse().getImageHeight()));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				if (getResponse().getZoneType() == VmaxAdView.UX_BANNER) {
					adView.addView(adWebView, lp);
					fireStateChange(StateProperties.create(MraidState.DEFAULT));
					fireStateChange(SizeChangeProperties.create(
							getResponse().getImageWidth(), getResponse().getImageHeight()));
				} else {
					adWebView.setLayoutParams(lp);
					adWebView.stopLoading();
					adWebView.destroy();
				}
				adView.resumeRefresh();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A failure reports a dismissal (below Marshmallow) or, for an unresized banner, a collapse,
	 * then closes the popup; success installs the back-key handler and reports a collapse for an
	 * unresized banner.
	 */
	@Override
	public final void accept(final boolean success) {
		Log.i("vmax", "onCallBack : " + success);

		if (!success) {
			if (adView.getUxType() != VmaxAdView.UX_BANNER) {
				// On Marshmallow and above onDismiss reports the dismissal.
				if (!Utility.isMarshmallowandAbove()) {
					adView.willDismissAd();
				}
			} else if ((adView.getUxType() == VmaxAdView.UX_BANNER)
					&& !isResized) {
				adView.onAdCollapsedVmax();
			}
			dismissExpandView();
		} else {
			setBackKeyListener();
			if (adView.getUxType() == VmaxAdView.UX_BANNER && !isResized) {
				adView.onAdCollapsedVmax();
			}
		}
	}

	/**
	 * Safe to call repeatedly: each step checks its own state, so calling it from onDismiss again
	 * after the popup closed only repeats the cheap checks.
	 */
	public final void dismissExpandView() {
		Log.i("vmax", "dismissExpandView");
		if (expandPopup != null) {
			expandPopup.dismiss();
		}
		if (adView != null) {
			adView.dismissDummyPopupImmediat();
		}
		if (configReceiver != null && configReceiver.isRegistered()) {
			configReceiver.unregister();
		}
	}

	/**
	 * Sends the click event once per ad view; isClickTracked blocks later clicks from being sent
	 * again.
	 */
	public final void fireClickEvent(String clickUrl) {
		Log.i("vmax", "mraidadcontroller fireClickEvent");
		if (adView == null) {
			return;
		}
		Log.i("vmax", "mraidadcontroller fireClickEvent mAdView not null");
		if (!adView.isClickTracked) {
			adView.isClickTracked = true;
			final EventTracker et = new EventTracker();
			et.sendClickEvent(adView.mAdvertisingId, clickUrl);
		}
	}

	/**
	 * Sends the creative the new screen size in dp on each configuration change while registered.
	 * On KitKat and above the size is read at once but sent 200 ms later through the ad view's
	 * queue.
	 */
	public final class OrientationChangeReceiver extends BroadcastReceiver {

		/**
		 * Non-null exactly while registered, so it doubles as the registration flag and holds the
		 * context needed to unregister.
		 */
		private Context registeredContext = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				if (!isRegistered()) {
					return;
				}
				String action = intent.getAction();
				if (!action.equals("android.intent.action.CONFIGURATION_CHANGED")) {
					return;
				}

				DisplayMetrics dm = adView.getContext().getResources()
						.getDisplayMetrics();
				final float width = Utility.convertPixelsToDp(dm.widthPixels);
				final float height = Utility
						.convertPixelsToDp(dm.heightPixels);
				if (!Utility.isKitkatandAbove()) {

					fireStateChange(SizeChangeProperties.create(width, height));
				} else {
					adView.postDelayed(new Runnable() {

						@Override
						public void run() {

							fireStateChange(SizeChangeProperties.create(width,
									height));
							Log.d("kitkat", "onreceive onrientation change "
									+ "wifth :" + width + "  height :" + height);

						}
					}, 200);
				}
			} catch (Exception e) {

			}

		}

		public boolean isRegistered() {
			return registeredContext != null;
		}

		/**
		 * Registering twice is a no-op, and failures are swallowed, which leaves the receiver
		 * marked as registered if registerReceiver itself threw.
		 */
		public void register(Context context) {
			try {
				if (!isRegistered()) {
					registeredContext = context;
					registeredContext
							.registerReceiver(
									this,
									new IntentFilter(
											"android.intent.action.CONFIGURATION_CHANGED"));
				}
			} catch (Exception e) {

			}
		}

		/**
		 * Clears the stored context only after a successful unregister, so a failed unregister
		 * leaves the receiver still marked as registered.
		 */
		public void unregister() {
			try {
				if (isRegistered()) {
					registeredContext.unregisterReceiver(this);
					registeredContext = null;
				}
			} catch (Exception e) {

			}
		}

	}

};
