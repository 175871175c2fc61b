/*
 * Shared base for the SDK tests under Robolectric. Before each test it starts a local AdServer
 * that serves files from a temporary folder, points the JVM's HTTP proxy properties at it, and
 * builds a fresh activity. Subclasses write answers with spot and file, drive the SDK, poll with
 * waitFor while the main looper is idled, and then check what the server received with requests.
 * The listener appends every callback to events, so tests compare ordered callback strings.
 */
package com.dorvero.android.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/**
 * Base of the job tests: an activity, the stand-in ad server on a temporary folder (the SDK's
 * .example hosts reach it through the proxy setting) and a listener that records each callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected AdServer server;

	protected Activity activity;

	/** Callbacks as "name" or "name:argument", in order. */
	protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Each callback records its name, plus the error text for failures or isStart for onVideoView,
	 * so a timed-out cache reads "didFailedToCacheAd:Timed out".
	 */
	protected final VmaxAdListener listener = new VmaxAdListener() {
		public void adViewDidLoadAd(VmaxAdView adView) { events.add("adViewDidLoadAd"); }
		public VmaxAdView didFailedToLoadAd(String error) { events.add("didFailedToLoadAd:" + error); return null; }
		public void onVideoView(boolean isStart, int adType, int zoneid) { events.add("onVideoView:" + isStart); }
		public void didInteractWithAd(VmaxAdView adView) { events.add("didInteractWithAd"); }
		public void willPresentAd(VmaxAdView adView) { events.add("willPresentAd"); }
		public void willLeaveApp(VmaxAdView adView) { events.add("willLeaveApp"); }
		public void willDismissAd(VmaxAdView adView) { events.add("willDismissAd"); }
		public void adViewDidCacheAd(VmaxAdView adView) { events.add("adViewDidCacheAd"); }
		public VmaxAdView didFailedToCacheAd(String error) { events.add("didFailedToCacheAd:" + error); return null; }
		public void onAdExpand() { events.add("onAdExpand"); }
		public void onAdCollapsed() { events.add("onAdCollapsed"); }
	};

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the server pick a free port, which getPort then supplies to the proxy
		// setting. The properties are set before the activity is built.
		server = new AdServer(folder.getRoot(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		// Clearing the proxy properties also undoes any port a test changed, for example the
		// unused port set in the offline test.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** The ad server's answer for adspot id: body and "Name: value" header lines. */
	protected void spot(String id, String body, String... headers) throws IOException {
		file(id + "/body", body);
		// Headers are written one per line; with no header arguments the headers file is empty
		// rather than missing.
		file(id + "/headers", String.join("\n", headers));
	}

	/** A file the server hands out at that path (creatives, VAST, images, trackers). */
	protected File file(String path, String content) throws IOException {
		File file = new File(folder.getRoot(), path);
		// Paths can contain slashes, such as id + "/body", so the parent folders are made first.
		// Files.write replaces an existing file, so a test can change an answer.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of an idle plus a 20 ms sleep come to about 10 s. The condition is tested
		// after each idle so posted main-thread work has run, and a condition that already holds
		// returns without sleeping.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		// The failure message lists the callbacks and requests seen so far, which shows where the
		// flow stopped.
		fail("timed out; callbacks " + events + ", requests " + server.getRequests());
	}

	protected void waitForEvent(String event) throws InterruptedException {
		waitFor(() -> events.contains(event));
	}

	/** The requests whose URL contains the text. */
	protected List<String> requests(String text) {
		List<String> found = new ArrayList<String>();
		// Matching is by plain substring and keeps the server's order.
		for (String request : server.getRequests())
			if (request.contains(text))
				found.add(request);
		return found;
	}
}
