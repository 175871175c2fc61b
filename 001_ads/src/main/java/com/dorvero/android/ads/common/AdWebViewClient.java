/*
 * Routes a WebView's page events and link clicks for an ad. Until setReady is called, every
 * intercepted URL goes to the MRAID controller's fireNativeCallComplete. After that, mraid: URLs
 * go to handleMraidUrl and every other URL is opened through an ACTION_VIEW Intent. setAdContent
 * must supply a MraidAdController before any of these paths reach the controller. When a page
 * finishes, the load listener is notified and, once the client is ready, MRAID is initialized.
 */
package com.dorvero.android.ads.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.mraid.MraidAdController;

/**
 * AdWebViewClient handle Html and MRAID logic.
 */
public final class AdWebViewClient extends WebViewClient {

	private AdContent.WebViewLoadListener webViewListener;
	/**
	 * Starts true, so URL loads are deferred; setReady clears it and nothing here sets it back to
	 * true.
	 */
	private boolean deferNavigation = true;

	private MraidAdController mraidController;

	public AdWebViewClient(boolean flag, AdContent.WebViewLoadListener listener) {
		this.webViewListener = listener;
	}

	/**
	 * Marks the client ready and initializes MRAID at once if a controller is set; each later page
	 * finish initializes it again.
	 */
	public final void setReady(boolean value) {
		deferNavigation = false;
		if (mraidController != null) {
			mraidController.initMraid();
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
		super.onPageStarted(view, url, bitmap);
		Log.i("vmax", "onPageStarted");
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		try {
			super.onPageFinished(view, url);
			Log.i("vmax", "onPageFinished");
			webViewListener.onWVLoaded();
			// Runs only after setReady; exceptions from the listener or controller are swallowed
			// by the catch below.
			if (!deferNavigation) {
				mraidController.initMraid();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Log.i("vmax", "onReceivedError");
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every handled path returns true so the WebView does not load the URL itself; only an
		// exception leaves it false.
		boolean result = false;
		try {
			if (!deferNavigation) {
				Uri uri = Uri.parse(url);
				if ("mraid".equals(uri.getScheme())) {
					mraidController.handleMraidUrl(url);
					result = true;
				} else {
					handleUri(view, uri, url, this);
					result = true;
				}
			} else {
				mraidController.fireNativeCallComplete(url);
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	private void handleUri(WebView view, Uri uri, String url,
			AdWebViewClient adWebClient) {

		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			if ("sms".equals(uri.getScheme())) {
				// For sms:555;body=hi the data becomes sms:555, and the text after ;body= is
				// URL-decoded into the sms_body extra.
				if (uri.toString().contains(";")) {
					intent.setData(Uri.parse(uri.toString().substring(
							uri.toString().indexOf("sms:"),
							uri.toString().indexOf(";"))));
					if (uri.toString().contains(";body=")) {
						intent.putExtra("sms_body", Uri.decode(uri.toString()
								.substring(
										uri.toString().indexOf(";body=") + ";body="
												.length())));
					}
				} else {
					intent.setData(Uri.parse(uri.toString()));
				}

				// When the device cannot send SMS, nothing is launched, yet the URL still counts
				// as handled.
				if (AdLoader.canSendSms(view.getContext())) {
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The hosting ad view is told before the activity starts, and the controller
					// gets a back-key listener.
					if (view.getParent() instanceof VmaxAdView) {
						((VmaxAdView) view.getParent()).willLeaveApp();
					}
					if (adWebClient.mraidController != null) {
						adWebClient.mraidController.setBackKeyListener();
					}
					view.getContext().startActivity(intent);
				}
				return;
			} else if ("tel".equals(uri.getScheme())) {

				if (AdLoader.canDial(view.getContext())) {
					intent.setData(uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (view.getParent() instanceof VmaxAdView) {
						((VmaxAdView) view.getParent()).willLeaveApp();
					}
					if (adWebClient.mraidController != null) {
						adWebClient.mraidController.setBackKeyListener();
					}
					view.getContext().startActivity(intent);
				}
				return;
			} else if (AdLoader.canOpenBrowser(view.getContext())) {
				if (adWebClient.mraidController != null) {
					// Only browser-bound URLs are reported to the controller as a click, before
					// the view is opened.
					adWebClient.mraidController.fireClickEvent(url);
				}
				intent.setData(uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (view.getParent() instanceof VmaxAdView) {
					Log.i("vmax",
							" vser web view client handleUriUsingViewIntent willLeaveApp");
					((VmaxAdView) view.getParent()).willLeaveApp();
				}
				if (adWebClient.mraidController != null) {
					adWebClient.mraidController.setBackKeyListener();
				}
				view.getContext().startActivity(intent);
			}
		} catch (Exception ex) {
		}
	}

	public final void setAdContent(AdContent controller) {
		// Throws ClassCastException for any AdContent that is not a MraidAdController.
		mraidController = (MraidAdController) controller;
	}
}
