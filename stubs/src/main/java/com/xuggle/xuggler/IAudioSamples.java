// Stands in for Xuggler's IAudioSamples: decoded signed 16-bit little-endian interleaved samples, timestamp in microseconds.
package com.xuggle.xuggler;

public class IAudioSamples {
    private final int size;
    private final IBuffer data;
    private long timeStamp;

    private IAudioSamples(int size) {
        this.size = size;
        this.data = new IBuffer(size);
    }

    public static IAudioSamples make(long numSamples, long numChannels) {
        return new IAudioSamples((int) (numSamples * numChannels * 2));
    }

    public IBuffer getData() {
        return data;
    }

    /** In bytes. */
    public int getSize() {
        return size;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
