/*
 * Holds nine string constants, each a width and height written as digits joined by an x, such as
 * 320x50; the final class has no other members.
 */
package com.dorvero.android.ads.api;

public final class VmaxAdSize {
	
	public static final String AdSize_320x50="320x50";
	public static final String AdSize_300x250="300x250";
	public static final String AdSize_728x90="728x90";
	public static final String AdSize_480x320="480x320";
	public static final String AdSize_320x480="320x480";
	public static final String AdSize_480x800="480x800";
	public static final String AdSize_600x1024="600x1024";
	public static final String AdSize_1024x600="1024x600";
	public static final String AdSize_800x480="800x480";
	
}
