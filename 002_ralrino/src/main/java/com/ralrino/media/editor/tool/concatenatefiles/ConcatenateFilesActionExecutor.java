/*
 * Joins the action's files into one output. With two or more files, it writes an ffmpeg concat
 * list next to the output and stream-copies the inputs, optionally deletes the sources, and then
 * deletes the list. With one file, it moves or copies that file straight to the output path.
 * Either way, the method ends by checking that the output exists.
 */
package com.ralrino.media.editor.tool.concatenatefiles;

import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.MediaActionExecutor;
import com.ralrino.media.editor.tool.UserAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;

import javax.annotation.Resource;

@Resource(name = ConcatenateFilesAction.TYPE)
public class ConcatenateFilesActionExecutor extends MediaActionExecutor {

	public ConcatenateFilesActionExecutor(UserAction action, String outputFilePath, 
			Metadata requestedMetadata) {
		super(action, outputFilePath, requestedMetadata);
	}
	
	
	@Override
	public void execute() throws Exception {
		ConcatenateFilesAction concatenateAction=(ConcatenateFilesAction)action;
		
		// The else branch reads element 0, so an empty file list throws IndexOutOfBoundsException
		// there.
		if(concatenateAction.getFiles().size()>1){
			String inputTXTFilePath=generateTXTFile(concatenateAction,this.outputFilePath);
			// -safe 0 allows any path in the list. -c copy avoids re-encoding, which requires the
			// inputs to share codec parameters.
			String commandText=getFFMPEGPath()+" -y -f concat -safe 0 -i \""+inputTXTFilePath+"\" -c copy -loglevel quiet \""+this.outputFilePath+"\"";
			executeCommand(commandText);
			if(concatenateAction.isDeleteSourceFiles()){
				concatenateAction.getFiles().forEach(f->{
					deleteFile(f);
				});
			}
			deleteFile(inputTXTFilePath);
		}else{
			// An existing output is removed first because Files.copy without REPLACE_EXISTING
			// throws if the target exists. A one-second pause follows the deletion.
			if(isFileExist(this.outputFilePath)){
				deleteFile(this.outputFilePath);
				Thread.sleep(1000);
			}
			if(concatenateAction.isDeleteSourceFiles()){
				// When the sources may be deleted, the single file is moved rather than copied.
				renameFile(concatenateAction.getFiles().get(0),this.outputFilePath);
			}else{
				Files.copy(new File(concatenateAction.getFiles().get(0)).toPath(),new File(this.outputFilePath).toPath());
			}
		}
		checkIfFileExist(this.outputFilePath);
	}
	private String generateTXTFile(ConcatenateFilesAction action,String outputFilePath) throws FileNotFoundException, UnsupportedEncodingException{
		// The list path swaps the extension, so "out/clip.mp4" becomes "out/clip.txt". Only the
		// ".mp4" and ".mp3" substrings are replaced.
		String filePath=outputFilePath.replace(".mp4", ".txt");
		filePath=filePath.replace(".mp3", ".txt");
		PrintWriter writer = new PrintWriter(filePath, "UTF-8");
		action.getFiles().forEach(f->{
			// Writes one line per file, in list order, in the form file '<path>'. That order sets
			// the order of the joined output.
			writer.println("file '"+f+"'");
		});
		writer.close();
		return filePath;
	}
	
	/**
	 * Returns true only for an existing path that is not a directory.
	 */
	protected boolean isFileExist(String filePath){
		File f=new File(filePath);
		if(f.exists() && !f.isDirectory()) { 
		    return true;
		}else{
			return false;
		}
	}
}
