// Stands in for Xuggler's IMediaListener: takes the events of a reader or tool; each one is ignored unless overridden.
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IAddStreamEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.ICloseCoderEvent;
import com.xuggle.mediatool.event.ICloseEvent;
import com.xuggle.mediatool.event.IOpenCoderEvent;
import com.xuggle.mediatool.event.IOpenEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;

/**
 * Every method has an empty default here, whereas Xuggler's IMediaListener methods are abstract
 * and MediaListenerAdapter leaves them empty.
 */
public interface IMediaListener {
    default void onVideoPicture(IVideoPictureEvent event) {
    }

    default void onAudioSamples(IAudioSamplesEvent event) {
    }

    default void onAddStream(IAddStreamEvent event) {
    }

    default void onOpen(IOpenEvent event) {
    }

    default void onClose(ICloseEvent event) {
    }

    default void onOpenCoder(IOpenCoderEvent event) {
    }

    default void onCloseCoder(ICloseCoderEvent event) {
    }
}
