/*
 * Holds a request to insert a still image as a clip: the image path, a start time and a duration.
 * The constructor sets the end time equal to the start time, so the covered span comes from start
 * plus duration, not from the stored end. Cloning rebuilds the action from the same three values.
 */
package com.ralrino.media.editor.tool.addimage;

import com.ralrino.media.editor.tool.InsertPartAction;
import com.ralrino.media.editor.tool.UserAction;

import javax.annotation.Resource;

@Resource(name = AddImageAction.TYPE)
public class AddImageAction extends UserAction implements InsertPartAction {
	public static final String TYPE="ADD_IMAGE";
	
	private Long duration;
	private String imagePath;
	
	public AddImageAction(String imagePath,Long startTime, Long duration) {
		super();
		this.duration=duration;
		this.timeRange.setStartTime(startTime);
		this.timeRange.setEndTime(startTime);
		this.imagePath=imagePath;
	}
	
	@Override
	public Long getDuration() {
		return duration;
	}

	@Override
	public Long getStartTime() {
		return timeRange.getStartTime();
	}

	@Override
	public String getImagePath() {
		return imagePath;
	}
	

	@Override
	public boolean isIncludeTimeStamp(Long timestamp) {
		return (timestamp>=getStartTime() && timestamp<=getStartTime()+getDuration());
	}



	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public UserAction cloneOperation() {
		return new AddImageAction(imagePath, getStartTime(), getDuration());
	}

}
