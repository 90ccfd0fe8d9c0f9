/*
 * Wraps one streaming AudioTrack. startPlayer creates and plays it, addAudioData writes PCM into
 * it, and stopPlayer stops and releases it. All three are synchronized, so a write cannot overlap
 * a release, and data that comes before start or after stop is dropped.
 */
package com.lanberio.media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** Plays the class's voice as the engine sends it: PCM, 16 kHz, mono, 16 bit. */
public class AudioPlayer {
    public static final int SAMPLE_RATE = 16000;
    private AudioTrack track;

    public synchronized void startPlayer() {
        // The buffer is at least 3200 bytes, which is 100 ms of 16 kHz 16-bit mono audio (16000 ×
        // 2 × 0.1).
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200), AudioTrack.MODE_STREAM);
        track.play();
    }

    public synchronized void addAudioData(byte[] data) {
        if (track != null) track.write(data, 0, data.length);
    }

    public synchronized void stopPlayer() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }
}
