/*
 * Turns an image into a video clip as long as the action's duration, sized to the requested
 * metadata. It reads the image only to measure it, centres it on a black canvas and pairs it with
 * silent stereo audio at the requested sample rate. It then encodes the result with ffmpeg, checks
 * that the output exists and deletes the source image.
 */
package com.ralrino.media.editor.tool.addimage;

import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.MediaActionExecutor;
import com.ralrino.media.editor.tool.UserAction;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

@Resource(name = AddImageAction.TYPE)
public class AddImageActionExecutor extends MediaActionExecutor {

	public AddImageActionExecutor(UserAction action, String outputFilePath, 
			Metadata requestedMetadata) {
		super(action, outputFilePath, requestedMetadata);
	}


	@Override
	public void execute() throws Exception {
		AddImageAction addImageAction=(AddImageAction)action;
		// ImageIO.read returns null when no reader handles the format, and the width lookup below
		// then throws.
		BufferedImage in = ImageIO.read(new File(addImageAction.getImagePath()));
		// Centring offsets: a 1280x720 canvas with a 640x480 image gives offsets 320 and 120. An
		// image larger than the canvas gives a negative offset, so part of it falls outside the
		// frame.
		int offsetX=(requestedMetadata.getWidth()-in.getWidth())/2;
		int offsetY=(requestedMetadata.getHeight()-in.getHeight())/2;
		// Input 0 is silent audio, input 1 is the black canvas and input 2 is the looped image.
		// All three are endless, so -t and -shortest are what bound the clip's length.
		String commandText=getFFMPEGPath()
				+" -y "
				+" -f lavfi "
				+" -i anullsrc=channel_layout=stereo:sample_rate="+requestedMetadata.getAudioFormat().getSampleRate()+" "
				+" -f lavfi -i color=black:s="+getSizeString("x")+" "
				+" -loop 1 "
				+" -i \""+addImageAction.getImagePath()+"\""
				+" -filter_complex \"[1:v][2:v] "
				+" overlay="+offsetX+":"+offsetY+"[images]\" "
				+" -t "+convertMicrosecondsToTime(addImageAction.getDuration())+" "
				+" -map \"[images]:v\" "
				+" -map \"0:a\" "
				+" -vcodec mpeg4 "
				+" -acodec aac "
				+" -b:a 128k "
				+" -ar "+requestedMetadata.getAudioFormat().getSampleRate()+" "
				+" -qscale:v 3 "
				+" -s "+getSizeString("*")+" "
				+" -loglevel quiet "
				+" -shortest \""+this.outputFilePath+"\"";
		executeCommand(commandText);
		checkIfFileExist(this.outputFilePath);
		// The source image is deleted after encoding, so this action cannot run a second time
		// against the same path.
		deleteFile(addImageAction.getImagePath());
	}
}
