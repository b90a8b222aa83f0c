// Stands in for Xuggler's AudioSamplesEvent.
package com.xuggle.mediatool.event;

import com.xuggle.xuggler.IAudioSamples;

public class AudioSamplesEvent implements IAudioSamplesEvent {
    private final IAudioSamples samples;
    private final Long timeStamp;

    /**
     * Drops source and streamIndex; Xuggler's event keeps both.
     */
    public AudioSamplesEvent(Object source, IAudioSamples samples, int streamIndex) {
        this.samples = samples;
        this.timeStamp = samples.getTimeStamp();
    }

    @Override
    public IAudioSamples getAudioSamples() {
        return samples;
    }

    @Override
    public Long getTimeStamp() {
        return timeStamp;
    }
}
