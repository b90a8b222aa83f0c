/*
 * Callback given the finished MP3 path and the number of PCM bytes encoded into it.
 */
package com.ralrino.skype;

public interface EncoderActionHandler {
	void handle(String filePath, int consumedByte);
}
