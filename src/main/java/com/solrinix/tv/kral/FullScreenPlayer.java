/*
 * Shows the current channel's stream full screen in a player fragment, which is Vitamio or native
 * as DataManager's setting says. It goes back when the player asks to leave full screen or when
 * the device turns to portrait. The channel comes from DataManager, and channel changes from
 * fragments are written back there before they reach the player. The player is stopped on pause
 * and before leaving.
 */
package com.solrinix.tv.kral;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.solrinix.tv.kral.fragments.ChannelSelectionFragment;
import com.solrinix.tv.kral.fragments.NativeStreamingFragment;
import com.solrinix.tv.kral.fragments.OnFragmentInteractionListener;
import com.solrinix.tv.kral.fragments.VitamioStreamingFragment;
import com.solrinix.tv.kral.models.DataManager;

public class FullScreenPlayer extends Activity implements OnFragmentInteractionListener{

	/**
	 * The player fragment, seen only through its listener interface; commands such as stop and
	 * change are sent to it as tagged interactions. It is set in onStart, which always comes
	 * before onPause in the lifecycle.
	 */
	OnFragmentInteractionListener channelStreamFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_full_screen_player);
		// initControls replaces the landscape request with full-sensor rotation, so the user can
		// turn to portrait, which onConfigurationChanged treats as leaving full screen.
		initControls();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		String channelId = DataManager.sharedInstance().getCurrentChannel();
		AnalyticsManager.sendScreenView(this,"TV Tam Ekran");
		
		// The player fragment is added only once per activity instance, and a restart after onStop
		// reuses it. The Vitamio or native choice is read only at that point. A player restored
		// from saved state has no channel, so the new one replaces it.
		if(channelStreamFragment == null)
        {
            if (DataManager.checkIfUseVitamio(this))
            {
                VitamioStreamingFragment playerFragment = new VitamioStreamingFragment();
                playerFragment.setCurrentChannel(channelId);
                channelStreamFragment = playerFragment;

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.fullPlayerStreamLayout, playerFragment, "StreamingPlayer");
                ft.commit();
            }
            else
            {
                NativeStreamingFragment playerFragment = new NativeStreamingFragment();
                playerFragment.setCurrentChannel(channelId);
                channelStreamFragment = playerFragment;

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.fullPlayerStreamLayout, playerFragment, "StreamingPlayer");
                ft.commit();
            }
        }
		
		
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Stops playback whenever the activity leaves the foreground, including the onBackPressed
        // that gotoNormalPlayer triggers.
        channelStreamFragment.onFragmentInteraction(NativeStreamingFragment.STREAMING_ACTION_STOP, Boolean.valueOf(true));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initControls() 
	{
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

    @Override
    public void onFragmentInteraction(String tag, Object data) {
        // A channel picked elsewhere is first stored in DataManager, so other screens that read it
        // see the same channel, and is then forwarded to the player as a change.
        if (tag.compareTo(ChannelSelectionFragment.CHANNEL_ACTION_CHANGE)==0)
        {
            String channel = (String)data;
            if(channelStreamFragment != null) {
                DataManager.sharedInstance().setCurrentChannel(channel);
                channelStreamFragment.onFragmentInteraction(NativeStreamingFragment.STREAMING_ACTION_CHANGE, channel);
            }
        }
        else if (tag.compareTo(NativeStreamingFragment.STREAMING_ACTION_FULLSCREEN)==0)
        {
            if(channelStreamFragment != null)
            {
                gotoNormalPlayer();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Turning to portrait leaves full screen the same way the player's full-screen toggle
        // does.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            gotoNormalPlayer();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stops the player, then calls onBackPressed 10 ms later through a Handler on the current
     * thread's looper. The default onBackPressed finishes this activity and shows whatever is
     * beneath it in the task. Nothing happens if no player was created.
     */
    private void gotoNormalPlayer()
    {
        if (channelStreamFragment != null)
        {
            channelStreamFragment.onFragmentInteraction(NativeStreamingFragment.STREAMING_ACTION_STOP, Boolean.valueOf(true));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 10);
        }
    }
	
}
