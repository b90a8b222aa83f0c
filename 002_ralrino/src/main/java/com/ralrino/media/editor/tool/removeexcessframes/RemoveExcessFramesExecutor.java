/*
 * Rewrites a media file in place. Video is taken from one opening of the input and audio from a
 * second opening that starts slightly later, and the result then replaces the original file.
 */
package com.ralrino.media.editor.tool.removeexcessframes;

import com.ralrino.media.editor.tool.MediaActionExecutor;
import com.ralrino.media.editor.tool.UserAction;
import com.ralrino.service.FileService;

public class RemoveExcessFramesExecutor extends MediaActionExecutor {
	private FileService fileService;

	public RemoveExcessFramesExecutor(UserAction action, FileService fileService) {
		super(action, null, null);
		this.fileService = fileService;
	}
	
	public void execute( ) throws Exception {
		RemoveExcessFramesAction action = (RemoveExcessFramesAction)this.action;
		String tmpFileName = fileService.getTemporaryFilePath("mp4");
		// -ss applies only to the first -i, so input 0, the audio source, starts 0.082 s in while
		// input 1, the video source, starts at zero; both streams are copied.
		String cmd = getFFMPEGPath() +
					 " -y" +
					 " -ss 0.082" +
					 " -i \"" + action.getInputFilePath() + "\"" +
					 " -i \"" + action.getInputFilePath() + "\"" + 
					 " -map 1:v" +
					 " -map 0:a" +
					 " -vcodec copy" +
					 " -acodec copy" +
					 " -avoid_negative_ts 1 " + 
					 " \"" + tmpFileName + "\"";
		executeCommand(cmd);
		checkIfFileExist(tmpFileName);
		// The original is deleted only after the temporary file is confirmed to exist, and the
		// temporary file then takes over the original path.
		deleteFile(action.getInputFilePath());
		renameFile(tmpFileName, action.getInputFilePath());
	}
}
