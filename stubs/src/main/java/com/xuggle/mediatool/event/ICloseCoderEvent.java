// Stands in for Xuggler's ICloseCoderEvent: the close coder event, which the stand-in reader does not send.
package com.xuggle.mediatool.event;

/**
 * Empty here; Xuggler's gives the coder.
 */
public interface ICloseCoderEvent {
}
