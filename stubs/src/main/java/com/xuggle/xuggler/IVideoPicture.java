// Stands in for Xuggler's IVideoPicture: a decoded BGR24 picture, timestamp in microseconds.
package com.xuggle.xuggler;

public class IVideoPicture {
    private final IPixelFormat.Type pixelType;
    private final int width;
    private final int height;
    private final IBuffer data;
    private long timeStamp;

    private IVideoPicture(IPixelFormat.Type pixelType, int width, int height) {
        this.pixelType = pixelType;
        this.width = width;
        this.height = height;
        // Always 3 bytes per pixel; Xuggler sizes the buffer by the pixel format.
        this.data = new IBuffer(width * height * 3);
    }

    public static IVideoPicture make(IPixelFormat.Type pixelType, int width, int height) {
        return new IVideoPicture(pixelType, width, height);
    }

    public IPixelFormat.Type getPixelType() {
        return pixelType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Rows of width * 3 bytes, top to bottom. */
    public IBuffer getData() {
        return data;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
