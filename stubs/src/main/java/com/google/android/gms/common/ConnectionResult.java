// Stand-in for Play services' ConnectionResult (read by name in VmaxAdView.fetchAdvertisingId).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
