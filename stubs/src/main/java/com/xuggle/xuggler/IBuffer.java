// Stands in for Xuggler's IBuffer: the bytes of a picture or of audio samples.
package com.xuggle.xuggler;

import java.util.Arrays;

public class IBuffer {
    private final byte[] data;

    IBuffer(int size) {
        data = new byte[size];
    }

    public byte[] getByteArray(int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public void put(byte[] src, int srcPos, int destPos, int length) {
        System.arraycopy(src, srcPos, data, destPos, length);
    }
}
