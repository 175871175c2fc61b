/*
 * Checks that the universal, store and context values one ad response returns in X-VSERV headers
 * are kept and sent as query parameters on the next ad request. The first spot is loaded until its
 * web view has a URL, and only then is the second spot's request inspected.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.dorvero.android.ads.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** The server state headers are stored and sent with the next request. */
public class ServerStateTest extends ServerTest {

	@Test
	public void serverStateGoesWithTheNextRequest() throws Exception {
		// Mounted external storage and the write permission are in place before the first load, so
		// its response is handled with storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		spot("s1", "<div>ad</div>", "X-VSERV-MARKUP: html", "X-VSERV-ZONE-TYPE: Banner",
				"X-VSERV-UNIVERSAL: u7", "X-VSERV-STORE: st7", "X-VSERV-CONTEXT: c7");
		VmaxAdView first = new VmaxAdView(activity, "s1", VmaxAdView.UX_BANNER);
		first.loadAd();
		// Waiting until the pending web view has loaded a URL means the first response and its
		// headers were processed before the second request is built.
		waitFor(() -> first.pendingWebView != null && shadowOf(first.pendingWebView).getLastLoadedUrl() != null);
		VmaxAdView next = new VmaxAdView(activity, "s2", VmaxAdView.UX_BANNER);
		next.loadAd();
		waitFor(() -> requests("adspot=s2").size() == 1);
		String sent = requests("adspot=s2").get(0);
		assertTrue(sent, sent.contains("universal=u7") && sent.contains("store=st7") && sent.contains("context=c7"));
	}
}
