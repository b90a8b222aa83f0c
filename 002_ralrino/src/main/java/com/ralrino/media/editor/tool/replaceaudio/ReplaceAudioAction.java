/*
 * Replaces the sound of a time range with a separate audio file, typed REPLACE_AUDIO. As a
 * ModifyAudioAction it is marked as changing only the audio of its part, and a copy gets the same
 * path, times and audio file path.
 */
package com.ralrino.media.editor.tool.replaceaudio;

import com.ralrino.media.editor.tool.ModifyAudioAction;
import com.ralrino.media.editor.tool.UserAction;

public class ReplaceAudioAction extends UserAction implements ModifyAudioAction {
	public static final String TYPE = "REPLACE_AUDIO";
	private String audioFilePath;

	public ReplaceAudioAction(String inputFilePath, Long startTime, Long endTime, String audioFilePath) {
		setInputFilePath(inputFilePath);
		this.timeRange.setStartTime(startTime);
		this.timeRange.setEndTime(endTime);
		this.audioFilePath = audioFilePath;
	}

	public String getAudioFilePath() {
		return audioFilePath;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public UserAction cloneOperation() {
		// Both copies refer to the same audio file path.
		return new ReplaceAudioAction(getInputFilePath(), getStartTime(), getEndTime(), audioFilePath);
	}
}
