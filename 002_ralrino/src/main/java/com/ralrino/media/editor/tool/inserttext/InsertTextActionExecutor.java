/*
 * Renders an insert-text action into a standalone clip, lasting the action's duration rather than
 * its zero-width time range. ffmpeg overlays the action's image on a black background and pairs it
 * with a silent stereo track, encoding mpeg4 at 25 fps.
 */
package com.ralrino.media.editor.tool.inserttext;

import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.TextActionExecutor;
import com.ralrino.media.editor.tool.UserAction;

import javax.annotation.Resource;

@Resource(name = "insertText")
public class InsertTextActionExecutor extends TextActionExecutor {
	public InsertTextActionExecutor(UserAction action, String outputFilePath, Metadata requestedMetadata) {
		super(action, outputFilePath, requestedMetadata);
	}
	
	public void execute( ) throws Exception {
		InsertTextAction action = (InsertTextAction)this.action;
		// Inputs are indexed in order: 0 is the black colour source, 1 is the text image and 2 is
		// the null audio. The overlay filter and both -map arguments rely on that order, so
		// reordering the inputs breaks the mapping.
		String cmd = getFFMPEGPath() + " " + 
					 " -y " + 
					 " -f lavfi -i color=black:s=" + getSizeString("x") + 
					 " -i \"" + action.getImagePath() + "\"" +
					 " -f lavfi " + 
					 " -i anullsrc=channel_layout=stereo:sample_rate=" + requestedMetadata.getAudioFormat().getSampleRate( ) + " " + 
					 " -s " + getSizeString("*") + " -vcodec mpeg4 -pix_fmt yuv420p -r 25 " + 
					 " -filter_complex \"[0:v][1:v] overlay=" + getOverlayPosition( ) + "[overlay]\" " +
					 " -t " + convertMicrosecondsToTime(action.getDuration( )) + 
					 " -map [overlay]:v " + 
					 " -map 2:a " +
					 " -avoid_negative_ts 1 " + 
					 " -loglevel quiet " + 
					 "\"" + outputFilePath + "\"";
		executeCommand(cmd);		
		checkIfFileExist(outputFilePath);
	}
}
