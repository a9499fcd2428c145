/*
 * Robolectric tests of the hand-off between the main screen and FullScreenPlayer, each run against
 * the sample list that setUp serves and tearDown drains. They rotate the screen through
 * setQualifiers plus configurationChange, tap the full-screen button inside each player's media
 * controller, recreate activities as after process death, and pause the player. They check the
 * VideoView's shadow state, the started intents and whether the full-screen activity is finishing.
 */
package com.solrinix.tv.kral;

import static com.solrinix.tv.kral.AppTestSupport.KRAL_URL;
import static com.solrinix.tv.kral.AppTestSupport.awaitStream;
import static com.solrinix.tv.kral.AppTestSupport.logs;
import static com.solrinix.tv.kral.AppTestSupport.openMainScreen;
import static com.solrinix.tv.kral.AppTestSupport.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solrinix.tv.kral.fragments.VitamioStreamingFragment;
import com.solrinix.tv.kral.models.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;

import streamlist.StreamListServer;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerTest {

    private StreamListServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopApp(server);
    }

    private static Intent nextStarted(Activity activity) {
        // Advancing the looper by 20 ms runs delayed posts as well as pending ones before the next
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the full-screen button that the player added to its media controller. */
    private static void tapFullScreenButton(Activity activity) throws Exception {
        Fragment player = player(activity);
        // The controller is read by reflection from a field named mediaController, so both
        // fragment classes must keep that field name.
        java.lang.reflect.Field field = player.getClass().getDeclaredField("mediaController");
        field.setAccessible(true);
        MediaController controller = (MediaController) field.get(player);
        if (!(player instanceof VitamioStreamingFragment)) {
            // On a device the native VideoView anchors its controller once it opens the stream.
            controller.setAnchorView(activity.findViewById(R.id.videoView));
        }
        // The full-screen button is taken to be the controller's last child, so anything added to
        // the controller after it would be tapped instead.
        controller.getChildAt(controller.getChildCount() - 1).performClick();
    }

    @Test
    public void landscapeOpensTheFullScreenPlayerAndPortraitReturns() throws Exception {
        ActivityController<FullscreenActivity> mainController = openMainScreen();
        FullscreenActivity main = mainController.get();
        VideoView mainVideo = main.findViewById(R.id.videoView);
        // Waiting for the stream ensures the main player is set up before the rotation.
        awaitStream(mainVideo);

        RuntimeEnvironment.setQualifiers("+land");
        mainController.configurationChange();
        Intent full = nextStarted(main);
        assertEquals(FullScreenPlayer.class.getName(), full.getComponent().getClassName());
        // Pausing and stopping the main screen mirrors it going to the background once the
        // full-screen player is in front.
        mainController.pause().stop();

        ActivityController<FullScreenPlayer> fullController = Robolectric.buildActivity(FullScreenPlayer.class, full).setup();
        FullScreenPlayer player = fullController.get();
        VideoView fullVideo = player.findViewById(R.id.videoView);
        assertEquals(KRAL_URL, awaitStream(fullVideo));
        assertTrue(logs("GoogleAnalytics").toString().contains("screen=TV Tam Ekran"));

        RuntimeEnvironment.setQualifiers("+port");
        fullController.configurationChange();
        // Turning back to portrait stops the full-screen video at once, while the finish shows
        // only after a 20 ms looper tick.
        assertEquals(ShadowVideoView.STOP, shadowOf(fullVideo).getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(player.isFinishing());

        // Clearing the listener first means the later non-null check sees only a listener set
        // again by the resumed main screen, which shows that it reloads KRAL_URL.
        mainVideo.setOnPreparedListener(null);
        mainController.restart().resume();
        AppTestSupport.idleUntil(() -> shadowOf(mainVideo).getOnPreparedListener() != null);
        assertEquals(KRAL_URL, shadowOf(mainVideo).getVideoURIString());
    }

    @Test
    public void fullScreenButtonOfEitherPlayerOpensAndClosesIt() throws Exception {
        // Each kind is stored before its main screen opens, so the native and the Vitamio fragment
        // go through the same steps.
        for (String playerKind : new String[]{DataManager.NATIVE_PLAYER, DataManager.VITAMIO_PLAYER}) {
            DataManager.sharedInstance().changePlayerOptions(RuntimeEnvironment.getApplication(), playerKind);
            FullscreenActivity main = openMainScreen().get();
            awaitStream(main.findViewById(R.id.videoView));
            tapFullScreenButton(main);
            Intent full = nextStarted(main);
            assertEquals(playerKind, FullScreenPlayer.class.getName(), full.getComponent().getClassName());

            ActivityController<FullScreenPlayer> fullController = Robolectric.buildActivity(FullScreenPlayer.class, full).setup();
            FullScreenPlayer player = fullController.get();
            VideoView fullVideo = player.findViewById(R.id.videoView);
            awaitStream(fullVideo);
            tapFullScreenButton(player);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertTrue(playerKind, player.isFinishing());
        }
    }

    /** As after the process was killed in the background: each screen plays its channel in one player. */
    @Test
    public void recreatedScreensKeepOnePlayerOnTheChannel() throws Exception {
        // A main screen opened from the launcher and a full-screen player built with no intent are
        // each recreated in turn.
        for (ActivityController<? extends Activity> controller : Arrays.asList(openMainScreen(),
                Robolectric.buildActivity(FullScreenPlayer.class).setup())) {
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = controller.get();
            int players = 0;
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                // Counting fragments by tag catches a restored fragment and a newly added one side
                // by side.
                players += "StreamingPlayer".equals(fragment.getTag()) ? 1 : 0;
            }
            assertEquals(activity.getLocalClassName(), 1, players);
            assertEquals(KRAL_URL, awaitStream(activity.findViewById(R.id.videoView)));
        }
    }

    @Test
    public void pausingTheFullScreenPlayerStopsItsStream() throws Exception {
        ActivityController<FullScreenPlayer> fullController = Robolectric.buildActivity(FullScreenPlayer.class).setup();
        VideoView fullVideo = fullController.get().findViewById(R.id.videoView);
        awaitStream(fullVideo);
        // Firing the prepared callback starts playback, so the pause that follows has a running
        // stream to stop.
        shadowOf(fullVideo).getOnPreparedListener().onPrepared(null);
        fullController.pause();
        assertEquals(ShadowVideoView.STOP, shadowOf(fullVideo).getCurrentVideoState());
    }
}
