/*
 * Holds one image request for ImageLoader, with value equality over URL and target view.
 */
package com.dorvero.android.ads.api;

import android.widget.ImageView;

/**
 * One image for ImageLoader: the URL, the view it goes into and the requested size in dp. Equal
 * when URL and view are equal, since the same URL can go to several views.
 */
public class NativeImageDownload {
	/**
	 * Must be non-null, since equals and hashCode call methods on it.
	 */
	final String url;
	final ImageView imageView;
	final int width;
	final int height;

	public NativeImageDownload(String url, ImageView imageView, int width, int height) {
		this.url = url;
		this.imageView = imageView;
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NativeImageDownload))
			return false;
		NativeImageDownload other = (NativeImageDownload) o;
		return url.equals(other.url) && imageView == other.imageView;
	}

	@Override
	public int hashCode() {
		// identityHashCode matches the reference comparison of views in equals, so equal requests
		// hash alike.
		return url.hashCode() * 31 + System.identityHashCode(imageView);
	}
}
