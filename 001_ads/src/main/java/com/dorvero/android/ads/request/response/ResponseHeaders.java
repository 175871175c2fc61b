/*
 * Wraps a map of one value per header name and reads X-VSERV-* values, each getter falling back to
 * a fixed value when its header is absent or empty. A non-null map also overwrites the static
 * context field, shared by all instances, with the context header or 'blank_header'. getDelay
 * turns an unparsable number into 0, while the other parsing getters let NumberFormatException
 * propagate.
 */
package com.dorvero.android.ads.request.response;

import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;

import java.lang.reflect.Method;
import java.util.Map;

public final class ResponseHeaders {
	private Map<String, String> headers;
	public static String context=null;

	public ResponseHeaders(Map<String, String> headers) {
		this.headers = headers;
		if (headers != null) {
			context  = TextUtils.isEmpty(headers.get("X-VSERV-CONTEXT")) ? "blank_header" : headers.get("X-VSERV-CONTEXT");
		}
	}

	public final int getDelay(){			
		if (headers != null && headers.containsKey("X-VSERV-DELAY") && !TextUtils.isEmpty(headers.get("X-VSERV-DELAY"))) {
			int result=0;
			try{
				result=Integer.parseInt(headers.get("X-VSERV-DELAY"));
			}catch(NumberFormatException e){
				result=0;
			}
			return result;
		} else {
			return 0;
		}
	}

	public final String getImpression(){
		if (headers != null && headers.containsKey("X-VSERV-IMPRESSION") && !TextUtils.isEmpty(headers.get("X-VSERV-IMPRESSION"))) {
			return headers.get("X-VSERV-IMPRESSION");
		} else {
			return "";
		}
	}

	public final int getRefreshRate(){
		if (headers != null && headers.containsKey("X-VSERV-AD-REFRESH-RATE") && !TextUtils.isEmpty(headers.get("X-VSERV-AD-REFRESH-RATE"))) {
			return Integer.parseInt(headers.get("X-VSERV-AD-REFRESH-RATE"));
		} else {
			return -1;
		}
	}

	/**
	 * -2 marks a missing width; the height getter below uses the same value.
	 */
	public final int getImageWidth(){
		if (headers != null && headers.containsKey("X-VSERV-IMAGE-WIDTH") && !TextUtils.isEmpty(headers.get("X-VSERV-IMAGE-WIDTH"))) {
			return Integer.parseInt(headers.get("X-VSERV-IMAGE-WIDTH"));
		} else {
			return -2;
		}
	} 

	public final int getImageHeight(){
		if (headers != null && headers.containsKey("X-VSERV-IMAGE-HEIGHT") && !TextUtils.isEmpty(headers.get("X-VSERV-IMAGE-HEIGHT"))) {
			return Integer.parseInt(headers.get("X-VSERV-IMAGE-HEIGHT"));
		} else {
			return -2;
		}
	}

	/**
	 * The header overrides requestedOrientation: 'landscape' gives 0 and 'portrait' gives 1, in
	 * any letter case, and any other non-empty value gives -1. With no header the argument comes
	 * back unchanged and no reflection call is made.
	 */
	public final int resolveOrientation(int requestedOrientation) {

		int orientation = 0;
		if (headers != null && !TextUtils.isEmpty(headers.get("X-VSERV-AD-ORIENTATION"))) {
			if (headers.get("X-VSERV-AD-ORIENTATION").equalsIgnoreCase("landscape")) {
				setUnityOrientation("landscape");
				orientation = 0;
			} else if (headers.get("X-VSERV-AD-ORIENTATION").equalsIgnoreCase("portrait")) {
				setUnityOrientation("portrait");
				orientation = 1;
			} else {
				setUnityOrientation("unspecified");
				orientation = -1;
			}
		}else{
			orientation = requestedOrientation;
		}
		return orientation;
	}

	/**
	 * Both classes must load before either is called; if one is missing, forName throws and the
	 * catch only logs. setOrientation is invoked with a null receiver, so it must be static. A
	 * failure in the second call leaves the first already applied.
	 */
	private static void setUnityOrientation(String orientation) {
		try {
			Log.i("vmax","Initiate setOrientation_forUnity plugin");
			String clsUnityBridge = "com.dorvero.unity.plugin.android.UnityBridge";
			String clsUnityBridgeIncent = "com.dorvero.unity.plugin.android.UnityBridgeIncent";
			Class cls = Class.forName(clsUnityBridge);
			Class clsIncent = Class.forName(clsUnityBridgeIncent);
			if (cls != null && clsIncent != null) {
				Method m = cls.getDeclaredMethod("setOrientation", new Class[] { String.class });
				m.invoke(null, orientation);

				Method incentMethod = clsIncent.getDeclaredMethod("setOrientation", new Class[] { String.class });
				incentMethod.invoke(null, orientation);
			}
		} catch (Exception e) {
			Log.i("vmax","Unity bridge class not found:: ");
		}
	}

	/**
	 * Only the value 1 disables the cache; '0' or '2' give false, and a non-number throws.
	 */
	public final boolean isMediaCacheDisabled(){
		if(headers!=null && headers.containsKey("X-VSERV-DISABLE-MEDIACACHE") && !TextUtils.isEmpty(headers.get("X-VSERV-DISABLE-MEDIACACHE"))){			
			if(Integer.parseInt(headers.get("X-VSERV-DISABLE-MEDIACACHE")) == 1){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * 'Banner' must match exactly; any other non-empty value, including 'banner', gives the
	 * interstitial type, and a missing header gives -1.
	 */
	public final int getZoneType(){
		if (headers != null && headers.containsKey("X-VSERV-ZONE-TYPE") && !TextUtils.isEmpty(headers.get("X-VSERV-ZONE-TYPE"))) {
			if(headers.get("X-VSERV-ZONE-TYPE").equals("Banner")){
				return VmaxAdView.UX_BANNER;
			}else{
				return VmaxAdView.UX_INTERSTITIAL;
			}
			
		} else {
			return -1;
		}
	}

	/**
	 * Unlike getImpression, which returns an empty string, the mediation and reward getters return
	 * null when the header is missing or empty.
	 */
	public final String getMediation(){
		if(headers!=null && headers.containsKey("X-VSERV-MEDIATION") && !TextUtils.isEmpty(headers.get("X-VSERV-MEDIATION"))){
			return headers.get("X-VSERV-MEDIATION");
		}else{
			return null;
		}
	}

	public final String getMediationFallback(){
		if(headers!=null && headers.containsKey("X-VSERV-MEDIATION-FALLBACK") && !TextUtils.isEmpty(headers.get("X-VSERV-MEDIATION-FALLBACK")))
			return headers.get("X-VSERV-MEDIATION-FALLBACK");
		else
			return null; 
	}

	public final String getMp(){
		if(headers!=null && headers.containsKey("X-VSERV-MP") && !TextUtils.isEmpty(headers.get("X-VSERV-MP")))
			return headers.get("X-VSERV-MP");
		else
			return null;
	}

	/**
	 * Returns the same map passed to the constructor, so changes made through it show in later
	 * getter calls.
	 */
	public final Map<String, String> getHeaders() {
		return headers;
	}

	public final String getReward(){
		if(headers!=null && headers.containsKey("X-VSERV-REWARD") && !TextUtils.isEmpty(headers.get("X-VSERV-REWARD")))
			return headers.get("X-VSERV-REWARD");
		else
			return null;
	}

}
