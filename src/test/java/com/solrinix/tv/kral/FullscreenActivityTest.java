/*
 * Robolectric tests of the main screen's playback, ads and error handling. Unlike the other
 * suites, each test calls startApp itself, since one serves a different list, while tearDown
 * always stops the server. Tests await the stream URL handed to the VideoView and fire its
 * prepared or error listener by hand. They check what the screen reported through the analytics,
 * Ads and app log tags and the latest toast.
 */
package com.solrinix.tv.kral;

import static com.solrinix.tv.kral.AppTestSupport.KRAL_URL;
import static com.solrinix.tv.kral.AppTestSupport.awaitStream;
import static com.solrinix.tv.kral.AppTestSupport.logs;
import static com.solrinix.tv.kral.AppTestSupport.openMainScreen;
import static com.solrinix.tv.kral.AppTestSupport.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solrinix.tv.kral.fragments.NativeStreamingFragment;
import com.solrinix.tv.kral.fragments.VitamioStreamingFragment;
import com.solrinix.tv.kral.models.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import streamlist.StreamListServer;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    /**
     * The error toast expected whenever a stream list request fails, compared character for
     * character.
     */
    private static final String ERROR_TEXT = "Bir hata oluştu. Lütfen tekrar deneyin.";

    private StreamListServer server;

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopApp(server);
    }

    @Test
    public void nativePlayerPlaysTheChosenChannelAndTheListMarksItOncePrepared() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
        FullscreenActivity main = openMainScreen().get();
        assertTrue(player(main) instanceof NativeStreamingFragment);
        View kralButton = main.findViewById(R.id.kralButton);
        assertTrue(kralButton.isSelected());
        View progress = main.findViewById(R.id.activityView);
        // The progress view stays visible until the player is prepared.
        assertEquals(View.VISIBLE, progress.getVisibility());

        VideoView videoView = main.findViewById(R.id.videoView);
        assertEquals(KRAL_URL, awaitStream(videoView));
        // The list response also saves each channel's URL in shared preferences under a StreamURL_
        // key; the ntv entry is checked here.
        assertEquals("http://streams.example/ntv/playlist.m3u8", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("StreamURL_ntv", null));

        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        View arrow = main.findViewById(R.id.arrowImageView);
        assertTrue(kralButton.getWidth() > 0);
        // The arrow is moved so that its centre sits under the selected button's centre: for a
        // button at x 100, 200 wide, and a 40-wide arrow, translationX is 100 + 100 - 20 = 180,
        // with half a pixel allowed for rounding.
        assertEquals((int) (kralButton.getX() + kralButton.getWidth() / 2) - arrow.getWidth() / 2,
                arrow.getTranslationX(), 0.5f);
        assertTrue(logs("GoogleAnalytics").toString().contains("screen=TV Ana Ekran"));
        assertTrue(logs("GoogleAnalytics").toString().contains("action=Basliyor, label=KRAL TV"));
    }

    @Test
    public void vitamioPlayerPlaysOnTheListedMakers() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
        // The surrounding spaces show that the maker name is trimmed before it is matched against
        // the makers that default to Vitamio.
        ShadowBuild.setManufacturer(" samsung ");
        FullscreenActivity main = openMainScreen().get();
        assertTrue(player(main) instanceof VitamioStreamingFragment);

        VideoView videoView = main.findViewById(R.id.videoView);
        assertEquals(KRAL_URL, awaitStream(videoView));
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.activityProgressBar).getVisibility());
    }

    @Test
    public void storedPlayerChoiceOverridesTheMakerDefault() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
        Context context = RuntimeEnvironment.getApplication();
        DataManager.sharedInstance().changePlayerOptions(context, DataManager.VITAMIO_PLAYER);
        assertTrue(DataManager.checkIfUseVitamio(context));
        ShadowBuild.setManufacturer("HTC");
        // Even for a maker that defaults to Vitamio, a stored native choice turns Vitamio off.
        DataManager.sharedInstance().changePlayerOptions(context, DataManager.NATIVE_PLAYER);
        assertTrue(!DataManager.checkIfUseVitamio(context));
        // NOTSET drops the stored choice, so the maker default decides again, which is Vitamio for
        // the maker set above.
        DataManager.sharedInstance().changePlayerOptions(context, DataManager.NOTSET_PLAYER);
        assertTrue(DataManager.checkIfUseVitamio(context));
    }

    @Test
    public void channelChangeStopsPlaysTheNewChannelAndReloadsAds() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
        FullscreenActivity main = openMainScreen().get();
        VideoView videoView = main.findViewById(R.id.videoView);
        awaitStream(videoView);
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);

        main.findViewById(R.id.starButton).performClick();
        // The click switches the current channel and stops the old stream at once; the new URL
        // arrives only after the list request, hence the polling.
        assertEquals(DataManager.STAR_TV_ID, DataManager.sharedInstance().getCurrentChannel());
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
        AppTestSupport.idleUntil(() -> "http://streams.example/star/playlist.m3u8"
                .equals(shadowOf(videoView).getVideoURIString()));
        String events = logs("GoogleAnalytics").toString();
        assertTrue(events.contains("action=Degistiriliyor, label=KRAL TV->EURO STAR"));
        assertTrue(events.contains("action=Durdu, label=KRAL TV"));
        // Exactly one child in the ad placeholder shows that the old banner is replaced, not
        // stacked.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.adViewPlaceHolder)).getChildCount());
        // The reload uses the new channel's phone ad unit and the three banner sizes.
        assertTrue(logs("Ads").toString().contains("banner [320x50, 300x250, 468x60] loaded for YOUR_STAR_PHONE_AD_UNIT_ID"));
    }

    @Test
    public void phoneAdsCarryThePhoneUnitAndPositions() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
        openMainScreen();
        shadowOf(Looper.getMainLooper()).idle();
        String ads = logs("Ads").toString();
        // Phone banners and interstitials carry their own pos extras, 3 and 4, and the
        // interstitial is shown, not only loaded.
        assertTrue(ads, ads.contains("loaded for YOUR_KRAL_PHONE_AD_UNIT_ID extras Bundle[{pos=3}]"));
        assertTrue(ads, ads.contains("interstitial loaded for YOUR_KRAL_PHONE_AD_UNIT_ID extras Bundle[{pos=4}]"));
        assertTrue(ads, ads.contains("interstitial shown for YOUR_KRAL_PHONE_AD_UNIT_ID"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletAdsCarryTheTabletUnitAndPositions() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
        openMainScreen();
        shadowOf(Looper.getMainLooper()).idle();
        String ads = logs("Ads").toString();
        // The xlarge qualifier makes the screen count as a tablet, which switches both ads to the
        // tablet unit with positions 10 and 11.
        assertTrue(ads, ads.contains("loaded for YOUR_KRAL_TABLET_AD_UNIT_ID extras Bundle[{pos=10}]"));
        assertTrue(ads, ads.contains("interstitial loaded for YOUR_KRAL_TABLET_AD_UNIT_ID extras Bundle[{pos=11}]"));
    }

    @Test
    public void failedAdLoadIsLoggedWithItsReason() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
        // A null phone unit makes both the banner and the interstitial fail, so the app log tag
        // gets the reason twice.
        DataManager.sharedInstance().getChannelForId(DataManager.KRAL_TV_ID).phoneAdUnitId = null;
        openMainScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logs("SolrinixTVStreaming").stream().filter("Invalid request"::equals).count());
    }

    @Test
    public void failedStreamListRequestShowsTheErrorAndPlaysNothing() throws Exception {
        // Serving missing.xml makes the first list request fail, which shows as the error toast
        // and a VideoView that never gets a URL.
        server = AppTestSupport.startApp("stubs/streamlist/missing.xml");
        FullscreenActivity main = openMainScreen().get();
        AppTestSupport.idleUntil(() -> ERROR_TEXT.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf((VideoView) main.findViewById(R.id.videoView)).getVideoURIString());

        ShadowToast.reset();
        // With the proxy aimed at a port with no listener, the request made by the channel button
        // fails on connect and must show the same toast.
        System.setProperty("http.proxyPort", Integer.toString(AppTestSupport.closedPort()));
        main.findViewById(R.id.ntvButton).performClick();
        AppTestSupport.idleUntil(() -> ERROR_TEXT.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeTheStreamListArrivesCrashesNothing() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on request threads would otherwise go unseen; the default handler collects
        // them so the test can assert that none happened, and finally restores the old handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try (ServerSocket stalled = new ServerSocket(0)) {
            // The stalled socket accepts connections but answers nothing until the test writes,
            // holding each request open while the screen is destroyed.
            System.setProperty("http.proxyPort", Integer.toString(stalled.getLocalPort()));
            for (String playerKind : new String[]{DataManager.NATIVE_PLAYER, DataManager.VITAMIO_PLAYER}) {
                DataManager.sharedInstance().changePlayerOptions(RuntimeEnvironment.getApplication(), playerKind);
                ActivityController<FullscreenActivity> main = openMainScreen();
                Socket request = stalled.accept();
                // The screen is torn down before the response is written, so the late 404 reaches
                // the callbacks of a destroyed activity and fragment.
                main.pause().stop().destroy();
                request.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                request.close();
                // Joining the request threads and draining the looper runs those late callbacks
                // before crashes is checked.
                AppTestSupport.finishRequests();
                assertEquals(playerKind, new ArrayList<Throwable>(), crashes);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void playerErrorShowsItsToastAndHidesTheProgressBar() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
        FullscreenActivity main = openMainScreen().get();
        VideoView videoView = main.findViewById(R.id.videoView);
        awaitStream(videoView);
        // Returning true tells the video view the error is handled, so its own default error
        // dialog is not shown.
        assertTrue(shadowOf(videoView).getOnErrorListener().onError(null, 1, 0));
        assertEquals("Oynatıcı hatası. İnternet ayarlarını kontrol edin", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.activityView).getVisibility());
    }
}
