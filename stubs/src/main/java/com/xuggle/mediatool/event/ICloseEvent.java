// Stands in for Xuggler's ICloseEvent: the close event, which the stand-in reader does not send.
package com.xuggle.mediatool.event;

/**
 * Empty here; Xuggler's gives its source.
 */
public interface ICloseEvent {
}
