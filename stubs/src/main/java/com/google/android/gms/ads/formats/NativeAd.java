// Stand-in for Google Mobile Ads' formats.NativeAd (the API GooglePlayServicesNative calls): the texts and images both
// native formats share, and Image (drawable and URI of one image).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

public abstract class NativeAd {
	private final String headline;
	private final String body;
	private final String callToAction;
	private final List<Image> images;

	protected NativeAd(String headline, String body, String callToAction, List<Image> images) {
		this.headline = headline;
		this.body = body;
		this.callToAction = callToAction;
		this.images = images;
	}

	public String getHeadline() { return headline; }
	public String getBody() { return body; }
	public String getCallToAction() { return callToAction; }
	public List<Image> getImages() { return images; }

	/**
	 * This Image is concrete, with a public constructor, whereas the real Image is abstract and
	 * also gives getScale.
	 */
	public static class Image {
		private final Drawable drawable;
		private final Uri uri;

		public Image(Drawable drawable, Uri uri) {
			this.drawable = drawable;
			this.uri = uri;
		}

		public Drawable getDrawable() { return drawable; }
		public Uri getUri() { return uri; }
	}
}
