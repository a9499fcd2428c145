/*
 * Holds the app's channel data and settings in one lazily created shared instance. Its constructor
 * builds four TvChannel records keyed by id, each with social links, a mail address and phone and
 * tablet ad unit ids, and fills a map from slot numbers to channel ids whose arrangement depends
 * on DEFAULT_CHANNEL. Static helpers read and write strings in one private SharedPreferences file,
 * which also holds the player choice and one stream URL per channel. saveStreamUrl updates a
 * channel in memory and persists it, and initStreamUrls reloads the stored URLs into the channels.
 * The static option helpers lock on the shared instance, so sharedInstance must run before them.
 */
package com.solrinix.tv.kral.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.view.ViewConfiguration;

import java.util.HashMap;

public class DataManager
{
	/**
	 * Created on the first sharedInstance call and reused after that.
	 */
	private static DataManager	instance;
	public static String		KRAL_TV_ID			= "kral";
	public static String		KRALWORLD_TV_ID		= "kralworld";
	public static String		STAR_TV_ID			= "star";
	public static String		NTV_TV_ID			= "ntv";
	public final static String	StreamCheckURL		= "http://streams.example/StreamLink/";

	/**
	 * Decides both the starting current channel and which branch of setupChannelOrder fills
	 * channelMap.
	 */
	private static String		DEFAULT_CHANNEL		= KRAL_TV_ID;

	private String				currentChannel;
	HashMap<String, TvChannel>	channels			= new HashMap<String, TvChannel>();
	/**
	 * Maps the slot constants below to channel ids; every branch of setupChannelOrder fills all
	 * four slots and puts the default channel in APP_CHANNEL.
	 */
	HashMap<Integer, String>	channelMap			= new HashMap<Integer, String>(4);
	public final static int		LEFT_CHANNEL		= 1;
	public final static int		RIGHT_CHANNEL		= 2;
	public final static int		APP_CHANNEL			= 3;
	public final static int		LAST_CHANNEL		= 4;

