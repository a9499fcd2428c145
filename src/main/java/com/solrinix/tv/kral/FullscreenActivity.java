/*
 * Runs the main screen. It holds a channel list fragment from the layout, a player fragment
 * created in code (Vitamio or native by DataManager's setting, always under the tag
 * "StreamingPlayer"), a banner and an interstitial ad chosen per channel, and buttons for the
 * channel's social pages, mail and player settings. Picking a channel stores it in DataManager,
 * forwards it to the player and reloads both ads. Turning to landscape, or the player's
 * full-screen action, stops playback and opens FullScreenPlayer, which reads the same DataManager
 * channel. The player is stopped on pause and restarted on resume with DataManager's channel, and
 * Back asks before closing.
 */
package com.solrinix.tv.kral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solrinix.tv.kral.fragments.ChannelSelectionFragment;
import com.solrinix.tv.kral.fragments.NativeStreamingFragment;
import com.solrinix.tv.kral.fragments.OnFragmentInteractionListener;
import com.solrinix.tv.kral.fragments.VitamioStreamingFragment;
import com.solrinix.tv.kral.models.DataManager;
import com.solrinix.tv.kral.models.TvChannel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;

import io.vov.vitamio.LibsChecker;

public class FullscreenActivity extends Activity implements
		OnFragmentInteractionListener{

	/**
	 * Banner placed in adViewPlaceHolder; callAdsService rebuilds it on every channel change, and
	 * it is paused, resumed and destroyed with the activity.
	 */
	private PublisherAdView adView;
	/**
	 * Shown as soon as it loads, through interstitialAdListener, and replaced together with the
	 * banner.
	 */
	private PublisherInterstitialAd interstitialAd;
    LinearLayout adViewPlaceHolder;
	
	ImageButton settingsButton;
	ImageButton facebookButton;
	ImageButton twitterButton;
	ImageButton mailButton;
	
	/**
	 * The channel list looked up in the layout; it receives the highlighted channel and the
	 * started notifications.
	 */
	ChannelSelectionFragment channelSelectFragment;
	/**
	 * Current player, seen only through its listener interface; it is created in the first onStart
	 * and swapped by changePlayer, and onPause and onResume expect it to be set.
	 */
	OnFragmentInteractionListener channelStreamFragment;

    /**
     * True from onCreate until the first onStart, which alone copies the intent's channel into
     * DataManager; later starts keep whatever channel was picked since.
     */
    boolean firstStart;
    /**
     * True only between onResume and onPause, so orientation changes and full-screen requests open
     * FullScreenPlayer only while this screen is in the foreground.
     */
    boolean canChangeOrientation;

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			// Every button, the settings button included, acts only when the current channel id
			// resolves to a TvChannel.
			String channel = DataManager.sharedInstance().getCurrentChannel();
			TvChannel tvChannel = DataManager.sharedInstance().getChannelForId(channel);
			if (tvChannel != null)
			{
				if (v == facebookButton)
				{
					gotoSocialPage(tvChannel.getChannelFacebook());
				}
				else if (v == twitterButton)
				{
					gotoSocialPage(tvChannel.getChannelTwitter());
				}
				else if (v == mailButton)
				{
					gotoMail(tvChannel.getChannelMail());
				}
				else if (v == settingsButton)
				{
                    showPlayerOptions();
				}
			}
			
		}
	};
	

    AdListener interstitialAdListener = new AdListener() {

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.d("SolrinixTVStreaming",getErrorReason(errorCode));
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.d("SolrinixTVStreaming","INTER AD LOADED");
            // Takes the activity's monitor, which callAdsService holds while replacing the ads,
            // and checks isLoaded so that only a ready ad is shown.
            synchronized(FullscreenActivity.this) {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                }
            }
        }
    };

    AdListener bannerAdListener = new AdListener(){

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.d("SolrinixTVStreaming",getErrorReason(errorCode));
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.d("SolrinixTVStreaming","BANNER AD LOADED");
        }
    };



    /**
     * Turns an AdRequest error code into a short text for the log; any code outside the four known
     * ones gives "Unknown error".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
            default:
                errorReason = "Unknown error";
        }
        return errorReason;
    }

    private void showPlayerOptions()
	{
		// Path for the settings button; the dialog stores the choice and calls changePlayer.
		new PlayerSelectionDialogFragment().show(getFragmentManager(), "PlayerAlert" );
	}

    private void gotoMail(String mail) {
        // Opens a chooser over the send handlers, with the channel's address as the only
        // recipient.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mail});
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }
	
	private void gotoSocialPage(String address)
	{
        // Both branches open the address with ACTION_VIEW; address must be non-null because
        // contains is called on it.
        if (address.contains("facebook"))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            startActivity(intent);
        }
	}

    /**
     * Swaps the player for the kind DataManager now selects and keeps the current channel. It
     * expects channelStreamFragment to be set and stops it first. It then removes the old fragment
     * and adds the new one under the same tag in one transaction, so findFragmentByTag afterwards
     * finds only the new player.
     */
    public void changePlayer()
    {
        String channelId = DataManager.sharedInstance().getCurrentChannel();
        channelStreamFragment.onFragmentInteraction(NativeStreamingFragment.STREAMING_ACTION_STOP, Boolean.valueOf(true));

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = fm.findFragmentByTag("StreamingPlayer");
        if (f != null){
            ft.remove(f);
        }

        if (DataManager.checkIfUseVitamio(this))
        {
            VitamioStreamingFragment playerFragment = new VitamioStreamingFragment();
            playerFragment.setCurrentChannel(channelId);
            channelStreamFragment = playerFragment;
            ft.add(R.id.ChannelStreamingLayout, playerFragment, "StreamingPlayer");
        }
        else
        {
            NativeStreamingFragment playerFragment = new NativeStreamingFragment();
            playerFragment.setCurrentChannel(channelId);
            channelStreamFragment = playerFragment;
            ft.add(R.id.ChannelStreamingLayout, playerFragment, "StreamingPlayer");
        }
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // Each item toggles on its own checked state. For example, if the standard item is checked
        // when tapped, the Vitamio player is stored, the player is swapped and the item becomes
        // unchecked; if it is unchecked, the native player is stored and it becomes checked.
        // onMenuOpened resets both checks from the stored setting before each showing.
        if (item.getItemId() == R.id.standart_player)
        {
            boolean oldChecked = item.isChecked();
            if (oldChecked == true)
            {
                DataManager.sharedInstance().changePlayerOptions(this,DataManager.VITAMIO_PLAYER);
            }
            else
            {
                DataManager.sharedInstance().changePlayerOptions(this,DataManager.NATIVE_PLAYER);
            }
            changePlayer();
            item.setChecked(!oldChecked);
        }
        else if (item.getItemId() == R.id.alternative_player)
        {
            boolean oldChecked = item.isChecked();
            if (oldChecked == true)
            {
                DataManager.sharedInstance().changePlayerOptions(this,DataManager.NATIVE_PLAYER);
            }
            else
            {
                DataManager.sharedInstance().changePlayerOptions(this,DataManager.VITAMIO_PLAYER);
            }
            changePlayer();
            item.setChecked(!oldChecked);
        }
        else
        {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        super.onMenuOpened(featureId,menu);
        // Treats the items at positions 0 and 1 as the standard and alternative entries, clears
        // both, and checks the one that matches the stored setting.
        MenuItem itemStandart = menu.getItem(0);
        MenuItem itemVitamio = menu.getItem(1);
        boolean vitamio = DataManager.checkIfUseVitamio(this);
        itemStandart.setChecked(false);
        itemVitamio.setChecked(false);
        if (vitamio==true)
        {
            itemVitamio.setChecked(true);
        }
        else
        {
            itemStandart.setChecked(true);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.full_screen_player, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // hide title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait at launch; initControls then switches to full-sensor rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout, the controls and firstStart are set only when checkVitamioLibs returns true;
        // otherwise these fields stay unset.
        if(LibsChecker.checkVitamioLibs(this)) {
            setContentView(R.layout.activity_fullscreen);
            canChangeOrientation = true;
            initControls();
            firstStart = true;
        }
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		
		Intent intent = getIntent();
        AnalyticsManager.sendScreenView(this,"TV Ana Ekran");
		
		if(intent != null)
		{
			// Channel id passed by the launching intent under "SelectedChannel".
			String channelId = intent.getStringExtra("SelectedChannel");
            if(firstStart) {

                DataManager.sharedInstance().setCurrentChannel(channelId);
                firstStart = false;
            }

            // The player is created once per activity instance, replacing one restored from saved
            // state. The channel list highlight and the first ad load happen only on this first
            // creation.
            if(channelStreamFragment == null) {


                if (DataManager.checkIfUseVitamio(this)) {
                    VitamioStreamingFragment playerFragment = new VitamioStreamingFragment();
                    playerFragment.setCurrentChannel(channelId);
                    channelStreamFragment = playerFragment;
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    ft.replace(R.id.ChannelStreamingLayout, playerFragment, "StreamingPlayer");
                    ft.commit();
                } else {
                    NativeStreamingFragment playerFragment = new NativeStreamingFragment();
                    playerFragment.setCurrentChannel(channelId);
                    channelStreamFragment = playerFragment;
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    ft.replace(R.id.ChannelStreamingLayout, playerFragment, "StreamingPlayer");
                    ft.commit();
                }
                // The list highlights the intent's channel and the first ads are requested for it,
                // since on a first start DataManager now holds that same channel.
                channelSelectFragment.setCurrentChannel(channelId);
                callAdsService();
            }

		}

        


        // When the activity starts in landscape, for example on coming back from FullScreenPlayer
        // with the device still turned, portrait is forced first. One second later rotation is
        // released, but only if the screen is portrait by then. Releasing it while still in
        // landscape could deliver a landscape change and reopen the full-screen player through
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        }
                    }
                }, 1000);
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pauses the banner and stops playback; clearing canChangeOrientation keeps openFullScreen
		// inert until the next onResume.
		if (adView != null)
		{
			adView.pause();
		}
		channelStreamFragment.onFragmentInteraction(VitamioStreamingFragment.STREAMING_ACTION_STOP, Boolean.valueOf(true));
        canChangeOrientation = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (adView!=null)
		{
			// Releases the banner's resources.
			adView.destroy();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (adView!=null)
		{
			adView.resume();
		}
		
        // Restarts playback with DataManager's channel, which may differ from the intent's after a
        // channel pick or a change made in FullScreenPlayer.
        channelStreamFragment.onFragmentInteraction(VitamioStreamingFragment.STREAMING_ACTION_START, DataManager.sharedInstance().getCurrentChannel());
        canChangeOrientation = true;
	}
	
	
	private String getAdUnitId()
	{
		// Picks the current channel's tablet or phone ad unit id; the result is null when the
		// current channel id has no TvChannel.
		String adUnitId = null;
		DataManager dt = DataManager.sharedInstance();
		TvChannel channel = dt.getChannelForId(dt.getCurrentChannel());
		if (channel != null)
		{
            if (DataManager.isTablet(this))
            {
                adUnitId = channel.tabletAdUnitId;
            }
            else
            {
                adUnitId = channel.phoneAdUnitId;
            }
		}
		return adUnitId;
	}


    private CustomEventExtras getNetworkCustomExtra(boolean isInterstitial)
    {
        CustomEventExtras extras = new CustomEventExtras();
        if (DataManager.isTablet(this))
        {
            if (isInterstitial) {
                extras.setExtra("pos", 11);
            }
            else{
                extras.setExtra("pos", 10);
            }
        }
        else
        {
            if (isInterstitial) {
                extras.setExtra("pos", 4);
            }
            else{
                extras.setExtra("pos", 3);
            }
        }

        return extras;
    }

    private AdMobExtras getNetworkExtra(boolean isInterstitial)
    {
        Bundle bundle = new Bundle();
        if (DataManager.isTablet(this))
        {
            if (isInterstitial) {
                bundle.putInt("pos", 11);
            }
            else{
                bundle.putInt("pos", 10);
            }
        }
        else
        {
            if (isInterstitial) {
                bundle.putInt("pos", 4);
            }
            else{
                bundle.putInt("pos", 3);
            }
        }
        return new AdMobExtras(bundle);
    }

	private void callAdsService()
	{
        // Holds the activity's monitor, the one the interstitial listener takes before showing,
        // while both ads are replaced.
        synchronized(this) {
            if (adView != null)
            {
                // The old banner is destroyed and detached before a new one goes into the same
                // placeholder, so the placeholder holds only one banner.
                adView.destroy();
                adViewPlaceHolder.removeView(adView);
                adView = null;
            }

            if (interstitialAd != null)
            {
                interstitialAd = null;
            }

            adView = new PublisherAdView(this);
            adView.setAdUnitId(getAdUnitId());
            // The served ad may be any of these three sizes.
            adView.setAdSizes(AdSize.BANNER, AdSize.MEDIUM_RECTANGLE, AdSize.FULL_BANNER);
            adView.setAdListener(bannerAdListener);

            interstitialAd = new PublisherInterstitialAd(this);
            // Both ads take the current channel's unit id. The interstitial shows itself as soon
            // as it loads, so each call, including each channel change, can display one.
            interstitialAd.setAdUnitId(getAdUnitId());
            interstitialAd.setAdListener(interstitialAdListener);

            adViewPlaceHolder.addView(adView);

            AdMobExtras bannerExtra = getNetworkExtra(false);
            AdMobExtras interExtra = getNetworkExtra(true);

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .addNetworkExtras(bannerExtra)
                    .build();

            PublisherAdRequest interAdRequest = new PublisherAdRequest.Builder()
                    .addNetworkExtras(interExtra)
                    .build();

            adView.loadAd(adRequest);
            interstitialAd.loadAd(interAdRequest);
        }
        
		
	}	
	
	private void initControls()
	{
		// Needs the layout set in onCreate; the list fragment is looked up by its id there.
		channelSelectFragment = (ChannelSelectionFragment)getFragmentManager().findFragmentById(R.id.ChannelListFragment);
		channelSelectFragment.setCurrentChannel(DataManager.sharedInstance().getCurrentChannel());
		
		settingsButton = (ImageButton)findViewById(R.id.settingsButton);
		facebookButton = (ImageButton)findViewById(R.id.facebookButton);
		twitterButton = (ImageButton)findViewById(R.id.twitterButton);
		mailButton = (ImageButton)findViewById(R.id.mailButton);
        adViewPlaceHolder = (LinearLayout)findViewById(R.id.adViewPlaceHolder);
		
		facebookButton.setOnClickListener(buttonClickListener);
		twitterButton.setOnClickListener(buttonClickListener);
		mailButton.setOnClickListener(buttonClickListener);
		settingsButton.setOnClickListener(buttonClickListener);
		
		// With a hardware menu key, the options menu offers the same player choice, so the
		// on-screen settings button is hidden.
		if(DataManager.hasHardWareMenuButton(this))
		{
			settingsButton.setVisibility(View.GONE);
		}

        // Replaces onCreate's portrait request, so turning the device can reach
        // onConfigurationChanged and open full screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}


    void openFullScreen()
    {
        // Does nothing before the player exists or while the activity is not resumed. Otherwise
        // playback is stopped first, and FullScreenPlayer is started 10 ms later with
        // FLAG_ACTIVITY_NEW_TASK; it reads the channel from DataManager.
        if (channelStreamFragment != null && canChangeOrientation)
        {
            channelStreamFragment.onFragmentInteraction(VitamioStreamingFragment.STREAMING_ACTION_STOP, Boolean.valueOf(true));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent watchIntent = new Intent(FullscreenActivity.this, FullScreenPlayer.class);
                    watchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(watchIntent);
                }
            }, 10);
        }
    }

	@Override
	public void onFragmentInteraction(String tag, Object data) {

		// Routes three tags: a channel pick from the list, and playback started and the
		// full-screen request from the player; other tags are ignored. Tags are compared with
		// compareTo, so tag must be non-null.
		if (tag.compareTo(ChannelSelectionFragment.CHANNEL_ACTION_CHANGE) == 0)
		{
			String channel = (String)data;
			// A pick made before the player exists is dropped entirely, DataManager included;
			// otherwise the channel is stored, the player is switched and the ads are reloaded for
			// it.
			if(channelStreamFragment != null) {
                DataManager.sharedInstance().setCurrentChannel(channel);
                channelStreamFragment.onFragmentInteraction(VitamioStreamingFragment.STREAMING_ACTION_CHANGE, channel);
                callAdsService();
            }
		}
		else if (tag.compareTo(VitamioStreamingFragment.STREAMING_ACTION_START)==0)
		{
			// Lets the list mark which channel actually started playing.
			if (channelSelectFragment != null)
			{
				String channel = (String)data;
				channelSelectFragment.onFragmentInteraction(ChannelSelectionFragment.CHANNEL_ACTION_STARTED, channel);
			}
		}
		else if (tag.compareTo(VitamioStreamingFragment.STREAMING_ACTION_FULLSCREEN)==0)
        {
            openFullScreen();
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Turning to landscape opens the full-screen player, subject to openFullScreen's checks.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            openFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }


	
	@Override
	public void onBackPressed() {
		// Back never closes the activity directly; only the dialog's positive button does.
		new MyAlertDialogFragment().show(getFragmentManager(), "MyAlert" );
	}
	

	
	/**
	 * Public and static with a default constructor, which DialogFragment needs to recreate the
	 * dialog after a configuration change. The negative button only closes the dialog; the
	 * positive one logs a close event and finishes the host activity.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {

		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the Builder class for convenient dialog construction
	        return new AlertDialog.Builder(getActivity())
	        		.setTitle("UYARI")
	                .setMessage("Uygulamadan çıkmak istiyor musunuz?")
	                .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    }
	                })
	                .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
							AnalyticsManager.sendScreenEvent(getActivity(),"Uygulama", "kapatiliyor", "kullanici");
	                    	getActivity().finish();
	                    }
	                })
	                
	                .create();
	    }
	}

    /**
     * Preselects index 1 when Vitamio is stored, otherwise 0. A tap stores and logs the chosen
     * player, then casts the host to FullscreenActivity to swap the player at once, so this dialog
     * works only when shown from that activity. It then dismisses itself.
     */
    public static class PlayerSelectionDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String standart = getResources().getString(R.string.action_standart);
            String vitamio = getResources().getString(R.string.action_alternative);
            final CharSequence[] options = {standart,vitamio};
            int selectedOption = 0;
            boolean isVitamio = DataManager.checkIfUseVitamio(getActivity());

            if (isVitamio)
            {
                selectedOption = 1;
            }

            builder.setTitle("Oynatıcı Ayarları")
                    .setSingleChoiceItems(options, selectedOption, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int index) {

                            if (index==0)
                            {
								AnalyticsManager.sendScreenEvent(getActivity(),"Uygulama", "oynatici degisti", "Native");
                                DataManager.sharedInstance().changePlayerOptions(getActivity(),DataManager.NATIVE_PLAYER);
                            }
                            else
                            {
								AnalyticsManager.sendScreenEvent(getActivity(),"Uygulama", "oynatici degisti", "Vitamio");
                                DataManager.sharedInstance().changePlayerOptions(getActivity(),DataManager.VITAMIO_PLAYER);
                            }
                            FullscreenActivity act = (FullscreenActivity)getActivity();
                            act.changePlayer();
                            dismiss();
                        }
                    });
            return builder.create();
        }
    }
}
