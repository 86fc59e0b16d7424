/*
 * Plays a raw sound resource with a new MediaPlayer on each call, so sounds can overlap. The
 * singleton itself keeps no state.
 */
package com.lannomex.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays the app's short sounds (raw resources).
 */
public class SoundManager {
    private static SoundManager manager;

    public static synchronized SoundManager getInstance(Context context) {
        if (manager == null) {
            manager = new SoundManager();
        }
        return manager;
    }

    public void play(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        // create returns null when the resource cannot be prepared; the sound is then skipped and
        // logged.
        if (player == null) {
            Log.e("SoundManager", "cannot play sound " + resId);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releases the player once the sound ends, so each call frees the player it made.
                mp.release();
            }
        });
        player.start();
    }
}