	public static boolean isTablet(Context context)
	{
		// Masks out the size bits of screenLayout; because the size constants ascend, both large
		// and xlarge screens count as tablets, e.g. xlarge (4) >= large (3) gives true.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static DataManager sharedInstance()
	{
		if (instance == null)
		{
			instance = new DataManager();
		}
		return instance;
	}

	public DataManager()
	{
		// This stores only the id, so it can run before any TvChannel exists.
		setCurrentChannel(DEFAULT_CHANNEL);

		TvChannel ntv = new TvChannel(NTV_TV_ID, "NTV");
		TvChannel kral = new TvChannel(KRAL_TV_ID, "KRAL TV");
		TvChannel kralWorld = new TvChannel(KRALWORLD_TV_ID, "KRAL WORLD");
		TvChannel star = new TvChannel(STAR_TV_ID, "EURO STAR");
		star.setChannelFacebook("https://www.facebook.com/channelalpha");
		star.setChannelTwitter("https://twitter.com/ChannelAlpha");
		star.setChannelMail("info@channel-alpha.example");
		ntv.setChannelFacebook("https://www.facebook.com/channelbeta");
		ntv.setChannelTwitter("https://twitter.com/ChannelBeta");
		ntv.setChannelMail("info@channel-beta.example");

		kralWorld.setChannelFacebook("https://www.facebook.com/ChannelGamma");
		kralWorld.setChannelTwitter("https://twitter.com/ChannelGamma");
		kralWorld.setChannelMail("viewers@channel-gamma.example");

		kral.setChannelFacebook("https://www.facebook.com/ChannelDelta");
		kral.setChannelTwitter("https://twitter.com/ChannelDelta");
		kral.setChannelMail("viewers@channel-delta.example");

		star.phoneAdUnitId = "YOUR_STAR_PHONE_AD_UNIT_ID";
		star.tabletAdUnitId = "YOUR_STAR_TABLET_AD_UNIT_ID";

		kral.phoneAdUnitId = "YOUR_KRAL_PHONE_AD_UNIT_ID";
		kral.tabletAdUnitId = "YOUR_KRAL_TABLET_AD_UNIT_ID";

		kralWorld.phoneAdUnitId = "YOUR_KRALWORLD_PHONE_AD_UNIT_ID";
		kralWorld.tabletAdUnitId = "YOUR_KRALWORLD_TABLET_AD_UNIT_ID";

		ntv.phoneAdUnitId = "YOUR_NTV_PHONE_AD_UNIT_ID";
		ntv.tabletAdUnitId = "YOUR_NTV_TABLET_AD_UNIT_ID";

		// The map keys must equal the channels' ids, since getChannelForId, saveStreamUrl and
		// readStreamUrl look channels up by id.
		channels.put(NTV_TV_ID, ntv);
		channels.put(KRAL_TV_ID, kral);
		channels.put(KRALWORLD_TV_ID, kralWorld);
		channels.put(STAR_TV_ID, star);

		setupChannelOrder();
	}

	void setupChannelOrder()
	{
		// compareTo returning 0 means equal strings. With the default "kral", the third branch
		// gives left star, right kralworld, app kral and last ntv; a default matching no branch
		// leaves the map empty.
		if (DEFAULT_CHANNEL.compareTo(STAR_TV_ID) == 0)
		{
			channelMap.put(LEFT_CHANNEL, KRAL_TV_ID);
			channelMap.put(RIGHT_CHANNEL, KRALWORLD_TV_ID);
			channelMap.put(APP_CHANNEL, STAR_TV_ID);
			channelMap.put(LAST_CHANNEL, NTV_TV_ID);
		}
		else if (DEFAULT_CHANNEL.compareTo(NTV_TV_ID) == 0)
		{
			channelMap.put(LEFT_CHANNEL, KRAL_TV_ID);
			channelMap.put(RIGHT_CHANNEL, KRALWORLD_TV_ID);
			channelMap.put(APP_CHANNEL, NTV_TV_ID);
			channelMap.put(LAST_CHANNEL, STAR_TV_ID);
		}
		else if (DEFAULT_CHANNEL.compareTo(KRAL_TV_ID) == 0)
		{
			channelMap.put(LEFT_CHANNEL, STAR_TV_ID);
			channelMap.put(RIGHT_CHANNEL, KRALWORLD_TV_ID);
			channelMap.put(APP_CHANNEL, KRAL_TV_ID);
			channelMap.put(LAST_CHANNEL, NTV_TV_ID);
		}
		else if (DEFAULT_CHANNEL.compareTo(KRALWORLD_TV_ID) == 0)
		{
			channelMap.put(LEFT_CHANNEL, KRAL_TV_ID);
			channelMap.put(RIGHT_CHANNEL, STAR_TV_ID);
			channelMap.put(APP_CHANNEL, KRALWORLD_TV_ID);
			channelMap.put(LAST_CHANNEL, NTV_TV_ID);
		}
	}

	public static final String	VITAMIO_PLAYER	= "Vitamio";
	public static final String	NATIVE_PLAYER	= "Native";
	public static final String	NOTSET_PLAYER	= "not_set";
	static final String			PREFS_NAME		= "MyPrefsFile";

	/**
	 * Starts from the device manufacturer, trimmed and matched ignoring case, then lets the stored
	 * "player" value override it. Example: "HTC" gives true, but a stored "Native" turns it to
	 * false; any other stored value, including the "not_set" default, keeps the manufacturer
	 * result.
	 */
	public static boolean checkIfUseVitamio(Context context)
	{
		boolean check = false;

		String[] manifacturers = { "Samsung", "SAMSUNG", "Samsung Mobile", "HTC", "Htc", "htc" };

		String manifacturer = android.os.Build.MANUFACTURER;
		manifacturer = manifacturer.trim();

		for (int i = 0; i < manifacturers.length; i++)
		{
			if (manifacturer.compareToIgnoreCase(manifacturers[i]) == 0)
			{
				check = true;
				break;
			}
		}

		// A stored player choice overrides the manufacturer default
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			String playerOption = settings.getString("player", NOTSET_PLAYER);
			if (playerOption.equals(VITAMIO_PLAYER))
			{
				check = true;
			}
			else if (playerOption.equals(NATIVE_PLAYER))
			{
				check = false;
			}
		}
		return check;
	}

