/*
 * Subclasses supply only the handling of decoded audio samples, and are then registered as
 * listeners on a reader or adapter.
 */
package com.ralrino.media.editor.listener;

import com.xuggle.mediatool.IMediaListener;
import com.xuggle.mediatool.event.IAudioSamplesEvent;

/**
 * A media listener that takes audio samples only.
 */
public abstract class AudioListenerTemplate implements IMediaListener {

    @Override
    public abstract void onAudioSamples(IAudioSamplesEvent event);
}
