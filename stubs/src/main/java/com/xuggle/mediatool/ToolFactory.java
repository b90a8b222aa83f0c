// Stands in for Xuggler's ToolFactory: makes readers and writers of media files.
package com.xuggle.mediatool;

public class ToolFactory {
    public static IMediaReader makeReader(String url) {
        return new IMediaReader(url);
    }

    public static IMediaWriter makeWriter(String url) {
        return new IMediaWriter(url);
    }
}
