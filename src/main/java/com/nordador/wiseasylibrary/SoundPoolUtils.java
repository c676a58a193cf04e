/*
 * initSound must run before soundPlay or close, because both use the pool it builds. After close
 * has released the pool, a new initSound is needed before the next play.
 */
package com.nordador.wiseasylibrary;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays one short sound, loaded once from a raw resource, through a SoundPool.
 */
public class SoundPoolUtils {
    private SoundPool soundPool;
    private int soundId;

    public void initSound(Context context, int resId) {
        // Only one stream can play at a time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                .build();
        // SoundPool loads in the background, so a play issued right after initSound can stay
        // silent until loading ends.
        soundId = soundPool.load(context, resId, 1);
    }

    public void soundPlay(Context context) {
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    public void close() {
        soundPool.release();
    }
}
