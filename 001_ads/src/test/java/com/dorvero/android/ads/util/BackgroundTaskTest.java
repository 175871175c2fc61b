/*
 * Checks BackgroundTask's threading through two subclasses. One is an anonymous task that shows
 * two executions running side by side. The other is VastLoadTask, whose listener records the
 * thread it ran on and the headers map it received. awaitListener alternates sleeping and idling
 * the main looper until that record appears.
 */
package com.dorvero.android.ads.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvero.android.ads.common.AdContent;
import com.dorvero.android.ads.common.model.AdResponse;
import com.dorvero.android.ads.common.vast.VastLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * BackgroundTask: tasks run in parallel, the result comes on the main thread, a single String
 * argument arrives as String[].
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

	/**
	 * Stays null until the listener runs; awaitListener polls it.
	 */
	private Thread listenerThread;

	private Map<String, String> listenerParams;

	/** Idles the main looper until the listener ran (or 5 s pass). */
	private void awaitListener() throws InterruptedException {
		// At most 500 rounds of 10 ms each, so about 5 s before it gives up and lets the assertion
		// fail.
		for (int i = 0; i < 500 && listenerThread == null; i++) {
			Thread.sleep(10);
			// The result is posted to the main looper, and Robolectric runs it only when the
			// looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private VastLoadTask vastLoadTask(Map<String, String> params) {
		return new VastLoadTask(new AdContent.ResponseListener() {
			@Override
			public void onResponse(AdResponse response, Map<String, String> headers) {
				listenerParams = headers;
				listenerThread = Thread.currentThread();
			}
		}, params);
	}

	@Test
	public void tasksRunInParallel() throws Exception {
		// each task waits for the other to start: both see that only when they run side by side
		final CountDownLatch started = new CountDownLatch(2);
		final CountDownLatch sawOther = new CountDownLatch(2);
		for (int i = 0; i < 2; i++) {
			new BackgroundTask<Object, Void, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					started.countDown();
					try {
						// Each task passes only if the other has counted down as well, which a
						// serial executor would never allow; the 5 s timeout keeps a serial run
						// from hanging.
						if (started.await(5, TimeUnit.SECONDS))
							sawOther.countDown();
					} catch (InterruptedException e) {
					}
					return null;
				}
			}.execute();
		}
		// Both tasks must count down within 10 s, which is longer than the tasks' own 5 s waits.
		assertTrue(sawOther.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void resultArrivesOnMainThread() throws Exception {
		// Null params: only the thread the listener runs on matters here.
		vastLoadTask(null).execute("<VAST version=\"2.0\"></VAST>");
		awaitListener();
		assertSame(Looper.getMainLooper().getThread(), listenerThread);
	}

	@Test
	public void stringArgumentArrivesAsStringArray() throws Exception {
		// VastLoadTask casts its arguments to String[]; the listener hears only when that works
		Map<String, String> params = Collections.singletonMap("X-VSERV-MARKUP", "vast");
		vastLoadTask(params).execute("<VAST version=\"2.0\"></VAST>");
		awaitListener();
		// assertSame checks identity, so the map that was passed in reached the listener
		// unchanged.
		assertSame(params, listenerParams);
	}
}
