/*
 * Cutting a time range out of one input file, typed "cutFile"; a copy is rebuilt from the path and
 * the two times.
 */
package com.ralrino.media.editor.tool.cutfile;

import com.ralrino.media.editor.tool.UserAction;

public class CutFileAction extends UserAction {
	public static final String TYPE = "cutFile";

	public CutFileAction(String inputFilePath, Long startTime, Long endTime) {
		setInputFilePath(inputFilePath);
		// Sets the range directly, as the other actions' constructors also do.
		this.timeRange.setStartTime(startTime);
		this.timeRange.setEndTime(endTime);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public UserAction cloneOperation() {
		return new CutFileAction(getInputFilePath(), getStartTime(), getEndTime());
	}
}
