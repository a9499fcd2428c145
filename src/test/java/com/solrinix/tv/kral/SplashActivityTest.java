/*
 * Robolectric tests of the launch screen. They check that it logs its screen view, that each of
 * its four channel buttons shows the right logo and opens the main screen on its slot's channel,
 * and that stream URLs saved in preferences are loaded at start. setUp serves the sample list, and
 * tearDown drains requests and stops the server.
 */
package com.solrinix.tv.kral;

import static com.solrinix.tv.kral.AppTestSupport.awaitStream;
import static com.solrinix.tv.kral.AppTestSupport.launch;
import static com.solrinix.tv.kral.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;

import com.solrinix.tv.kral.models.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import streamlist.StreamListServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StreamListServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopApp(server);
    }

    /** The README's start: launcher, tap on the app channel, main screen hands its player the URL. */
    @Test
    public void launcherOpensMainScreenPlayingTheTappedChannel() throws Exception {
        SplashActivity splash = launch().get();
        // The launch screen's own view is the first analytics event logged.
        assertTrue(AppTestSupport.logs("GoogleAnalytics").get(0).contains("screen=Giris Ekrani"));

        Intent watch = tap(splash, R.id.appChannelButton);
        assertEquals(FullscreenActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(DataManager.KRAL_TV_ID, watch.getStringExtra("SelectedChannel"));
        assertTrue("the lifted launch screen is left behind", splash.isFinishing());

        FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class, watch).setup().get();
        String url = awaitStream(main.findViewById(R.id.videoView));
        // Printed so that a run shows which channel and URL the main screen ended on.
        System.out.println("Opened the main screen on channel " + DataManager.sharedInstance().getCurrentChannel()
                + "; its player got " + url);
        assertEquals(AppTestSupport.KRAL_URL, url);
    }

    @Test
    public void eachButtonShowsAndOpensTheChannelOfItsSlot() {
        // Each row holds a button id, the DataManager slot it stands for and the drawable it must
        // show.
        int[][] buttons = {
                {R.id.appChannelButton, DataManager.APP_CHANNEL, R.drawable.kral_big_logo},
                {R.id.leftChannelButton, DataManager.LEFT_CHANNEL, R.drawable.star_small_logo},
                {R.id.rightChannelButton, DataManager.RIGHT_CHANNEL, R.drawable.kralworld_small_logo},
                {R.id.lastChannelButton, DataManager.LAST_CHANNEL, R.drawable.ntv_small_logo}};
        for (int[] button : buttons) {
            // A fresh launch screen for each row, since a tap finishes the previous one.
            SplashActivity splash = launch().get();
            AppTestSupport.assertInsideScreen(splash, button[0]);
            ImageButton view = splash.findViewById(button[0]);
            assertEquals(button[2], shadowOf(view.getDrawable()).getCreatedFromResId());

            // The slot maps to a channel id through DataManager, so the test follows that mapping
            // instead of fixed ids.
            String channel = DataManager.sharedInstance().getChannelIdActionEvent(button[1]);
            assertEquals(channel, tap(splash, button[0]).getStringExtra("SelectedChannel"));
            assertEquals(channel, DataManager.sharedInstance().getCurrentChannel());
        }
    }

    @Test
    public void savedStreamUrlsAreRestoredOnStart() {
        // commit writes at once, so the value is in place before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("StreamURL_ntv", "http://saved.example/ntv.m3u8").commit();
        // Launching alone is enough; the saved URL is loaded when the app starts.
        launch();
        assertEquals("http://saved.example/ntv.m3u8", AppTestSupport.streamUrl(DataManager.NTV_TV_ID));
    }
}
