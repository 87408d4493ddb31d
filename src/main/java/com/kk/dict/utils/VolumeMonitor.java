/*
 * Reports changes of the media (music stream) volume to a listener. A content observer watches the
 * whole system settings tree, and its callbacks run on the main thread. Settings change for many
 * reasons, so each callback rereads the music volume and calls the listener only when that volume
 * differs from the last one seen. Call stopMonitoring when done, so that the observer registered
 * on the activity's content resolver is removed.
 */
package com.kk.dict.utils;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class VolumeMonitor {

    public interface VolumeListener {
        void onVolumeChanged(int value);
    }

    private final Activity activity;
    private final AudioManager audioManager;
    private VolumeObserver observer;

    public VolumeMonitor(Activity activity) {
        this.activity = activity;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getVolume(int streamType) {
        return audioManager.getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        return audioManager.getStreamMaxVolume(streamType);
    }

    /**
     * 开始监听；媒体音量变化时回调 listener（参数为新的媒体音量）
     */
    public void startMonitoring(VolumeListener listener) {
        // Unregisters any earlier observer first, so calling start twice leaves only one observer
        // registered, and only the newest listener is called.
        stopMonitoring();
        observer = new VolumeObserver(listener);
        activity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    }

    public void stopMonitoring() {
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    private class VolumeObserver extends ContentObserver {
        private final VolumeListener listener;
        private int lastVolume;

        VolumeObserver(VolumeListener listener) {
            super(new Handler(Looper.getMainLooper()));
            this.listener = listener;
            // The baseline is read at start, so the first settings change that leaves the volume
            // as it was produces no callback.
            this.lastVolume = getVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int volume = getVolume(AudioManager.STREAM_MUSIC);
            if (volume != lastVolume) {
                lastVolume = volume;
                if (listener != null) {
                    listener.onVolumeChanged(volume);
                }
            }
        }
    }
}