	/**
	 * The value is written as given; only VITAMIO_PLAYER or NATIVE_PLAYER change what
	 * checkIfUseVitamio returns. commit writes to disk before it returns.
	 */
	public void changePlayerOptions(Context context, String option)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("player", option);

		editor.commit();
	}

	public TvChannel getChannelForId(String channelId)
	{
		return channels.get(channelId);
	}

	public String getCurrentChannel()
	{
		return currentChannel;
	}

	public void setCurrentChannel(String currentChannel)
	{
		this.currentChannel = currentChannel;
	}

	/**
	 * Returns null for a slot number that channelMap does not hold.
	 */
	public String getChannelIdActionEvent(int channelAction)
	{
		return channelMap.get(channelAction);
	}

	public static boolean hasHardWareMenuButton(Context context)
	{
		boolean hasButton = false;
		// API 10 and below count as having a menu button, API 14 and above ask ViewConfiguration,
		// and API 11 to 13 fall through to false.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			hasButton = true;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			hasButton = ViewConfiguration.get(context).hasPermanentMenuKey();
		}
		return hasButton;
	}

	/**
	 * Yields the empty string when the key is absent, so callers test length rather than null.
	 */
	public static String getOptionString(Context context, String optionKey)
	{
		String optionValue = "";
		synchronized (instance)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			if (settings != null)
			{
				optionValue = settings.getString(optionKey, "");
			}
			return optionValue;
		}
	}

	public static void putOptionString(Context context, String optionKey, String optionValue)
	{
		synchronized (instance)
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			if (settings != null)
			{
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(optionKey, optionValue);
				editor.commit();
			}
		}
	}

	/**
	 * Maps the exact, case-sensitive channel names used in the stream feed to channel ids; any
	 * other name yields null, which the parser takes as a channel to skip.
	 */
	public String getChannelForStreamName(String streamName)
	{
		String channelId = null;
		if (streamName.equals("Star Avrupa"))
		{
			channelId = STAR_TV_ID;
		}
		else if (streamName.equals("NTV Avrupa"))
		{
			channelId = NTV_TV_ID;
		}
		else if (streamName.equals("Kral Pop Avrupa"))
		{
			channelId = KRALWORLD_TV_ID;
		}
		else if (streamName.equals("Kral TV"))
		{
			channelId = KRAL_TV_ID;
		}

		return channelId;
	}

	public void saveStreamUrl(Context context, String channel, String streamUrl)
	{
		// Null or empty URLs are ignored, so a blank entry in a feed never clears a URL saved
		// earlier.
		if (streamUrl != null && streamUrl.length() > 0)
		{
			TvChannel tvChannel = getChannelForId(channel);
			tvChannel.setStreamingUrl(streamUrl);

			// Each channel gets its own key, e.g. "StreamURL_kral", which readStreamUrl reads
			// back.
			putOptionString(context, "StreamURL_" + channel, streamUrl);
		}
	}

	public void readStreamUrl(Context context, String channel)
	{
		String streamUrl = getOptionString(context, "StreamURL_" + channel);
		// An empty result means nothing was saved, and the channel then keeps its current URL.
		if (streamUrl.length() > 0)
		{
			TvChannel tvChannel = getChannelForId(channel);
			tvChannel.setStreamingUrl(streamUrl);
		}
	}

	public void initStreamUrls(Context context)
	{
		// Visits every channel id in the map; the order does not matter because each channel is
		// read on its own.
		for (String channelID : channels.keySet())
		{
			DataManager.sharedInstance().readStreamUrl(context, channelID);
		}
	}
}
