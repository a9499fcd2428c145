/*
 * Shows a start screen with four channel buttons, each showing the logo of the channel that
 * DataManager assigns to its slot (app, left, right, last), and opens the full-screen player for
 * the one tapped. onCreate inflates the layout, initControls wires the buttons and loads their
 * logos, and DataManager.initStreamUrls runs after that. A tap looks up the slot's channel id and
 * lifts the buttons off the top of the screen. Only when that animation ends does it store the
 * channel as current, start FullscreenActivity with it and finish this screen.
 */
package com.solrinix.tv.kral;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solrinix.tv.kral.models.DataManager;

public class SplashActivity extends Activity {

    /**
     * Filled by initControls. The click listener tells these buttons apart by reference.
     */
    ImageButton leftChannelButton,rightChannelButton,lastChannelButton,appChannelButton;

    /**
     * Each button opens the channel of its DataManager slot. initControls uses the same slots, so
     * each button opens the channel whose logo it shows.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stays null if the clicked view is none of the four buttons. The buttons then still
            // rise, but no screen is opened.
            String channelId=null;
            if(view==leftChannelButton){
                channelId = channelIdForEvent(DataManager.LEFT_CHANNEL);
            }
            else if(view==rightChannelButton){
                channelId = channelIdForEvent(DataManager.RIGHT_CHANNEL);
            }
            else if(view==lastChannelButton){
                channelId = channelIdForEvent(DataManager.LAST_CHANNEL);
            }
            else if(view==appChannelButton){
                channelId = channelIdForEvent(DataManager.APP_CHANNEL);
            }
            // Navigation waits for the end of the lift animation, so the chosen id is carried into
            // the animation instead of being acted on here.
            animateButtons(channelId);
        }
    };

    /**
     * Builds one rise animation each for the app button, the layout holding the left and right
     * buttons, and the last button. Moving the layout lifts both of its child buttons together.
     */
    private void animateButtons(final String channelId) {
        LinearLayout subChannelsLayout = (LinearLayout) findViewById(R.id.subChannelsLayout);
        ValueAnimator appButtonAnim = buttonUpAnimation(appChannelButton);
        ValueAnimator leftRightButtonAnim = buttonUpAnimation(subChannelsLayout);
        ValueAnimator lastButtonAnim = buttonUpAnimation(lastChannelButton);

        AnimatorSet riseSet = new AnimatorSet();
        riseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(channelId!=null){
                    Intent watchIntent = new Intent(SplashActivity.this, FullscreenActivity.class);
                    DataManager.sharedInstance().setCurrentChannel(channelId);
                    watchIntent.putExtra("SelectedChannel", channelId);
                    // CLEAR_TOP closes any activities above an existing FullscreenActivity in the
                    // task instead of stacking a second copy on top of them.
                    watchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(watchIntent);
                    // The buttons stay lifted off the screen, so this screen is not kept behind the
                    // main screen.
                    finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Both calls anchor on appButtonAnim, so all three animations start together. The end
        // listener fires once, after all of them have finished.
        riseSet.play(appButtonAnim).with(leftRightButtonAnim);
        riseSet.play(appButtonAnim).with(lastButtonAnim);

        // The set's duration overrides each child's, so every button takes 1000 ms to rise.
        riseSet.setDuration(1000);
        riseSet.start();

    }

    /**
     * Animates the view's y from its current position to minus its own height, which puts its
     * bottom edge at the top of its parent. For example, a button at y 400 that is 120 tall moves
     * from 400 to -120. The start value is read when this is called, so it is the current
     * position.
     */
    private ValueAnimator buttonUpAnimation(View view) {
        float currentY = view.getY();
        float nextY = 0-view.getHeight();
        return ObjectAnimator.ofFloat(view,"y",currentY,nextY);
    }

    private String channelIdForEvent(int channelAction) {
        return DataManager.sharedInstance().getChannelIdActionEvent(channelAction);
    }

    /**
     * Picks a logo by exact string match of the id against the four known channel ids, big or
     * small as isMaxSize says. Any other id yields null, which clears the button's image when set.
     * The id must not be null, since compareTo is called on it.
     */
    private Drawable getDrawableForChannel(String channelId, boolean isMaxSize){
        Drawable channelDrawable = null;
        if(channelId.compareTo(DataManager.KRAL_TV_ID)==0){
            if(isMaxSize){
                channelDrawable = this.getResources().getDrawable(R.drawable.kral_big_logo);
            }
            else {
                channelDrawable = this.getResources().getDrawable(R.drawable.kral_small_logo);
            }
        }
        else if(channelId.compareTo(DataManager.KRALWORLD_TV_ID)==0) {
            if(isMaxSize){
                channelDrawable = this.getResources().getDrawable(R.drawable.kralworld_big_logo);
            }
            else {
                channelDrawable = this.getResources().getDrawable(R.drawable.kralworld_small_logo);
            }
        }
        else if(channelId.compareTo(DataManager.NTV_TV_ID)==0) {
            if(isMaxSize){
                channelDrawable = this.getResources().getDrawable(R.drawable.ntv_big_logo);
            }
            else {
                channelDrawable = this.getResources().getDrawable(R.drawable.ntv_small_logo);
            }
        }
        else if(channelId.compareTo(DataManager.STAR_TV_ID)==0) {
            if(isMaxSize){
                channelDrawable = this.getResources().getDrawable(R.drawable.star_big_logo);
            }
            else {
                channelDrawable = this.getResources().getDrawable(R.drawable.star_small_logo);
            }
        }
        return channelDrawable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);
        // initControls needs the inflated layout to find its buttons, so it runs after
        // setContentView.
        initControls();
        DataManager.sharedInstance().initStreamUrls(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, so coming back to this screen reports another view.
        AnalyticsManager.sendScreenView(this,"Giris Ekrani");
    }


    private void initControls() {
        leftChannelButton = (ImageButton) findViewById(R.id.leftChannelButton);
        rightChannelButton = (ImageButton) findViewById(R.id.rightChannelButton);
        lastChannelButton = (ImageButton) findViewById(R.id.lastChannelButton);
        appChannelButton = (ImageButton) findViewById(R.id.appChannelButton);
        appChannelButton.setOnClickListener(buttonClickListener);
        rightChannelButton.setOnClickListener(buttonClickListener);
        leftChannelButton.setOnClickListener(buttonClickListener);
        lastChannelButton.setOnClickListener(buttonClickListener);

        // Only the app slot gets the big logo. The other three buttons get small ones.
        String channelId = channelIdForEvent(DataManager.APP_CHANNEL);
        Drawable appChannelDrawable = getDrawableForChannel(channelId,true);
        appChannelButton.setImageDrawable(appChannelDrawable);

        String channelLeft = channelIdForEvent(DataManager.LEFT_CHANNEL);
        Drawable leftChannelDrawable = getDrawableForChannel(channelLeft,false);
        leftChannelButton.setImageDrawable(leftChannelDrawable);

        String channelRight = channelIdForEvent(DataManager.RIGHT_CHANNEL);
        Drawable rightChannelDrawable = getDrawableForChannel(channelRight,false);
        rightChannelButton.setImageDrawable(rightChannelDrawable);

        String channelLast = channelIdForEvent(DataManager.LAST_CHANNEL);
        Drawable lastChannelDrawable = getDrawableForChannel(channelLast,false);
        lastChannelButton.setImageDrawable(lastChannelDrawable);


    }

}
