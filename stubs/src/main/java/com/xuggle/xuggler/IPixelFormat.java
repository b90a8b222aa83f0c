// Stands in for Xuggler's IPixelFormat: pictures are packed 8-bit BGR.
package com.xuggle.xuggler;

public class IPixelFormat {
    /**
     * Only BGR24; Xuggler's enum has many.
     */
    public enum Type { BGR24 }
}
