/*
 * Fetches a set of images for native ads and puts them into their views. execute starts one
 * background thread that downloads and decodes every queued image in order. It then posts a single
 * task to the main thread that sets each decoded bitmap and reports the outcome to the listener.
 * download keeps memory down by decoding bounds first and choosing a sample size.
 */
package com.dorvero.android.ads.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dorvero.android.ads.request.HttpUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Downloads each queued image into its view off the main thread. The listener hears once, on the
 * main thread: onTaskDone when every image loaded, otherwise onTaskError.
 */
public class ImageLoader {
	private final List<NativeImageDownload> downloads;
	private NativeImageDownloadListener listener;

	public ImageLoader(Collection<NativeImageDownload> downloads) {
		// Copied so that later changes to the caller's collection do not affect a run.
		this.downloads = new ArrayList<NativeImageDownload>(downloads);
	}

	public void setNativeImageDownloadListener(NativeImageDownloadListener listener) {
		this.listener = listener;
	}

	public void execute() {
		// Created here so that results are posted to the main thread, where views may be touched.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap[] bitmaps = new Bitmap[downloads.size()];
				boolean allLoaded = true;
				for (int i = 0; i < bitmaps.length; i++) {
					bitmaps[i] = download(downloads.get(i));
					// One failure marks the run as an error but does not stop the remaining
					// downloads. An empty list leaves allLoaded true and reports onTaskDone.
					allLoaded &= bitmaps[i] != null;
				}
				final boolean done = allLoaded;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < bitmaps.length; i++) {
							if (bitmaps[i] != null)
								downloads.get(i).imageView.setImageBitmap(bitmaps[i]);
						}
						// The listener is read when the posted task runs, so setting it any time
						// before then still counts. With none set, the views are still updated.
						if (listener == null)
							return;
						if (done)
							listener.onTaskDone();
						else
							listener.onTaskError();
					}
				});
			}
		}.start();
	}

	/**
	 * Null on any failure. Decodes at the largest power-of-two reduction that still covers the
	 * requested size in pixels.
	 */
	private static Bitmap download(NativeImageDownload image) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(image.url).openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			InputStream in = connection.getInputStream();
			byte[] data = HttpUtils.readStream(in);
			in.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			float density = image.imageView.getResources().getDisplayMetrics().density;
			int reqWidth = (int) (image.width * density);
			int reqHeight = (int) (image.height * density);
			int sample = 1;
			// For example, a 1000x800 image for a 100x80 dp view at density 2 needs 200x160
			// pixels. Halving gives 500x400 and then 250x200, both still big enough, while 125x100
			// is not, so sample ends at 4.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
