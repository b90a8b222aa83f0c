// Stands in for Xuggler's IPacket: one undecoded packet read by IContainer.
package com.xuggle.xuggler;

public class IPacket {
    private int streamIndex;
    private long timeStamp;
    private IRational timeBase;
    private boolean keyPacket;

    public static IPacket make() {
        return new IPacket();
    }

    void set(int streamIndex, long timeStamp, int timeBaseDenominator, boolean keyPacket) {
        this.streamIndex = streamIndex;
        this.timeStamp = timeStamp;
        // Keeps only the denominator; Xuggler's IRational also carries the numerator.
        this.timeBase = new IRational(timeBaseDenominator);
        this.keyPacket = keyPacket;
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    /** In units of getTimeBase(). */
    public long getTimeStamp() {
        return timeStamp;
    }

    public IRational getTimeBase() {
        return timeBase;
    }

    public boolean isKeyPacket() {
        return keyPacket;
    }
}
