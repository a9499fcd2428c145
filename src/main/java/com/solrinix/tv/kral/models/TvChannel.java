/*
 * Holds the data for one TV channel: its id, display name, stream URL, social links, mail address
 * and two ad unit ids. DataManager fills it once at start, and the stream URL is set later from
 * stored or parsed values, so it can be null until then.
 */
package com.solrinix.tv.kral.models;

public class TvChannel 
{
	private String channelId;
	private String channelName;
	private String streamingUrl;
	private String channelTwitter;
	private String channelFacebook;
	private String channelMail;
	/**
	 * Public fields, written directly by DataManager rather than through setters.
	 */
	public String phoneAdUnitId;
	public String tabletAdUnitId;
	/**
	 * Sets id, name and stream URL explicitly to null; the other fields are null by default as
	 * well.
	 */
	public TvChannel()
	{
		setChannelId(null);
		setChannelName(null);
		setStreamingUrl(null);
	}
	/**
	 * Leaves the stream URL, links, mail and ad ids null until they are set after construction.
	 */
	public TvChannel(String cId,String cName)
	{
		setChannelId(cId);
		setChannelName(cName);
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getStreamingUrl() {
		return streamingUrl;
	}
	public void setStreamingUrl(String streamingUrl) {
		this.streamingUrl = streamingUrl;
	}
	public String getChannelTwitter() {
		return channelTwitter;
	}
	public void setChannelTwitter(String channelTwitter) {
		this.channelTwitter = channelTwitter;
	}
	public String getChannelFacebook() {

		return channelFacebook;
	}
	public void setChannelFacebook(String channelFacebook) {
		this.channelFacebook = channelFacebook;
	}
	public String getChannelMail() {
		return channelMail;
	}
	public void setChannelMail(String channelMail) {
		this.channelMail = channelMail;
	}
}
