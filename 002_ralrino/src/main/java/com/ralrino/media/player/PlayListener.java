/*
 * Callbacks from a player, called with the file's own timestamps and the editor that produced each
 * picture or sample block.
 */
package com.ralrino.media.player;

import com.ralrino.media.editor.MediaEditor;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.IVideoPicture;

/**
 * Told of each picture and audio sample that a player plays, with its timestamp in the file,
 * and of the end of the file.
 */
public interface PlayListener {
	void onVideo(IVideoPicture video, long timestamp, MediaEditor player);

	void onAudio(IAudioSamples audio, long timestamp, MediaEditor player);

	/**
	 * Called once playback reaches the end of the file.
	 */
	void onEnd( );
}
