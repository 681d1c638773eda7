/*
 * Wraps one MediaPlayer, created on the first play and reused after that. play resets it, sets the
 * source and prepares it asynchronously, and the prepared listener starts playback, so a new play
 * cuts off the current clip. recycle releases the player, and a later play builds a new one.
 */
package com.tmall.wireless.wangxin.utils;

import android.media.MediaPlayer;
import android.taobao.util.TaoLog;

import com.tmall.wireless.wangxin.WXConstants;

import java.io.IOException;

/**
 * Plays a voice message from a file or a URL, one at a time.
 */
public class ChattingPlayer {
    MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Kept in a field so a player created later in play gets the same listener.
        onCompletionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void play(String path) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
        // reset returns the player to idle from any state, which setDataSource requires.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            // Returns at once; sound starts in onPrepared. Only an IOException is caught here.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            TaoLog.Loge(WXConstants.LOG, "ChattingPlayer can't play " + path + ": " + e);
        }
    }

    /**
     * Stops what plays or is still being prepared, without telling the completion listener.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public void pause() {
        // The isPlaying check keeps pause from being called on an idle or preparing player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void recycle() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
