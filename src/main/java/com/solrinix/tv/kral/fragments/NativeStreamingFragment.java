/*
 * Plays a channel's live stream in a VideoView, showing a progress bar while it loads.
 * startStreaming records the channel, sends an analytics event and makes an asynchronous HTTP
 * request. The reply is parsed by LiveStreamParser, and on the UI thread the channel's streaming
 * URL is read from DataManager and given to the VideoView. When the player is prepared, playback
 * starts and the activity is told with STREAMING_ACTION_START. The activity drives this fragment
 * through onFragmentInteraction to switch or stop channels, and a full-screen button added to the
 * media controller sends STREAMING_ACTION_FULLSCREEN.
 */
package com.solrinix.tv.kral.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.solrinix.tv.kral.AnalyticsManager;
import com.solrinix.tv.kral.R;
import com.solrinix.tv.kral.http.OnatHttpConnection;
import com.solrinix.tv.kral.http.OnatHttpRequest;
import com.solrinix.tv.kral.http.OnatHttpResponse;
import com.solrinix.tv.kral.models.DataManager;
import com.solrinix.tv.kral.models.LiveStreamParser;
import com.solrinix.tv.kral.models.TvChannel;

import java.io.IOException;

public class NativeStreamingFragment extends Fragment implements OnFragmentInteractionListener,MediaPlayer.OnPreparedListener {

    /**
     * These action strings are compared by value. STREAMING_ACTION_START holds the same text as
     * ChannelSelectionFragment.CHANNEL_ACTION_STARTED.
     */
    public static String STREAMING_ACTION_CHANGE = "changeStreamingChannel";
    public static String STREAMING_ACTION_STOP = "stopStreamingChannel";
    public static String STREAMING_ACTION_START = "startStreamingChannel";
    public static String STREAMING_ACTION_FULLSCREEN = "changeStreamingFullScreen";

    /**
     * The channel last requested. A pending server reply for any other channel is ignored when it
     * arrives.
     */
    private String currentChannel;
    private OnFragmentInteractionListener mListener;
    private View thisView;
    ProgressBar activityBar;
    VideoController mediaController;
    /**
     * Set true in onPrepared, and false on stop or on a player error.
     */
    boolean isPlaying=false;


    VideoView videoView;

    private void notifyPlayerState(String s) {
        Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		thisView = inflater.inflate(R.layout.fragment_native_streaming,container,false);
        initControllers();
		return thisView;
	}

    /**
     * The controller and the VideoView are linked both ways: the view shows the controller, and
     * the controller drives playback through the view. The progress bar starts hidden until a
     * stream is requested.
     */
    private void initControllers() {
        videoView = (VideoView) thisView.findViewById(R.id.videoView);
        activityBar = (ProgressBar) thisView.findViewById(R.id.activityView);
        mediaController = new VideoController(getActivity());
        videoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(videoView);
        activityBar.setVisibility(View.INVISIBLE);

    }


