/*
 * Overlays a text image on a section of the input's own video. First, cutFragment runs a
 * CutFileActionExecutor to write the start-to-end range into a temporary mp4 obtained from
 * FileService. Then ffmpeg overlays the image on that fragment and copies its audio. Finally, the
 * image and the temporary fragment are deleted and the output is checked.
 */
package com.ralrino.media.editor.tool.addtextoverlay;

import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.TextActionExecutor;
import com.ralrino.media.editor.tool.UserAction;
import com.ralrino.media.editor.tool.cutfile.CutFileAction;
import com.ralrino.media.editor.tool.cutfile.CutFileActionExecutor;
import com.ralrino.service.FileService;

import javax.annotation.Resource;

@Resource( name =  AddTextOverlayAction.TYPE)
public class AddTextOverlayActionExecutor extends TextActionExecutor {

	private FileService fileService;
	

	public AddTextOverlayActionExecutor(UserAction action, String outputFilePath, 
			Metadata requestedMetadata,FileService fileService) {
		super(action, outputFilePath, requestedMetadata);
		this.fileService=fileService;
	}
	
	@Override
	public void execute() throws Exception {
		AddTextOverlayAction addTextOverlayAction=(AddTextOverlayAction)action;
		// Cutting first means the overlay covers the whole fragment. That is why the command below
		// uses -ss 0 instead of a time range.
		String inputFilePath=cutFragment(action.getInputFilePath(),addTextOverlayAction.getStartTime(),addTextOverlayAction.getEndTime());
		
		String commandText=getFFMPEGPath()+" "
				+" -y "
				+" -i "+"\""+inputFilePath+"\" "
				+" -i \""+addTextOverlayAction.getImagePath()+"\""
				+" -ss 0 "
				+" -vcodec mpeg4 "
				+" -acodec copy "
				+getVideoStreamFFMpegOptions()
				+" -filter_complex \"[0:v][1:v] overlay="+getOverlayPosition()+"\" "
				+" -shortest "
				+" -avoid_negative_ts 1 "
				+" -loglevel quiet "
				+"\""+outputFilePath+"\"";
		executeCommand(commandText);
		deleteFile(addTextOverlayAction.getImagePath());
		// Removes the temporary fragment that cutFragment created.
		deleteFile(inputFilePath);
		checkIfFileExist(this.outputFilePath);
	}
	/**
	 * Runs the cut synchronously with this executor's requestedMetadata and returns a temporary
	 * mp4 path. The caller is responsible for deleting that file.
	 */
	protected String cutFragment(String inputFilePath,Long startTime,Long endTime) throws Exception{
		CutFileAction action=new CutFileAction(inputFilePath, startTime, endTime);
		String tmpFilePath=fileService.getTemporaryFilePath("mp4");
		CutFileActionExecutor executor=new CutFileActionExecutor(action, tmpFilePath, this.requestedMetadata);
		executor.execute();
		return tmpFilePath;
	}
}
