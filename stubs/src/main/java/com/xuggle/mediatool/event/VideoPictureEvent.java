// Stands in for Xuggler's VideoPictureEvent.
package com.xuggle.mediatool.event;

import com.xuggle.xuggler.IVideoPicture;

public class VideoPictureEvent implements IVideoPictureEvent {
    private final IVideoPicture picture;
    private final Long timeStamp;

    /**
     * Drops source and streamIndex; Xuggler's event keeps both.
     */
    public VideoPictureEvent(Object source, IVideoPicture picture, int streamIndex) {
        this.picture = picture;
        this.timeStamp = picture.getTimeStamp();
    }

    @Override
    public IVideoPicture getMediaData() {
        return picture;
    }

    @Override
    public Long getTimeStamp() {
        return timeStamp;
    }
}
