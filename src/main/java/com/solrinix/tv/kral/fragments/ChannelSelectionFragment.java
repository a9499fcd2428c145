/*
 * Shows four channel buttons with an arrow image under the selected one, and reports taps to the
 * hosting activity. The starting channel comes from newInstance's argument, or from DataManager's
 * current channel when there is no argument, and onCreateView marks that button selected. A tap
 * selects its button, sends CHANNEL_ACTION_CHANGE with the channel id to the activity, records it
 * as current and moves the arrow to it. The activity can call onFragmentInteraction with
 * CHANNEL_ACTION_STARTED to move the selection and the arrow to a channel once it is playing.
 */
package com.solrinix.tv.kral.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solrinix.tv.kral.R;
import com.solrinix.tv.kral.models.DataManager;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ChannelSelectionFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ChannelSelectionFragment extends Fragment implements OnFragmentInteractionListener {
    private static final String ARG_CURRENT_CHANNEL = "currentChannel";

    public static final String CHANNEL_ACTION_CHANGE = "ChangeChannel";
    /**
     * Holds the same text as NativeStreamingFragment.STREAMING_ACTION_START, so the player's start
     * event matches here when it is passed on.
     */
    public static final String CHANNEL_ACTION_STARTED = "startStreamingChannel";

    /**
     * Channel id that is marked selected. It is set from the arguments, DataManager, a click or
     * the started event.
     */
    private String currentChannel;
    private OnFragmentInteractionListener mListener;

    ImageButton ntvButton, starButton,kralButton,kralWorldButton;
    ImageView arrowImageView;
    View thisView;

    /**
     * All four buttons are cleared first, so exactly one stays selected. The activity is notified
     * before currentChannel changes, so a listener that reads getCurrentChannel during the
     * callback still sees the previous channel.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            starButton.setSelected(false);
            ntvButton.setSelected(false);
            kralWorldButton.setSelected(false);
            kralButton.setSelected(false);
            if(starButton == view){
                starButton.setSelected(true);
                onButtonPressed(DataManager.STAR_TV_ID);
                setCurrentChannel(DataManager.STAR_TV_ID);
            }
            else if(kralButton == view){
                kralButton.setSelected(true);
                onButtonPressed(DataManager.KRAL_TV_ID);
                setCurrentChannel(DataManager.KRAL_TV_ID);
            }
            else if(kralWorldButton == view){
                kralWorldButton.setSelected(true);
                onButtonPressed(DataManager.KRALWORLD_TV_ID);
                setCurrentChannel(DataManager.KRALWORLD_TV_ID);
            }
            else if(ntvButton == view){
                ntvButton.setSelected(true);
                onButtonPressed(DataManager.NTV_TV_ID);
                setCurrentChannel(DataManager.NTV_TV_ID);
            }
            // Reads the channel just stored. A view that matches no button leaves currentChannel
            // unchanged, and the arrow goes back to that channel.
            moveArrowToChannel(getCurrentChannel());
        }
    };


    /**
     * Arguments survive the system recreating the fragment, so the channel goes in a Bundle
     * instead of a constructor parameter.
     */
    public static ChannelSelectionFragment newInstance(String channel) {
        ChannelSelectionFragment fragment = new ChannelSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_CHANNEL, channel);
        fragment.setArguments(args);
        return fragment;
    }
    public ChannelSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so an argument here replaces the DataManager channel that
        // onAttach may have filled in.
        if (getArguments() != null) {
            setCurrentChannel(getArguments().getString(ARG_CURRENT_CHANNEL));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_channel_selection, container, false);
        initControls(fragmentView);
        // Only marks the selected button. The arrow is not moved here; it is first placed by a
        // click or by the started event.
        SetChannelSelected(currentChannel);
        return fragmentView;
    }

    /**
     * Centres the arrow horizontally under the button for the channel. An id matching none of the
     * four leaves the arrow where it is. Button positions come from getX and getWidth, so the
     * result is only useful after layout.
     */
    private void moveArrowToChannel(String channel){
        if(channel.compareTo(DataManager.NTV_TV_ID)==0){
            Point center = findViewCenter(ntvButton);
            translateViewCenterX(arrowImageView,center.x);
        }
        else if(channel.compareTo(DataManager.STAR_TV_ID)==0){
            Point center = findViewCenter(starButton);
            translateViewCenterX(arrowImageView,center.x);
        }
        else if(channel.compareTo(DataManager.KRAL_TV_ID)==0){
            Point center = findViewCenter(kralButton);
            translateViewCenterX(arrowImageView,center.x);
        }
        else if(channel.compareTo(DataManager.KRALWORLD_TV_ID)==0){
            Point center = findViewCenter(kralWorldButton);
            translateViewCenterX(arrowImageView,center.x);
        }
    }

    /**
     * Uses the same clear-then-select scheme as the click listener, but makes no callback and does
     * not move the arrow.
     */
    private void SetChannelSelected(String channel) {
        starButton.setSelected(false);
        ntvButton.setSelected(false);
        kralWorldButton.setSelected(false);
        kralButton.setSelected(false);
        if(channel.compareTo(DataManager.NTV_TV_ID)==0){
           ntvButton.setSelected(true);
        }
        else if(channel.compareTo(DataManager.STAR_TV_ID)==0){
            starButton.setSelected(true);
        }
        else if(channel.compareTo(DataManager.KRAL_TV_ID)==0){
            kralButton.setSelected(true);
        }
        else if(channel.compareTo(DataManager.KRALWORLD_TV_ID)==0){
            kralWorldButton.setSelected(true);
        }
    }

    /**
     * Sets translationX to x minus half the arrow's width and resets translationY to 0. For
     * example, x 90 and a 30-wide arrow give translationX 75.
     */
    private void translateViewCenterX(View viewToMove, int x) {
        Point origin = new Point();
        origin.set(x-viewToMove.getWidth()/2,0);
        translateViewToPoint(viewToMove,origin);
    }

    private void translateViewToPoint(View viewToMove, Point origin) {
        viewToMove.setTranslationX(origin.x);
        viewToMove.setTranslationY(origin.y);
    }

    /**
     * The halves are taken by integer division before widening to float, so odd sizes round down.
     * For example, getX 40 and width 101 give 40 + 50 = 90. getX and getY include any translation
     * and are relative to the parent.
     */
    private Point findViewCenter(View view) {
        Point p = new Point();
        float width = view.getWidth()/2;
        float height = view.getHeight()/2;
        int x = (int) (view.getX()+width);
        int y = (int) (view.getY()+height);
        p.set(x,y);
        return p;
    }


    /**
     * Must run before SetChannelSelected or any click handling, since both use these fields.
     */
    private void initControls(View fragmentView) {
        thisView = fragmentView;
        ntvButton = (ImageButton) fragmentView.findViewById(R.id.ntvButton);
        starButton = (ImageButton) fragmentView.findViewById(R.id.starButton);
        kralButton = (ImageButton) fragmentView.findViewById(R.id.kralButton);
        kralWorldButton = (ImageButton) fragmentView.findViewById(R.id.kralWorldButton);
        arrowImageView = (ImageView) fragmentView.findViewById(R.id.arrowImageView);

        ntvButton.setOnClickListener(buttonClickListener);
        starButton.setOnClickListener(buttonClickListener);
        kralButton.setOnClickListener(buttonClickListener);
        kralWorldButton.setOnClickListener(buttonClickListener);

    }

    /**
     * Sends nothing while detached, because mListener is null outside the span from onAttach to
     * onDetach.
     */
    public void onButtonPressed(String channel) {
        if (mListener != null) {
            mListener.onFragmentInteraction(CHANNEL_ACTION_CHANGE, channel);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
            // fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
            if(currentChannel==null){
                currentChannel = DataManager.sharedInstance().getCurrentChannel();
            }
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

    public String getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(String currentChannel) {
        this.currentChannel = currentChannel;
    }

    /**
     * Any action other than CHANNEL_ACTION_STARTED is ignored. For that action, the result is cast
     * to a String channel id.
     */
    @Override
    public void onFragmentInteraction(String action,Object result) {
        if(action.compareTo(ChannelSelectionFragment.CHANNEL_ACTION_STARTED)==0){
            currentChannel = (String)result;
            moveArrowToChannel(currentChannel);
            SetChannelSelected(currentChannel);
        }
    }
}
