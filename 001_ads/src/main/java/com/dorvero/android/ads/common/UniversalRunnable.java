/*
 * Writes the X-VSERV-UNIVERSAL header value through StorageHelper.writeUniversalFile when run,
 * substituting blank_header when the value is null or empty. The write happens on whichever thread
 * calls run.
 */
package com.dorvero.android.ads.common;

import android.content.Context;
import android.text.TextUtils;

import com.dorvero.android.ads.util.StorageHelper;

import java.util.Map;

final class UniversalRunnable implements Runnable {

	private Context context;

	private Map headers;

	UniversalRunnable(AdLoader owner, Context context, Map headers) {
		this.context = context;
		this.headers = headers;
	}

	@Override
	public final void run() {
		StorageHelper.writeUniversalFile(TextUtils.isEmpty((String)headers
				.get("X-VSERV-UNIVERSAL")) ? "blank_header" : (String)headers
				.get("X-VSERV-UNIVERSAL"));
	}
}
