/*
 * Plays one live TV channel at a time in a Vitamio VideoView. startStreaming records the channel
 * as current, logs an analytics event and fetches a stream-link reply on a background
 * OnatHttpConnection thread. handleStreamingUrlRequest passes the reply to LiveStreamParser, then
 * on the UI thread reads the channel's streaming URL from DataManager and hands it to
 * setupStreaming. onPrepared then starts playback and reports STREAMING_ACTION_START to the host
 * activity. The host changes or stops channels through onFragmentInteraction, and the shared
 * currentChannel and isPlaying fields link these steps.
 */
package com.solrinix.tv.kral.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solrinix.tv.kral.AnalyticsManager;
import com.solrinix.tv.kral.R;
import com.solrinix.tv.kral.http.OnatHttpConnection;
import com.solrinix.tv.kral.http.OnatHttpRequest;
import com.solrinix.tv.kral.http.OnatHttpResponse;
import com.solrinix.tv.kral.models.DataManager;
import com.solrinix.tv.kral.models.LiveStreamParser;
import com.solrinix.tv.kral.models.TvChannel;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;

public class VitamioStreamingFragment extends Fragment implements OnFragmentInteractionListener, MediaPlayer.OnPreparedListener {

    /**
     * Action names compared in onFragmentInteraction or sent to the host: CHANGE carries a channel
     * id string, START carries the current channel id, and FULLSCREEN carries Boolean.TRUE.
     */
    public static String STREAMING_ACTION_CHANGE = "changeStreamingChannel";
    public static String STREAMING_ACTION_STOP = "stopStreamingChannel";
    public static String STREAMING_ACTION_START = "startStreamingChannel";
    public static String STREAMING_ACTION_FULLSCREEN = "changeStreamingFullScreen";

    /**
     * Id of the channel last requested; used for DataManager lookups and to drop replies that
     * belong to an earlier channel.
     */
    private String currentChannel;


    VideoController mediaController;
    VideoView videoView;
    ProgressBar activityBar;

    /**
     * Set true only in onPrepared; cleared by stopStreaming and by the player error listener.
     */
    boolean isPlaying = false;

    private View thisView;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so onPrepared checks it for null
     * before use.
     */
    private OnFragmentInteractionListener mListener;

    public VitamioStreamingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisView = inflater.inflate(R.layout.fragment_vitamio_streaming, container, false);
        // The views must exist before onStart calls startStreaming, which shows the progress bar.
        initControllers();

