/*
 * Reports whether every image of an ImageLoader run was decoded.
 */
package com.dorvero.android.ads.api;

/**
 * Told once, on the main thread, how an ImageLoader run ended.
 */
public interface NativeImageDownloadListener {
	public void onTaskDone();

	public void onTaskError();
}
