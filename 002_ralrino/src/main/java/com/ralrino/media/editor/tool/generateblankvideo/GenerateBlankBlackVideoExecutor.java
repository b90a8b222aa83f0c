/*
 * Writes a short black video with a silent stereo track by feeding ffmpeg two generated lavfi
 * inputs: a black colour source sized from the requested metadata, and a null audio source at its
 * sample rate.
 */
package com.ralrino.media.editor.tool.generateblankvideo;

import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.MediaActionExecutor;

public class GenerateBlankBlackVideoExecutor extends MediaActionExecutor {
	public GenerateBlankBlackVideoExecutor(String outputFilePath, Metadata requestedMetadata) {
		super(null, outputFilePath, requestedMetadata);
	}
	
	public void execute( ) throws Exception {
		// No action is passed to the base class, so requestedMetadata must be non-null; -shortest
		// ends the output with the shorter stream.
		String cmd = getFFMPEGPath() + " -y " +
				" -f lavfi -i color=black:s=" + getSizeString("x") + " " + 
				" -f lavfi " + 
				" -i anullsrc=channel_layout=stereo:sample_rate=" + requestedMetadata.getAudioFormat().getSampleRate( ) + " " + 
				" -t " + convertMicrosecondsToTime(50000L) + " " + 
				getAudioStreamFFMpegOptions() + 
				getVideoStreamFFMpegOptions() +
				" -loglevel quiet " +
				" -avoid_negative_ts 1 " + 
				" -loglevel quiet "  +
				" -shortest \"" + outputFilePath + "\"";
		executeCommand(cmd);
		checkIfFileExist(outputFilePath);
	}
}
