/*
 * Stand-in for Vitamio's VideoView: Android's own VideoView, with Vitamio's listeners handed on to
 * its events. Buffering comes from its info events: buffering start reports 0 %, end 100 %.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(null);
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(null, what, extra);
            }
        });
    }

    public void setOnBufferingUpdateListener(final MediaPlayer.OnBufferingUpdateListener listener) {
        // This takes the view's one info listener, so a later setOnInfoListener call replaces the
        // buffering reports. Vitamio keeps buffering and info listeners apart.
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBufferingUpdate(null, 0);
                    return true;
                }
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferingUpdate(null, 100);
                    return true;
                }
                return false;
            }
        });
    }
}
