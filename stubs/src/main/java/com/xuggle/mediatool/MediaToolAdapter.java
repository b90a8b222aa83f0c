// Stands in for Xuggler's MediaToolAdapter: passes the pictures and samples it gets on to its own listeners.
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards only picture and sample events; Xuggler's adapter forwards every IMediaListener event.
 */
public class MediaToolAdapter implements IMediaListener {
    private final List<IMediaListener> listeners = new CopyOnWriteArrayList<>();

    public boolean addListener(IMediaListener listener) {
        return listeners.add(listener);
    }

    @Override
    public void onVideoPicture(IVideoPictureEvent event) {
        listeners.forEach(listener -> listener.onVideoPicture(event));
    }

    @Override
    public void onAudioSamples(IAudioSamplesEvent event) {
        listeners.forEach(listener -> listener.onAudioSamples(event));
    }
}
