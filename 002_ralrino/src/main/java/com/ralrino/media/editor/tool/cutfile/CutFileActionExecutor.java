/*
 * Cuts the span between the action's start and end times out of its input file with one ffmpeg
 * command, copying both streams without re-encoding. It then checks that the output file exists.
 */
package com.ralrino.media.editor.tool.cutfile;

import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.MediaActionExecutor;
import com.ralrino.media.editor.tool.UserAction;

import java.io.File;

import javax.annotation.Resource;

@Resource(name = CutFileAction.TYPE)
public class CutFileActionExecutor extends MediaActionExecutor {

	public CutFileActionExecutor(UserAction action, String outputFilePath, Metadata requestedMetadata) {
		super(action, outputFilePath, requestedMetadata);
	}
	
	public void execute( ) throws Exception {
		CutFileAction cutFileAction = (CutFileAction)this.action;
		File editedFile = new File(action.getInputFilePath());
		String ffmpegPath = getFFMPEGPath( );
		// -ss before -i makes ffmpeg seek the input, and -t is the span length, end minus start;
		// for example, start 2,000,000 and end 5,000,000 pass 3,000,000 to the converter.
		String commandText = ffmpegPath + " " + 
							 " -y " + 
							 " -ss " + convertMicrosecondsToTime(cutFileAction.getStartTime()) + " " +
							 " -i " + "\"" + editedFile.getCanonicalPath() + "\" " +
							 " -ss 0 " +
							 " -t " + convertMicrosecondsToTime(cutFileAction.getEndTime() - cutFileAction.getStartTime()) + " " +
							 " -acodec copy -vcodec copy " +
							 " -avoid_negative_ts 1 " +
							 " -loglevel quiet " +
							 " -shortest " + 
							 "\"" + outputFilePath + "\"";
		executeCommand(commandText);
		checkIfFileExist(outputFilePath);
	}
}
