// Stands in for Xuggler's IAddStreamEvent: the add stream event, which the stand-in reader does not send.
package com.xuggle.mediatool.event;

/**
 * Empty here; Xuggler's gives the stream index.
 */
public interface IAddStreamEvent {
}
