/*
 * Replaces the audio of a time span of a video with another audio file. When the new audio is
 * shorter than the span, it is first looped into a temporary file by listing it several times for
 * the concatenate-files executor. ffmpeg then copies the span's video from input 0 and takes audio
 * from input 1, stopping at the shorter stream. The temporary audio is removed whether or not the
 * command succeeds.
 */
package com.ralrino.media.editor.tool.replaceaudio;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.MediaActionExecutor;
import com.ralrino.media.editor.tool.UserAction;
import com.ralrino.media.editor.tool.concatenatefiles.ConcatenateFilesAction;
import com.ralrino.media.editor.tool.concatenatefiles.ConcatenateFilesActionExecutor;

import java.io.File;
import java.util.ArrayList;

public class ReplaceAudioActionExecutor extends MediaActionExecutor {
	
	public ReplaceAudioActionExecutor(UserAction action, String outputFilePath, Metadata requestedMetadata) {
		super(action, outputFilePath, requestedMetadata);
	}
	
	public void execute( ) throws Exception {
		ReplaceAudioAction action = (ReplaceAudioAction)this.action;
		Long audioLength = getMediaLength(action.getAudioFilePath());
		Long videoLength = action.getEndTime( ) - action.getStartTime( );
		String audioFilePath = action.getAudioFilePath( );
		boolean deleteSourceAudio = false;

		if ( audioLength < videoLength ) {
			// Rounds up so the repeated audio covers the whole span: a 10 s span over 3 s of audio
			// gives ceil(3.33) = 4 copies, which is 12 s of audio that -t and -shortest trim back.
			int n = (int) Math.ceil((double)videoLength/audioLength);
			audioFilePath = repeatAudio(action.getAudioFilePath(), n, outputFilePath); 
			deleteSourceAudio = true;
		}
        String cmd = getFFMPEGPath( ) + " " + 
        		" -y " + 
        		" -ss " + convertMicrosecondsToTime(action.getStartTime( )) +  " " + 
        		" -i \"" + action.getInputFilePath() + "\" " +         
        		" -i \"" + audioFilePath + "\" " +
        		" -t " + convertMicrosecondsToTime(action.getEndTime( ) - action.getStartTime( ))	+ " " +		
        		" -vcodec copy " + 
        		getAudioStreamFFMpegOptions() +  
        		" -map 0:v " + 
        		" -map 1:a " + 
	            " -avoid_negative_ts 1 " +
        		" -loglevel quiet " +
        		" -shortest " + 
        		"\"" + outputFilePath + "\"";
        try {
        	executeCommand( cmd );
        } finally {
        	// Deleting in finally removes the looped temporary audio even when executeCommand
        	// throws.
        	if ( deleteSourceAudio ) deleteFile(audioFilePath);
        }
		checkIfFileExist(outputFilePath);
	}

	private Long getMediaLength( String mediaFilePath ) throws Exception {
		// Reads only the duration, through a Metadata built with a fresh message source and false
		// in the position where VideoPlayer passes isVideoMedia().
		Metadata metadata = new Metadata(new File(mediaFilePath), null, new LocaleMessageSource( ), false);
		return metadata.getDuration( );
	}
	
	private String repeatAudio( String audioFilePath, int times, String outputFilePath ) throws Exception {
		ArrayList<String> audioFiles = new ArrayList<String>( );
		for (int i=0; i<times; i++) audioFiles.add(audioFilePath);
		// The temporary path is derived from the output path, so out.mp4 becomes
		// out_repeated_audio.mp3; source deletion is turned off because the same file is listed
		// several times.
		String newAudioFilePath = outputFilePath.replace(".mp4", "_repeated_audio.mp3");
		ConcatenateFilesAction operation = new ConcatenateFilesAction( audioFiles );
		operation.setDeleteSourceFiles(false);
		ConcatenateFilesActionExecutor executor = new ConcatenateFilesActionExecutor(operation, newAudioFilePath, requestedMetadata);
		executor.execute();
		return newAudioFilePath;
	}
}
