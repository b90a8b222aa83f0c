/*
 * No-argument callback, used as a StreamProcessor's save-data handler.
 */
package com.ralrino.skype;

public interface RecorderActionHandler {
	void handle();
}
