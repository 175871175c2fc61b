/*
 * Records into static fields what reaches the adapter, so tests can read it although the selector
 * creates the instance itself. loadAd keeps the media info map as targeting and reports success at
 * once, and each lifecycle method appends its own name to calls, so the list shows the order in
 * which calls arrived.
 */
package com.dorvero.android.ads.mediation;

import android.content.Context;
import android.content.Intent;

import com.dorvero.android.ads.mediation.partners.VmaxCustomAd;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A test adapter that loads at once and records what reaches it. "Bee7" in its name makes the
 * selector treat it as a popup partner, so onNewIntent and onConfigurationChanged reach it too.
 */
public class Bee7RecordingAdapter extends VmaxCustomAd {

	static Map<String, Object> targeting;
	/**
	 * Static and never cleared in this class, so it keeps entries from every load in the same JVM.
	 */
	static final List<String> calls = new ArrayList<String>();

	@Override
	public void loadAd(Context context, VmaxCustomAdListener listener, Map<String, Object> mediaInfo, Map<String, Object> info) {
		targeting = mediaInfo;
		listener.onAdLoaded();
	}

	@Override
	public void showAd() { calls.add("showAd"); }

	@Override
	public void onInvalidate() { calls.add("onInvalidate"); }

	public void onPause() { calls.add("onPause"); }

	public void onResume() { calls.add("onResume"); }

	public void onDestroy() { calls.add("onDestroy"); }

	public void onBackPressed() { calls.add("onBackPressed"); }

	public void onConfigurationChanged() { calls.add("onConfigurationChanged"); }

	public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
}
