/*
 * Turns an ad server response into the loader's ad content by reading its headers. It first
 * persists the universal and store header values. It then takes the first matching path, in this
 * order: mediated native, other mediated, native, HTML or MRAID, VAST, and finally a fallback that
 * renders any non-empty body as HTML. Each path sets the loader's mediated and nativeAd flags and
 * its adContent; the mediated paths also keep the markup, headers and callback on the loader. Any
 * exception is reported as a no-inventory failure.
 */
package com.dorvero.android.ads.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.common.controller.AdRegistry;
import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.common.mraid.MraidAdController;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.request.HttpUtils;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VmaxVastAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Response Handler for ad requests
 * 
 */
final class ResponseHandler implements HttpUtils.ResponseListener {

    private AdLoader owner;

    private VmaxAdView view;

    private AdContent.ObjectCallback callback;

    ResponseHandler(AdLoader owner, VmaxAdView adView, AdContent.ObjectCallback callback) {
        this.owner = owner;
        this.view = adView;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object result, Map map) {
        final String response = (String) result;
        // Unchecked cast; the header map is assumed to map String to String.
        final Map<String, String> responseHeaders = (Map<String, String>) map;
        try {
            // Body and headers must both be non-null; otherwise the response is dropped with no
            // failure callback.
            if (response != null && responseHeaders != null) {
                Log.d("vmax", "Response headers = " + responseHeaders.toString());
                Log.d("vmax", "Response  = ");
                if (response != null) {
                	Utility.longInfo(response);
                }

                // Runs synchronously on this thread and writes the universal header value to
                // storage.
                if (responseHeaders.containsKey("X-VSERV-UNIVERSAL"))
                    new UniversalRunnable(owner, view.getContext(), responseHeaders)
                            .run();

                // Stored in the private vser_app_preference file under the header's own name.
                if (responseHeaders.containsKey("X-VSERV-STORE")) {

                    SharedPreferences storePreferences = view.getContext()
                            .getSharedPreferences("vser_app_preference",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = storePreferences
                            .edit();
                    // A null or empty header value is stored as blank_header, so the key is
                    // present even without a value.
                    editor.putString(
                            "X-VSERV-STORE",
                            TextUtils.isEmpty(responseHeaders
                                    .get("X-VSERV-STORE")) ? "blank_header"
                                    : responseHeaders
                                            .get("X-VSERV-STORE"));
                    // commit writes synchronously; its success result is ignored.
                    editor.commit();
                }

                /*
                 * If ad content flag is native (mediation case), We
                 * will create native ad and notify callback.
                 */
                if (responseHeaders.containsKey("X-VSERV-MEDIATION")
                        && (responseHeaders.containsKey("X-VSERV-MARKUP")
                                && !TextUtils.isEmpty(responseHeaders
                                        .get("X-VSERV-MARKUP")) && responseHeaders
                                    .get("X-VSERV-MARKUP").equals("native"))) {
                    Log.d("vmax", "Vmax Mediation Native AD.");
                    // In the mediated native case the callback gets null rather than the markup,
                    // which is kept on the loader instead.
                    owner.mediated = true;
                    owner.nativeAd = true;
                    owner.markup = response.trim();
                    owner.headers = responseHeaders;
                    owner.callback = callback;
                    owner.adContent = new NativeAdContent(response.trim(),
                            responseHeaders, callback, view);
                    callback.accept(null);
                }
                /*
                 * If ad is a mediation case, store the response on the
                 * loader and notify callback.
                 */
                else if (responseHeaders.containsKey("X-VSERV-MEDIATION")) {

                    // Same as above except nativeAd is false. NativeAdContent itself decides whether
                    // headers are kept.
                    Log.d("vmax", "Vmax Mediation AD");
                    // Every mediation response that does not match the native case lands here,
                    // whatever its markup type; body emptiness is not checked on the mediated
                    // paths.
                    owner.mediated = true;
                    owner.nativeAd = false;
                    owner.markup = response.trim();
                    owner.headers = responseHeaders;
                    owner.callback = callback;
                    owner.adContent = new NativeAdContent(response.trim(),
                            responseHeaders, callback, view);
                    callback.accept(null);
                }
                /*
                 * If ad content is a native case, response headers
                 * have markup as native and no mediation flag. Also
                 * content should not be null or empty.
                 */
                else if (responseHeaders.containsKey("X-VSERV-MARKUP")
                        && !TextUtils.isEmpty(responseHeaders
                                .get("X-VSERV-MARKUP"))
                        && responseHeaders.get("X-VSERV-MARKUP").equals(
                                "native")
                        && !responseHeaders.containsKey("X-VSERV-MEDIATION")
                        && !TextUtils.isEmpty(response)) {
                    Log.i("vmax", "Vmax Native Ad");
                    // trim() never returns null, so this check only rejects whitespace-only
                    // bodies, which the isEmpty check above lets through.
                    if (response.trim() != null
                            && !response.trim().equals("")) {
                		owner.nativeAd = true;
                    	owner.mediated = false;
                        owner.adContent = new NativeAdContent(response.trim(),
                                responseHeaders, callback, view);
                        // Unlike the mediated paths, the callback gets the trimmed body itself.
                        callback.accept(response.trim());
                    } else {
                        // Whitespace-only bodies end here as a no-inventory failure.
                        owner.adView.didFailedToLoadAd("No Ad in Inventory");
                    }
                }
                /*
                 * If ad content is html and not mediated, We create an
                 * MRAID controller to render html content. Content should not
                 * be null or empty.
                 */
                else if (AdLoader.isHtmlMarkup(responseHeaders)
                        && !responseHeaders.containsKey("X-VSERV-MEDIATION")
                        && !TextUtils.isEmpty(response)) {
                    // No callback fires here; it is handed to the MraidAdController, and HTML
                    // wrapping is enabled right after construction.
                    Log.i("vmax", "Vmax Mraid or HTML Ad");
                    owner.mediated = false;
                    owner.nativeAd = false;
                    owner.adContent = new MraidAdController(response.trim(),
                            responseHeaders, callback, view);
                    ((MraidAdController) owner.adContent)
                            .enableHtmlWrap(true);
                }
                /*
                 * If ad is VAST and it is not mediated. We register a video
                 * controller for the adspot and load the vast markup.
                 */
                else if (!responseHeaders.containsKey("X-VSERV-MEDIATION")
                        && AdLoader.isVastMarkup(responseHeaders)
                        && !TextUtils.isEmpty(response)) {

                    Log.i("vmax", "Vmax Vast Ad");
                    owner.mediated = false;
                    owner.nativeAd = false;

                    // Extraction is allowed only when the header equals exactly 1; any other
                    // value, or no header, clears the view's VAST ad. The untrimmed body is used.
                    if (responseHeaders
                            .containsKey("X-VSERV-ALLOW-EXTRACTION")) {
                        final String value = responseHeaders
                                .get("X-VSERV-ALLOW-EXTRACTION");
                        if (value.equals("1")) {
                            VmaxVastAd vastAd = new VmaxVastAd();
                            vastAd.setVastMarkup(response);
                            view.setVastAD(vastAd);
                        } else {
                            view.setVastAD(null);
                        }
                    } else {
                        view.setVastAD(null);

                    }
					
					// Creates the registry's controller map if it is absent; the new
					// VideoAdController replaces any earlier one stored under this adspot id.
					AdRegistry adRegistryLocal = AdRegistry.getInstance();
					HashMap<String, AdContent> controllers = null;
					if (adRegistryLocal.getControllers() == null) {
						controllers = new HashMap<String, AdContent>();
					} else {
						controllers = adRegistryLocal.getControllers();
					}
					
					AdContent controller = new VideoAdController();
					controllers.put(owner.adSpotId, controller);
					adRegistryLocal.setControllers(controllers);
					// Reads back the controller just stored, so adContent is the same object that
					// was put in the map.
					owner.adContent = adRegistryLocal.getControllers().get(
							owner.adSpotId);
                    ((VideoAdController) owner.adContent).loadAd(response,
                            responseHeaders, callback, view);
                } else {

                    /*
                     * Forwarding that no ad is available by calling adview
                     * callback didFailedToLoadAd.
                     */
                    if (TextUtils.isEmpty(response)) {
                        // An empty body with no matching header path reports no inventory, and
                        // only when an ad view is present.
                        if (owner.adView != null) {
                            owner.adView
                                    .didFailedToLoadAd("No Ad in Inventory");
                        }
                        return;
                    }

                    // Fallback: a non-empty body with unrecognized headers is rendered as HTML,
                    // the same way as the HTML path.
                    Log.i("vmax", "Vmax HTML Ad");
                    owner.mediated = false;
                    owner.nativeAd = false;
                    owner.adContent = new MraidAdController(response.trim(),
                            responseHeaders, callback, view);
                    ((MraidAdController) owner.adContent)
                            .enableHtmlWrap(true);
                }
            }
        } catch (Exception ex) {
            // Exceptions from any branch, including the casts and the extraction header check,
            // become a no-inventory failure; loader fields set before the throw stay as they are.
            if (owner.adView != null) {
                owner.adView.didFailedToLoadAd("No Ad in Inventory");
            }
        }
    }

}
