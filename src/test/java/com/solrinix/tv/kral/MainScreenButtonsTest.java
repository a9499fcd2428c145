/*
 * Robolectric tests of the main screen's buttons and menus, each on a fresh app against the sample
 * list. They tap the share, settings and back controls and answer the dialogs through
 * ShadowAlertDialog. They check the started intents, the player choice stored in the MyPrefsFile
 * preferences and which streaming fragment fills the player frame. The menu-key flag is set before
 * the screen opens, because it decides whether the settings button shows.
 */
package com.solrinix.tv.kral;

import static com.solrinix.tv.kral.AppTestSupport.logs;
import static com.solrinix.tv.kral.AppTestSupport.openMainScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.solrinix.tv.kral.fragments.NativeStreamingFragment;
import com.solrinix.tv.kral.fragments.VitamioStreamingFragment;
import com.solrinix.tv.kral.models.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

import streamlist.StreamListServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenButtonsTest {

    private StreamListServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startApp(AppTestSupport.SAMPLE_LIST);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopApp(server);
    }

    /**
     * Null when no choice has been saved under the player key.
     */
    private static String storedPlayer() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getString("player", null);
    }

    /** The one fragment tagged "StreamingPlayer", which is the one view in the player's frame. */
    private static Object player(FullscreenActivity main) {
        // A single child in the frame shows that a player swap replaced the old fragment instead
        // of adding a second.
        assertEquals(1, ((FrameLayout) main.findViewById(R.id.ChannelStreamingLayout)).getChildCount());
        return AppTestSupport.player(main);
    }

    @Test
    public void socialAndMailButtonsFollowTheCurrentChannel() {
        FullscreenActivity main = openMainScreen().get();
        AppTestSupport.assertInsideScreen(main, R.id.facebookButton, R.id.twitterButton, R.id.mailButton);
        main.findViewById(R.id.facebookButton).performClick();
        // The tap starts the activity directly, so the intent is read without idling the looper.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/ChannelDelta", page.getDataString());

        // Switching to the ntv channel first shows that the links come from the current channel,
        // not a fixed one.
        main.findViewById(R.id.ntvButton).performClick();
        main.findViewById(R.id.twitterButton).performClick();
        assertEquals("https://twitter.com/ChannelBeta", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.mailButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser, so the send action and address are read from
        // its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@channel-beta.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only the chooser was started; the mail tap left no second intent.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsDialogStoresThePickAndSwapsThePlayer() {
        // Set before the screen opens, since the screen decides then whether to show its settings
        // button.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        FullscreenActivity main = openMainScreen().get();
        View settings = main.findViewById(R.id.settingsButton);
        assertEquals(View.VISIBLE, settings.getVisibility());
        AppTestSupport.assertInsideScreen(main, R.id.settingsButton, R.id.facebookButton, R.id.twitterButton, R.id.mailButton);

        settings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oynatıcı Ayarları", shadowOf(dialog).getTitle());
        // Position 0 is checked for the default player, and item 1 picks Vitamio, as the stored
        // value below shows.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DataManager.VITAMIO_PLAYER, storedPlayer());
        // The swap also logs an analytics event naming the new player.
        assertTrue(logs("GoogleAnalytics").toString().contains("action=oynatici degisti, label=Vitamio"));
        VitamioStreamingFragment vitamio = (VitamioStreamingFragment) player(main);
        // The new fragment keeps the channel that was playing.
        assertEquals(DataManager.KRAL_TV_ID, vitamio.getCurrentChannel());
    }

    @Test
    public void menuKeyDevicesHideSettingsAndToggleThePlayerFromTheMenu() {
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        FullscreenActivity main = openMainScreen().get();
        assertEquals(View.GONE, main.findViewById(R.id.settingsButton).getVisibility());
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);

        // onMenuOpened refreshes the check marks from the stored choice, so it is called again
        // before each check.
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.standart_player).isChecked());
        assertFalse(menu.findItem(R.id.alternative_player).isChecked());
        // Selecting the checked item toggles to the other player: the checked standard item stores
        // Vitamio here, and the checked alternative item later stores native.
        main.onOptionsItemSelected(menu.findItem(R.id.standart_player));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataManager.VITAMIO_PLAYER, storedPlayer());
        assertTrue(player(main) instanceof VitamioStreamingFragment);

        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.alternative_player).isChecked());
        assertFalse(menu.findItem(R.id.standart_player).isChecked());
        main.onOptionsItemSelected(menu.findItem(R.id.alternative_player));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataManager.NATIVE_PLAYER, storedPlayer());
        assertTrue(player(main) instanceof NativeStreamingFragment);
    }

    @Test
    public void backAsksBeforeClosing() {
        FullscreenActivity main = openMainScreen().get();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("UYARI", shadowOf(dialog).getTitle());
        // The negative button dismisses without finishing; the positive one below closes the
        // screen and logs the close.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(logs("GoogleAnalytics").toString().contains("category=Uygulama, action=kapatiliyor, label=kullanici"));
    }
}
