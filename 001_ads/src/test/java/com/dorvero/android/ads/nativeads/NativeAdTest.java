package com.dorvero.android.ads.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;

import java.util.Collections;

import org.junit.Test;

/** Job 12: a native ad cached through VmaxAdView, shown, clicked. */
public class NativeAdTest extends ServerTest {

	static final String LINK = "http://land.example/";

	/** A cached native spot answering with that JSON; a browser handles the link. */
	VmaxAdView cache(String json) throws Exception {
		spot("n", json, "X-VSERV-MARKUP: native");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), browser);
		VmaxAdView adView = new VmaxAdView(activity, "n", VmaxAdView.UX_NATIVE);
		adView.setAdListener(listener);
		adView.cacheAd();
		waitForEvent("adViewDidCacheAd");
		return adView;
	}

	@Test
	public void nativeAdGivesFieldsImagesTrackersAndLink() throws Exception {
		String[] images = { "imageIcon", "imageMain", "imageMedium", "imageBanner", "imageTile" };
		String json = "{\"title\":\"T\",\"desc\":\"D\",\"ctaText\":\"Go\",\"rating\":\"4.5\",\"linkUrl\":\"" + LINK + "\","
				+ "\"impTrackers\":[\"http://ads.example/imp\"],\"clickTrackers\":[\"http://ads.example/clk\"]";
		for (String image : images) {
			file("img/" + image + ".png", "png");
			json += ",\"" + image + "\":\"http://ads.example/img/" + image + ".png\"";
		}
		VmaxAdView adView = cache(json + "}");
		NativeAd ad = adView.getNativeAd();
		assertEquals("T D Go 4.5 " + LINK, ad.getTitle() + " " + ad.getDesc() + " " + ad.getCtaText() + " " + ad.getRating() + " " + ad.getLink());
		for (VmaxImage image : new VmaxImage[] { ad.getIcon(), ad.getImageMain(), ad.getImageMedium(), ad.getImageBanner(), ad.getImageTile() })
			assertNotNull(image.getImageView().getDrawable());
		assertEquals(5, requests("/img/").size());

		FrameLayout container = new FrameLayout(activity);
		TextView cta = new TextView(activity);
		cta.setId(7);
		container.addView(cta);
		ad.registerViewForInteraction(adView, container, container, Collections.singletonList(cta));
		ad.registerViewForInteraction(adView, container, container, Collections.singletonList(cta));
		cta.performClick();
		cta.performClick();
		waitFor(() -> requests("/clk").size() > 0 && requests("/imp").size() > 0);
		Thread.sleep(300);
		assertEquals(1, requests("/imp").size());
		assertEquals(1, requests("/clk").size());
		assertTrue(events.toString(), events.contains("willPresentAd") && events.contains("didInteractWithAd") && events.contains("willLeaveApp"));
		assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void fetchUrlGivesRecommendedNativeWithMergedTrackers() throws Exception {
		file("rec.json", "{\"title\":\"R\",\"linkUrl\":\"" + LINK + "\",\"impTrackers\":[\"http://ads.example/imp2\"],\"clickTrackers\":[\"http://ads.example/clk2\"]}");
		VmaxAdView adView = cache("{\"VSERV_AD_FETCH_URL\":\"http://ads.example/rec.json\","
				+ "\"impTrackers\":[\"http://ads.example/imp1\"],\"clickTrackers\":[\"http://ads.example/clk1\"]}");
		NativeAd ad = adView.getNativeAd();
		assertEquals("R", ad.getTitle());
		FrameLayout container = new FrameLayout(activity);
		TextView title = new TextView(activity);
		container.addView(title);
		ad.registerViewForInteraction(adView, container, container, null);
		title.performClick();
		waitFor(() -> requests("/imp").size() == 2 && requests("/clk").size() == 2);
	}
}
