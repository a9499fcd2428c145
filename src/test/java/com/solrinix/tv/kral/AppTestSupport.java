/*
 * Helpers that Robolectric tests use to drive the app end to end. startApp resets the DataManager
 * singleton and routes the JVM's HTTP through a local StreamListServer by setting the proxy
 * properties, so the app's real request code reaches the stub. stopApp must run after each test to
 * join the request threads, drain the main looper and stop the server. Between them, launch, tap
 * and openMainScreen walk the launcher into the main screen, and idleUntil polls the main looper
 * until background results arrive.
 */
package com.solrinix.tv.kral;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.VideoView;

import com.solrinix.tv.kral.http.OnatHttpConnection;
import com.solrinix.tv.kral.models.DataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import streamlist.StreamListServer;

/** Starts the app as its users do: the stream-list replacement, then the launcher activity. */
public final class AppTestSupport {

    static final String SAMPLE_LIST = "stubs/streamlist/streams.xml";
    /** The app channel's URL in SAMPLE_LIST. */
    static final String KRAL_URL = "http://streams.example/kraltv/playlist.m3u8";

    private AppTestSupport() {
    }

    /** A fresh DataManager, as on a new process, and the app's HTTP pointed at the given list. */
    static StreamListServer startApp(String listFile) throws Exception {
        // Clearing the static singleton by reflection makes the next sharedInstance call build a
        // new DataManager, so channels and stream URLs from an earlier test do not leak in.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StreamListServer server = new StreamListServer(Paths.get(listFile), 0);
        // The proxy properties send every plain-http URL connection to the stub, whatever host the
        // app asks for; some tests later overwrite http.proxyPort to aim at a closed or stalled
        // port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        return server;
    }

    /** Lets the app's stream-list requests finish on this test's main looper, then stops the server. */
    static void stopApp(StreamListServer server) throws InterruptedException {
        finishRequests();
        server.stop();
    }

    static void finishRequests() throws InterruptedException {
        // OnatHttpConnection is a Thread subclass, so live requests are found among all threads;
        // each is joined for up to 10 seconds so that it has posted its result before the looper
        // is drained.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof OnatHttpConnection) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<SplashActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** Taps a launch-screen button and returns the intent started once the buttons have risen. */
    static Intent tap(SplashActivity splash, int buttonId) {
        splash.findViewById(buttonId).performClick();
        // Advancing the main looper's clock also runs delayed posts, which a bare idle() would
        // leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** From the launcher, the app channel's button opens the main screen. */
    static ActivityController<FullscreenActivity> openMainScreen() {
        Intent watch = tap(launch().get(), R.id.appChannelButton);
        return Robolectric.buildActivity(FullscreenActivity.class, watch).setup();
    }

    /** Each button lies within the screen's width, where a tap reaches it, and shows its image whole. */
    static void assertInsideScreen(Activity activity, int... buttonIds) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        for (int buttonId : buttonIds) {
            ImageView button = activity.findViewById(buttonId);
            int[] location = new int[2];
            button.getLocationOnScreen(location);
            // The drawable's bounds mapped through the image matrix give where the picture lands
            // inside the view, in the view's own coordinates, so the second check catches any
            // scaling that pushes it past either edge.
            RectF image = new RectF(button.getDrawable().getBounds());
            button.getImageMatrix().mapRect(image);
            String name = button.getResources().getResourceEntryName(buttonId);
            assertTrue(name + " at " + location[0] + ", " + button.getWidth() + " wide",
                    button.getWidth() > 0 && location[0] >= 0 && location[0] + button.getWidth() <= screenWidth);
            assertTrue(name + " cuts its image " + image, image.left >= 0 && image.right <= button.getWidth());
        }
    }

    /** The player fragment that the screen shows, tagged "StreamingPlayer". */
    static Fragment player(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("StreamingPlayer");
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 passes with 20 ms sleeps, about 10 seconds, letting background threads work
        // while the main looper is drained between checks.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a condition met on the last pass still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the player to get a stream URL and returns it. */
    static String awaitStream(VideoView videoView) throws InterruptedException {
        idleUntil(() -> shadowOf(videoView).getVideoURIString() != null);
        return shadowOf(videoView).getVideoURIString();
    }

    static String streamUrl(String channelId) {
        return DataManager.sharedInstance().getChannelForId(channelId).getStreamingUrl();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static int closedPort() throws IOException {
        // Binding port 0 gets a free port from the OS; the socket closes on return, so nothing in
        // this code listens on the number returned.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
