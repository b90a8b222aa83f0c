// Stands in for Xuggler's IVideoPictureEvent: a decoded picture passed to a listener.
package com.xuggle.mediatool.event;

import com.xuggle.xuggler.IVideoPicture;

public interface IVideoPictureEvent {
    IVideoPicture getMediaData();

    /** The picture's timestamp in microseconds when the event was made. */
    Long getTimeStamp();
}
