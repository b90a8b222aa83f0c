/*
 * Describes a text overlay on an input file's own video between a start and an end time. The
 * overlay image comes either from an OverlayImageGenerator or from a given path. Cloning takes the
 * path form, so it reuses the image that already exists.
 */
package com.ralrino.media.editor.tool.addtextoverlay;

import com.ralrino.media.editor.tool.ModifyPartAction;
import com.ralrino.media.editor.tool.OverlayImageGenerator;
import com.ralrino.media.editor.tool.TextAction;
import com.ralrino.media.editor.tool.UserAction;

public class AddTextOverlayAction extends TextAction  implements ModifyPartAction{
	public static final String TYPE="ADD_TEXT_OVERLAY";
	
	
	public AddTextOverlayAction(String inputFilePath, String text, Long startTime,Long endTime,OverlayImageGenerator imageGenerator) throws Exception {
		super(text, imageGenerator);
				
		setInputFilePath(inputFilePath);
		
		this.timeRange.setStartTime(startTime);
		this.timeRange.setEndTime(endTime);
		
	}
	
	public AddTextOverlayAction(String inputFilePath, String text, Long startTime,Long endTime,String overlayImagePath) throws Exception {
		super(text, overlayImagePath);
		
		setInputFilePath(inputFilePath);
		
		this.timeRange.setStartTime(startTime);
		this.timeRange.setEndTime(endTime);
	}
	

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public UserAction cloneOperation() throws Exception {
		// The clone shares the overlay image file with this action.
		return new AddTextOverlayAction(getInputFilePath(), text, getStartTime(), getEndTime(), overlayImagePath);
	}

}
