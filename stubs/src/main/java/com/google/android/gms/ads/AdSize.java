// Stand-in for Google Mobile Ads' AdSize (the API GooglePlayServicesNative calls): width and height in dp (-1 = full width).
package com.google.android.gms.ads;

public class AdSize {
	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
