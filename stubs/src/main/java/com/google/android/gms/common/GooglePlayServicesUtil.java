// Stand-in for Play services' GooglePlayServicesUtil (loaded by name in VmaxAdView.fetchAdvertisingId): with this
// stand-in on the class path, Play services count as available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/**
	 * Ignores the context and never returns an error code such as SERVICE_MISSING.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