    /**
     * Each start, including a return from the background, requests the stream for the channel set
     * through setCurrentChannel.
     */
    @Override
	public void onStart() {
		super.onStart();
        try {
            startStreaming(getCurrentChannel());
        }
        catch (Exception ex){

        }
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Stops playback and logs a stop event named after the current channel. That channel must be a
     * known id, since its TvChannel is dereferenced.
     */
    public  void stopStreaming(){
        isPlaying = false;
        videoView.stopPlayback();
        TvChannel tvChannel = DataManager.sharedInstance().getChannelForId(getCurrentChannel());
        AnalyticsManager.sendScreenEvent(getActivity(),"Canli Yayin","Durdu",tvChannel.getChannelName());
    }

/**
 * The channel is stored before the request goes out, so it is the value the reply is checked
 * against. The progress bar stays visible until the player is prepared or an error is reported.
 */
public  void startStreaming(String channel) throws IOException {
        setCurrentChannel(channel);
        TvChannel tvChannel = DataManager.sharedInstance().getChannelForId(channel);
    final String chId =channel;
    AnalyticsManager.sendScreenEvent(getActivity(),"Canli Yayin","Basliyor",tvChannel.getChannelName());
    activityBar.setVisibility(View.VISIBLE);

    OnatHttpRequest request = new OnatHttpRequest();
    request.setRequestUrl("http://live.example/StreamLink/");

    OnatHttpConnection connection = new OnatHttpConnection(new OnatHttpConnection.OnatHttpConnectionInterface() {
        @Override
        public void HttpConnectionCompleted(OnatHttpConnection httpConn, OnatHttpResponse resp) {
            handleStreamingUrlRequest(resp,chId);
        }

        @Override
        public void HttpConnectionDownloadedBytes(OnatHttpConnection httpConn, int downloaded, int total) {

        }
    });
    // Returns at once; the result arrives in HttpConnectionCompleted.
    connection.sendASyncRequest(request);

    }

    /**
     * Both failure paths hide the progress bar and show a long toast. One is an error or no data
     * in the response; the other is an exception from parsing or posting.
     */
    private void handleStreamingUrlRequest(OnatHttpResponse resp,final String channel) {
        // Once the user has left the screen the fragment is detached and there is no activity.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        byte[] respData = resp.getResponseData();
        if (resp.getResponseError() != null || respData == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activityBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(activity,
                            "Bir hata oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            try {
                // Parsing runs before the streaming URL is read from DataManager in the posted
                // runnable.
                LiveStreamParser.parseLiveStreamXML(activity, respData);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A reply that comes after the user has left this player or the channel
                        // is not played.
                        if (!isAdded() || !channel.equals(getCurrentChannel())) {
                            return;
                        }
                        // Example: a request for channel A, then a switch to B before A's reply
                        // arrives, leaves currentChannel as B. A's runnable then returns, and only
                        // B's reply reaches setupStreaming.
                        TvChannel tvChannel = DataManager.sharedInstance().getChannelForId(channel);
                        Uri streamUri = Uri.parse(tvChannel.getStreamingUrl());
                        setupStreaming(streamUri);
                    }
                });


            } catch (Exception e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activityBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(activity,
                                "Bir hata oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * setVideoURI starts loading the stream, and the listeners set after it handle the outcome.
     */
    private void setupStreaming(Uri streamUri) {

        videoView.setVideoURI(streamUri);
        videoView.setOnPreparedListener(this);


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			// Returning true marks the error as handled, so VideoView shows no error dialog of its
			// own and does not go on to its completion callback.
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				Log.e("Player Error","Errooor");
				 notifyPlayerState("Oynatıcı hatası. İnternet ayarlarını kontrol edin");
                isPlaying = false;
                activityBar.setVisibility(View.INVISIBLE);
                return true;
			}
		});
        videoView.requestFocus();
    }

    /**
     * Ignored unless both action and result are non-null. A change logs the old and new channel
     * names joined as A->B, stops the current stream, then requests the new one. A stop only stops
     * playback.
     */
    @Override
    public void onFragmentInteraction(String action,Object result) {
        if(action!=null && result!=null) {
            if (action.compareTo(STREAMING_ACTION_CHANGE) == 0) {
                String channel = (String) result;
                final TvChannel tvChannel = DataManager.sharedInstance().getChannelForId(channel);
                TvChannel currentChannel = DataManager.sharedInstance().getChannelForId(getCurrentChannel());
                AnalyticsManager.sendScreenEvent(getActivity(), "Canli Yayin", "Degistiriliyor", currentChannel.getChannelName()+"->"+tvChannel.getChannelName());

                stopStreaming();
                try {
                    if(!isPlaying) {
                        startStreaming(channel);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(),"Error on Load"+ex.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
            else if(action.compareTo(STREAMING_ACTION_STOP)==0) {
                stopStreaming();
            }
        }
    }

    /**
     * Reports the channel field, which holds the latest request, so the activity learns which
     * channel is now playing.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoView.start();
        isPlaying = true;
        activityBar.setVisibility(View.INVISIBLE);
        if (mListener != null) {
            mListener.onFragmentInteraction(STREAMING_ACTION_START, currentChannel);
        }
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(String currentChannel) {
        this.currentChannel = currentChannel;
    }

   /**
    * When the controller is anchored, adds a full-screen button at its right edge. The button
    * sends STREAMING_ACTION_FULLSCREEN with Boolean.TRUE to the activity.
    */
   private class VideoController extends MediaController {

       public VideoController(Context context) {
           super(context);
       }

       @Override
       public void setAnchorView(View view) {
           super.setAnchorView(view);

           ImageButton fullScreenImageButton = new ImageButton(getActivity());
           fullScreenImageButton.setImageDrawable(getResources().getDrawable(R.drawable.full_screen));
           fullScreenImageButton.setBackgroundColor(Color.TRANSPARENT);

           FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
           params.gravity = Gravity.RIGHT;


           // super.setAnchorView lays out the controller's standard content first, so the button
           // is added after it and drawn over it, pinned to the right by its gravity.
           addView(fullScreenImageButton, params);
           fullScreenImageButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   mListener.onFragmentInteraction(STREAMING_ACTION_FULLSCREEN,Boolean.TRUE);
               }
           });

       }
   }
}
