// Stand-in for Play services' AdvertisingIdClient (loaded by name in VmaxAdView.fetchAdvertisingId): one random
// advertising id per process, ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final Info INFO = new Info(UUID.randomUUID().toString(), false);

	/**
	 * Unlike the SDK, this never throws, not even when called on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return INFO;
	}

	public static class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() { return id; }
		public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
	}
}
