// Stands in for Xuggler's IAudioSamplesEvent: decoded audio samples passed to a listener.
package com.xuggle.mediatool.event;

import com.xuggle.xuggler.IAudioSamples;

public interface IAudioSamplesEvent {
    IAudioSamples getAudioSamples();

    /** The samples' timestamp in microseconds when the event was made. */
    Long getTimeStamp();
}
