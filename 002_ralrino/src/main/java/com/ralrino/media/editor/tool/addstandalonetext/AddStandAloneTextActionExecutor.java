/*
 * Builds a segment in which the text image sits on a black canvas while the audio comes from the
 * input file over the action's time range. The input's own video is never mapped. The overlay
 * image is deleted after ffmpeg runs, before the output is checked.
 */
package com.ralrino.media.editor.tool.addstandalonetext;

import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.TextActionExecutor;
import com.ralrino.media.editor.tool.UserAction;

import javax.annotation.Resource;

@Resource(name = AddStandAloneTextAction.TYPE)
public class AddStandAloneTextActionExecutor extends TextActionExecutor {

	public AddStandAloneTextActionExecutor(UserAction action, String outputFilePath, 
			Metadata requestedMetadata) {
		super(action, outputFilePath, requestedMetadata);
		
	}
	
	@Override
	public void execute() throws Exception {
		AddStandAloneTextAction overlayTextAction=(AddStandAloneTextAction)action;
		String commandText=getFFMPEGPath()
				+" -y "
				+" -f lavfi -i color=black:s="+getSizeString("x")+" "
				+" -loop 1 "
				+" -i \""+overlayTextAction.getImagePath()+"\""
				+" -ss "+convertMicrosecondsToTime(overlayTextAction.getStartTime())+" "
				+" -i \""+overlayTextAction.getInputFilePath()+"\" "
				+" -t "+convertMicrosecondsToTime(overlayTextAction.getEndTime()-overlayTextAction.getStartTime())+" "
				+" -filter_complex \"[0:v][1:v] "
				+" overlay="+getOverlayPosition()+"[images]\" "
				+" -map \"[images]:v\" "
				+" -map 2:a "
				+" -acodec copy "
				+" -vcodec mpeg4 "
				+" -pix_fmt yuv420p "
				+" -avoid_negative_ts 1 "
				+" -loglevel quiet "
				+" -shortest "+"\""+outputFilePath+"\"";
		
		executeCommand(commandText);
		deleteFile(overlayTextAction.getImagePath());
		checkIfFileExist(this.outputFilePath);
		
	}
}