        return thisView;
    }

    private void initControllers()
    {

        videoView = (VideoView) thisView.findViewById(R.id.videoView);
        activityBar = (ProgressBar) thisView.findViewById(R.id.activityProgressBar);
        mediaController = new VideoController(getActivity());
        // Links both ways: the view shows this controller, and the controller drives the view's
        // playback.
        videoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(videoView);
        // The spinner stays hidden until a stream request is under way.
        activityBar.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Restarts the channel given through setCurrentChannel, or the last one played, each
            // time the fragment starts; any failure here is ignored.
            startStreaming(getCurrentChannel());
        }
        catch (Exception e)
        {

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the interface; a failed cast is rethrown with a message
            // naming the activity.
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
     * Stops playback and hides the view but keeps currentChannel, so the analytics event can name
     * the channel and a later onStart can resume it.
     */
    public void stopStreaming ()
    {
        isPlaying = false;
        videoView.stopPlayback();
        videoView.setVisibility(View.INVISIBLE);

        TvChannel tvChannel = DataManager.sharedInstance().getChannelForId(getCurrentChannel());
        AnalyticsManager.sendScreenEvent(getActivity(),"Canli Yayin","Durdu", tvChannel.getChannelName());

    }


    /**
     * Returns as soon as the request thread starts; the reply arrives later in
     * handleStreamingUrlRequest on that thread. chId is a final copy so the anonymous callback can
     * capture it.
     */
    public void startStreaming (String channel) throws IOException {

        setCurrentChannel(channel);
        final String chId = channel;
        TvChannel tvChannel = DataManager.sharedInstance().getChannelForId(chId);

        AnalyticsManager.sendScreenEvent(getActivity(),"Canli Yayin","Basliyor", tvChannel.getChannelName());

        // Shown here and hidden again by onPrepared, by high buffering, or by either error path
        // below.
        activityBar.setVisibility(View.VISIBLE);


        OnatHttpRequest request = new OnatHttpRequest();
        request.setRequestUrl("http://apps.tv-broadcaster.example/StreamLink/");

        OnatHttpConnection connection = new OnatHttpConnection(new OnatHttpConnection.OnatHttpConnectionInterface() {
            @Override
            public void HttpConnectionDownloadedBytes(OnatHttpConnection httpConn, int downloaded, int total) {

            }

            @Override
            public void HttpConnectionCompleted(OnatHttpConnection httpConn, OnatHttpResponse resp) {

                handleStreamingUrlRequest(resp, chId);

            }
        });
        connection.sendASyncRequest(request);

    }

    /**
     * Runs on the connection's worker thread, so all view work is posted with runOnUiThread.
     * Success needs both a null error and non-null data; every other outcome hides the spinner and
     * shows a toast.
     */
    private void handleStreamingUrlRequest (OnatHttpResponse resp, final String channel) {

        // Once the user has left the screen the fragment is detached and there is no activity.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        byte [] respData = resp.getResponseData();
        if (resp.getResponseError() == null && respData != null) {

            try {
                // The reply is parsed before the UI step reads the streaming URL from DataManager;
                // any exception it throws goes to the catch below.
                LiveStreamParser.parseLiveStreamXML(activity, respData);


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that comes after the user has left this player or the channel
                        // is not played.
                        if (!isAdded() || !channel.equals(getCurrentChannel())) {
                            // Example: the user switches from channel A to B before A's reply
                            // arrives, so A's runnable finds B as current and returns without
                            // touching the player.
                            return;
                        }
                        TvChannel tvChannel = DataManager.sharedInstance().getChannelForId(channel);
                        Uri streamUri = Uri.parse(tvChannel.getStreamingUrl());
                        setupStreaming(streamUri);


                    }

                });




            } catch (Exception e) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(activity,"Bir hata oluştu. Lütfen tekrar deneyin.",Toast.LENGTH_LONG).show();

                    }
                });

            }

        }

        else
        {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(activity,"Bir hata oluştu. Lütfen tekrar deneyin.",Toast.LENGTH_LONG).show();

                }
            });

        }


    }


    /**
     * Must run on the UI thread. It makes the view visible, sets the URI, attaches the prepared,
     * error and buffering listeners, and anchors the controller.
     */
    private void setupStreaming (Uri streamUri)
    {

        videoView.setVisibility(View.VISIBLE);

        videoView.setVideoURI(streamUri);

        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("Player Error","Erroor");
                notifyPlayerState("Oynatıcı hatası. İnternet ayarlarını kontrol edin");
                isPlaying = false;
                // Returning true reports the error as handled to the player.
                return true;
            }
        });

        videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The spinner shows while the buffer is below 90 percent: at 45 it is visible, at
                // 95 it is hidden.
                if (percent < 90)
                {
                    activityBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    activityBar.setVisibility(View.INVISIBLE);
                }

            }
        });

        videoView.requestFocus();

        // Calls the overridden setAnchorView in VideoController, which adds the full-screen
        // button.
        mediaController.setAnchorView(videoView);
    }


    @Override
    public void onFragmentInteraction(String action, Object result) {
        // Only CHANGE and STOP are acted on, and both need a non-null result; any other action is
        // ignored.
        if (action != null && result != null )
        {
            if (action.compareTo(STREAMING_ACTION_CHANGE) == 0)
            {

                String channel = (String) result;
                TvChannel tvChannel = DataManager.sharedInstance().getChannelForId(channel);
                // Both names are read before stop and start replace currentChannel, so the event
                // records them as "old->new".
                TvChannel currentChannel = DataManager.sharedInstance().getChannelForId(getCurrentChannel());
                AnalyticsManager.sendScreenEvent(getActivity(),"Canli Yayin","Degistiriliyor", currentChannel.getChannelName()+"->"+tvChannel.getChannelName());
                // stopStreaming clears isPlaying first, so the check below lets startStreaming run
                // for the new channel.
                stopStreaming();
                try {
                    if (!isPlaying)
                    {
                        startStreaming(channel);
                    }
                }
                catch (Exception ex)
                {
                    Toast.makeText(getActivity(),"Error on Load" + ex.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            else if (action.compareTo(STREAMING_ACTION_STOP) == 0)
            {

                stopStreaming();


            }
        }
    }

    /**
     * Called when the stream is ready; starts playback, hides the spinner and tells the host which
     * channel id is now playing.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.start();
        activityBar.setVisibility(View.INVISIBLE);
        isPlaying = true;
        if (mListener != null) {
            mListener.onFragmentInteraction(STREAMING_ACTION_START, currentChannel);
        }

    }

    private void notifyPlayerState(String s)
    {
        Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
    }


    /**
     * Each setAnchorView call adds a new full-screen button at the left of the controller; a click
     * sends STREAMING_ACTION_FULLSCREEN with Boolean.TRUE to the host.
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
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            addView(fullScreenImageButton, params);

            fullScreenImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onFragmentInteraction(STREAMING_ACTION_FULLSCREEN, Boolean.TRUE);

                }
            });

        }
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Lets the host choose the channel before onStart begins playing it.
     */
    public void setCurrentChannel(String currentChannel) {
        this.currentChannel = currentChannel;
    }
}
