/*
 * Describes a text card inserted into the timeline for a fixed duration; the text and its image
 * generator are held through the TextAction base.
 */
package com.ralrino.media.editor.tool.inserttext;

import com.ralrino.media.editor.tool.InsertPartAction;
import com.ralrino.media.editor.tool.OverlayImageGenerator;
import com.ralrino.media.editor.tool.TextAction;
import com.ralrino.media.editor.tool.UserAction;

public class InsertTextAction extends TextAction implements InsertPartAction {
	public static final String TYPE = "ADD_INSERT_TEXT";
	private Long duration;

	public InsertTextAction(String text, Long startTime, Long duration, OverlayImageGenerator imageGenerator) throws Exception {
		super(text, imageGenerator);
		this.text = text;
		this.duration = duration;
		// Start and end are both set to startTime, so the stored time range has zero width and the
		// covered span comes from duration instead.
		this.timeRange.setStartTime(startTime);
		this.timeRange.setEndTime(startTime);
	}

	public Long getDuration( ) {
		return this.duration;
	}
	
	/**
	 * Inclusive at both ends: a start of 1000 and a duration of 500 include timestamps 1000
	 * through 1500.
	 */
	public boolean isIncludeTimeStamp(Long timestamp) {
		return timestamp >= getStartTime( ) && timestamp <= getStartTime( ) + getDuration( );
	}
	
	public String getType( ) { return TYPE; }
	
	public UserAction cloneOperation( ) { return null; }
}
