/*
 * Stand-in for Vitamio's MediaPlayer: only its listener types. The stand-in VideoView plays through
 * Android's own player and hands these listeners no Vitamio player object (null).
 */
package io.vov.vitamio;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
