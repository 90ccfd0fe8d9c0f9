/*
 * startPublishAudio starts a single recording thread that reads the microphone in a loop and hands
 * each frame to the AudioCallback. stopPublishAudio only clears the recorder field, and the loop
 * ends once that field no longer holds its own thread. A failed start or a read error also clears
 * the field and reports AudioOPenFail. The frame array is reused for every read, so the callback
 * must use or copy the data before it returns.
 */
package com.lanberio.media.publisher;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Records the microphone (PCM, 16 kHz, mono, 16 bit) in 40 ms frames for the engine to send. */
public class AudioPublisher {
    public interface AudioCallback {
        void onGetPcmFrame(byte[] data, int length);

        void AudioOPenFail();
    }

    private static final int SAMPLE_RATE = 16000;
    private AudioCallback callback;
    private volatile Thread recorder;

    public void setAudioCallback(AudioCallback callback) {
        this.callback = callback;
    }

    public synchronized void startPublishAudio() {
        // A second start while a recorder is running does nothing.
        if (recorder != null) return;
        recorder = new Thread("AudioPublisher") {
            @Override
            public void run() {
                record(this);
            }
        };
        recorder.start();
    }

    public synchronized void stopPublishAudio() {
        recorder = null;
    }

    private void record(Thread self) {
        // SAMPLE_RATE / 25 samples is 40 ms: 16000 / 25 = 640 samples, times 2 bytes is 1280
        // bytes.
        byte[] frame = new byte[SAMPLE_RATE / 25 * 2];
        AudioRecord rec = null;
        try {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The record buffer holds at least two frames (2560 bytes), so one slow callback does
            // not overrun it at once.
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, frame.length * 2));
            rec.startRecording();
            if (rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) throw new IllegalStateException("not recording");
            // Checking identity rather than null lets a stop followed by a new start end the old
            // loop, since the field then holds the new thread.
            while (recorder == self) {
                int n = rec.read(frame, 0, frame.length);
                if (n < 0) throw new IllegalStateException("read " + n);
                if (n > 0 && callback != null) callback.onGetPcmFrame(frame, n);
            }
        } catch (RuntimeException e) {
            recorder = null;
            if (callback != null) callback.AudioOPenFail();
        } finally {
            if (rec != null) rec.release();
        }
    }
}
