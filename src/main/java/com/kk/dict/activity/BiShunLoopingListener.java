/*
 * Prepared-listener that switches the media player to looping once it is ready, so playback
 * repeats instead of stopping.
 */
package com.kk.dict.activity;

import android.media.MediaPlayer;

class BiShunLoopingListener implements MediaPlayer.OnPreparedListener {
    final BiShunActivity activity;

    BiShunLoopingListener(BiShunActivity bishunActivity) {
        activity = bishunActivity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
    }
}
