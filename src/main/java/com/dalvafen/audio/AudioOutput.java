/*
 * Keeps stream settings and builds a streaming AudioTrack on STREAM_MUSIC from them. The
 * constructor creates no track, so track stays null until recreateTrack runs.
 */
package com.dalvafen.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioOutput {

    AudioTrack track;
    int sampleRate;
    int channelConfig;
    int audioFormat;

    public AudioOutput(int rate, int channels, int format) {
        this.sampleRate = rate;
        this.channelConfig = channels;
        this.audioFormat = format;
    }

    public void recreateTrack() {
        // Releases any previous track first so that repeated calls free it.
        if (track != null) {
            track.release();
        }

        // The buffer is twice the platform minimum for these settings.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                audioFormat, minBufferSize * 2, AudioTrack.MODE_STREAM);
    }
}
