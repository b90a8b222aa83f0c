// Stands in for Xuggler's IOpenEvent: the open event, which the stand-in reader does not send.
package com.xuggle.mediatool.event;

/**
 * Empty here; Xuggler's gives its source.
 */
public interface IOpenEvent {
}
