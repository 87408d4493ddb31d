/*
 * Plays pronunciation sounds one key after another through a single MediaPlayer. Each sound comes
 * either from the local voice database, written to a cache file, or from an online URL built from
 * the key. The queue, the current player and the online flag are static and shared. Public entry
 * points and playNext are synchronized on the class, and the completion and error callbacks call
 * playNext to advance. play replaces whatever is queued or playing, enqueue appends and starts
 * only when idle, and the online variants do not start without a network.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.voice.VoiceDatabase;
import com.kk.dict.voice.VoiceQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class PlaybackQueue {

    /* 在线发音：地址为 ONLINE_VOICE_URL + 键 + ".mp3" */
    private static final String ONLINE_VOICE_URL = "http://dict.example/voice/";

    private static final LinkedList<String> queue = new LinkedList<String>();
    private static MediaPlayer player;
    /**
     * Chooses the source for every key in the queue. It is set by each play call and by enqueue
     * when idle, so keys enqueued during online playback are also fetched online.
     */
    private static boolean online;

    /**
     * 加到队尾；没有在播放时立即开始
     */
    public static synchronized void enqueue(String key) {
        queue.add(key);
        // A null player means nothing is playing, because playNext leaves it null once the queue
        // runs dry.
        if (player == null) {
            online = false;
            playNext();
        }
    }

    /**
     * 停掉正在播放的，播放 key
     */
    public static synchronized void play(String key) {
        stop();
        online = false;
        queue.add(key);
        playNext();
    }

    /**
     * 停掉正在播放的，依次播放 keys
     */
    public static synchronized void play(ArrayList<String> keys) {
        stop();
        online = false;
        queue.addAll(keys);
        playNext();
    }

    /**
     * 从网上播放 key（发音库未下载时）
     */
    public static synchronized void play(Context context, String key) {
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(key);
        play(context, keys);
    }

    /**
     * 从网上依次播放 keys（发音库未下载时）
     */
    public static synchronized void play(Context context, ArrayList<String> keys) {
        // Without a network a toast is shown, and the current queue and playback are left
        // untouched.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        stop();
        online = true;
        queue.addAll(keys);
        playNext();
    }

    private static void stop() {
        queue.clear();
        release();
    }

    private static void release() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // 还没开始播放
            }
            player.release();
            player = null;
        }
    }

    private static synchronized void playNext() {
        // Releasing first frees the player that just finished or failed before the next one is
        // created.
        release();
        while (!queue.isEmpty()) {
            String key = queue.poll();
            // A key that fails to start is dropped and the next is tried, so one missing sound
            // does not stall the rest.
            if (start(key)) {
                return;
            }
        }
    }

    /* 开始播放一个键，失败（没有这个发音等）返回 false */
    private static boolean start(String key) {
        // A null source comes only from writeVoiceFile, when the database has no data for the key
        // or the file cannot be written.
        String source = online ? ONLINE_VOICE_URL + key + ".mp3" : writeVoiceFile(key);
        if (source == null) {
            LogUtils.logWarning("no voice: " + key);
            return false;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(source);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playNext();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.logWarning("voice error: " + what);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and the queue advances once.
                    playNext();
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback begins only after asynchronous preparation finishes, which keeps
                    // the caller's thread free.
                    mp.start();
                }
            });
            // Assigned before prepareAsync so that a later playNext or stop can release this
            // player while it is still preparing.
            player = mediaPlayer;
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            LogUtils.logWarning(key + ": " + e);
            // The half-configured player is released and cleared so playNext can move on to the
            // next key.
            mediaPlayer.release();
            player = null;
            return false;
        }
    }

    /* 把发音库中 key 的声音写到临时文件，返回其路径；没有时返回 null */
    private static String writeVoiceFile(String key) {
        VoiceQuery.VoiceEntry entry = VoiceDatabase.getInstance().queryEntry(key,
                VoiceQuery.FLAG_PINYIN | VoiceQuery.FLAG_DATA);
        if (entry == null || entry.data == null || entry.data.length == 0) {
            return null;
        }
        // Each key is written to its own file in the cache directory, overwriting any earlier
        // copy. If the directory cannot be created, opening the file fails and null is returned.
        File dir = new File(StorageUtils.getRootPath() + "cache/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "voice_" + key + ".mp3");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(entry.data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.logError(e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
