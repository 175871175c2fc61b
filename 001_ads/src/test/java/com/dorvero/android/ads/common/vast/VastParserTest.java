/*
 * Drives VideoAdController on VAST XML and checks the AdResponse it delivers and the tracking URL
 * lists it gathers. The load helper starts the load with a callback that stores the response in
 * loaded, then polls while draining the main looper, because the callback is delivered there after
 * background work. The inline test reads everything from one InLine document. The wrapper test
 * serves that InLine from a local HttpServer, so the Wrapper's VASTAdTagURI is really fetched, and
 * expects wrapper trackers listed before inline ones.
 */
package com.dorvero.android.ads.common.vast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvero.android.ads.common.AdContent;
import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.common.model.AdResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * VAST InLine and Wrapper documents loaded as VmaxAdView loads them: VideoAdController,
 * VastLoadTask/VastParser, then AdResponse for the media file.
 */
@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

    /**
     * The two mp4 media files differ only in bitrate, so the URL getVideoUrl returns shows which
     * bitrate was picked; every tracker URL ends in "/in" so its source stays visible once merged
     * with wrapper URLs.
     */
    private static final String INLINE = "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem>"
            + "<Error>http://err.example/in</Error><Impression>http://imp.example/in</Impression>"
            + "<Creatives><Creative><Linear><Duration>00:00:30</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">http://ev.example/in</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://land.example/</ClickThrough>"
            + "<ClickTracking>http://click.example/in</ClickTracking></VideoClicks><MediaFiles>"
            + "<MediaFile type=\"video/mp4\" bitrate=\"1500\">http://media.example/hi.mp4</MediaFile>"
            + "<MediaFile type=\"video/mp4\" bitrate=\"300\">http://media.example/lo.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    /**
     * Set only by the load callback; JUnit makes a new instance per test, so it starts null and
     * stays null if nothing arrives within the polling limit.
     */
    private AdResponse loaded;

    private VideoAdController load(String vast) throws InterruptedException {
        VideoAdController controller = new VideoAdController();
        controller.loadAd(vast, null, new AdContent.ObjectCallback() {
            @Override
            public void accept(Object response) {
                loaded = (AdResponse) response;
            }
        }, null);
        // At most 500 rounds of 10 ms, about 5 seconds, each idling the main looper so posted
        // callbacks run; the loop stops as soon as loaded is set.
        for (int i = 0; i < 500 && loaded == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    @Test
    public void inlineGivesMediaFileAndUrls() throws Exception {
        VideoAdController controller = load(INLINE);
        // Robolectric's network is mobile, not Wi-Fi: the lowest mp4 bitrate is chosen.
        assertEquals("http://media.example/lo.mp4", loaded.getVideoUrl(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("http://ev.example/in"), controller.getUrls("start"));
        // Impression URLs are fired with "start" (getImpressionUrls), Error URLs on errors (getErrorUrls).
        assertEquals(Arrays.asList("http://imp.example/in"), controller.getImpressionUrls());
        assertEquals(Arrays.asList("http://err.example/in"), controller.getErrorUrls());
        assertEquals(Arrays.asList("http://click.example/in"), controller.getTrackingUrls());
        assertEquals("http://land.example/", controller.getClickThroughUrl());
    }

    @Test
    public void wrapperLoadsItsAdTagAndKeepsBothTrackers() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress to build the
        // tag URI.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/inner", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // sendResponseHeaders needs the body length in bytes, so the string is encoded
                // first and that array's length is sent.
                byte[] body = INLINE.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            VideoAdController controller = load("<VAST version=\"2.0\"><Ad id=\"2\"><Wrapper><AdSystem>s</AdSystem>"
                    + "<VASTAdTagURI>http://127.0.0.1:" + server.getAddress().getPort() + "/inner</VASTAdTagURI>"
                    + "<Error>http://err.example/wr</Error><Impression>http://imp.example/wr</Impression>"
                    + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">http://ev.example/wr"
                    + "</Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>");
            assertEquals("http://media.example/lo.mp4", loaded.getVideoUrl(RuntimeEnvironment.getApplication()));
            // The wrapper's own "start" URL comes first and the fetched InLine's is appended, so
            // both are fired.
            assertEquals(Arrays.asList("http://ev.example/wr", "http://ev.example/in"), controller.getUrls("start"));
            assertEquals(Arrays.asList("http://imp.example/wr", "http://imp.example/in"), controller.getImpressionUrls());
            assertEquals(Arrays.asList("http://err.example/wr", "http://err.example/in"), controller.getErrorUrls());
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
