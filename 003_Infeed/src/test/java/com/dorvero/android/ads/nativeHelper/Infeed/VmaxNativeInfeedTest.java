/*
 * Runs a VmaxNativeInfeed against native ads from the test server. row() serves a spot whose JSON
 * always carries LINK as linkUrl, caches it through attach(), and waits until the listener stores
 * the attached row; the tests then read the row's views by id name. The last test takes the
 * mediation path instead: the spot names GooglePlayServicesNative, and AdLoader.setAd supplies the
 * ad.
 */
package com.dorvero.android.ads.nativeHelper.Infeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.time.Duration;

import org.junit.Test;

/** The feed row of a cached native ad. */
public class VmaxNativeInfeedTest extends ServerTest {

	static final String LINK = "http://land.example/";

	ViewGroup attached;

	/** The row attached for a cached native ad of that JSON plus a link; images come from the server. */
	ViewGroup row(String json) throws Exception {
		file("img/i.png", "png");
		spot("n", "{\"linkUrl\":\"" + LINK + "\"," + json + "}", "X-VSERV-MARKUP: native");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), new ResolveInfo());
		attach();
		waitFor(() -> attached != null);
		return attached;
	}

	/** Caches the ad of spot "n" and hands it to a VmaxNativeInfeed. */
	void attach() throws Exception {
		VmaxAdView adView = new VmaxAdView(activity, "n", VmaxAdView.UX_NATIVE);
		adView.setAdListener(listener);
		adView.cacheAd();
		// The infeed is created only after the cache event, so setNativeAd() sees a cached ad.
		waitForEvent("adViewDidCacheAd");
		VmaxNativeInfeed infeed = new VmaxNativeInfeed(adView);
		infeed.setNativeViewListener(new NativeViewListener() {
			public void onAttachSuccess(ViewGroup container) { attached = container; }
			public void onAttachFailed(String error) { events.add("onAttachFailed:" + error); }
		});
		infeed.setNativeAd();
	}

	View find(View view, String id) {
		return view.findViewById(view.getResources().getIdentifier(id, "id", view.getContext().getPackageName()));
	}

	@Test
	public void rowShowsElementsAndCtaOpensLink() throws Exception {
		ViewGroup row = row("\"title\":\"T\",\"desc\":\"D\",\"ctaText\":\"Go\",\"rating\":\"4.5\",\"imageIcon\":\"http://ads.example/img/i.png\"");
		// Title and description are joined with a space so that one assert checks both.
		assertEquals("T D", ((TextView) find(row, "vmax_tv_title")).getText() + " " + ((TextView) find(row, "vmax_tv_desc")).getText());
		// The rating string "4.5" must come back as exactly 4.5f, since the delta is 0.
		assertEquals(4.5f, ((RatingBar) find(row, "vmax_rating_bar")).getRating(), 0);
		assertNotNull(((ImageView) find(row, "vmax_iv_icon")).getDrawable());
		TextView cta = (TextView) find(row, "vmax_cta");
		assertEquals("Go", cta.getText().toString());
		cta.performClick();
		assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerWithoutIconReplacesTheRow() throws Exception {
		// With a banner image and no icon, the element container is hidden and the banner view is
		// shown; clicking the banner also opens LINK.
		ViewGroup row = row("\"title\":\"T\",\"imageBanner\":\"http://ads.example/img/i.png\"");
		ImageView banner = (ImageView) find(row, "recoverBannerImage");
		assertEquals(View.GONE, find(row, "infeedElementContainer").getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNotNull(banner.getDrawable());
		banner.performClick();
		assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void admobAppInstallAdFillsTheRow() throws Exception {
		Image icon = new Image(new ColorDrawable(), Uri.parse("http://img.example/i.png"));
		// setAd keys the ad by u1, the adunitid in the mediation header below, so the loader finds
		// it; the title T is what the row must show.
		AdLoader.setAd("u1", new NativeAppInstallAd("T", "D", "Go", null, icon, null, null, null));
		// The spot's body is empty; only the headers choose the mediation class and its params.
		spot("n", "", "X-VSERV-MEDIATION: {\"adnetwork_class\":\"com.vserv.android.ads.mediation.partners.GooglePlayServicesNative\","
				+ "\"adnetwork_params\":{\"adunitid\":\"u1\",\"adtype\":\"native\"}}", "X-VSERV-MARKUP: native");
		attach();
		// Idles a second of main-looper time so that the mediated load, and the attach it leads
		// to, can run before polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> attached != null);
		assertEquals("T", ((TextView) find(attached, "vmax_tv_title")).getText().toString());
	}
}
