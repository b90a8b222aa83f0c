/*
 * A whole-file action typed REMOVE_EXCESS_FRAMES that carries only the input path. Its range stays
 * 0 to 0, and copies keep just the path.
 */
package com.ralrino.media.editor.tool.removeexcessframes;

import com.ralrino.media.editor.tool.UserAction;

public class RemoveExcessFramesAction extends UserAction {
	public static final String TYPE = "REMOVE_EXCESS_FRAMES";

	public RemoveExcessFramesAction(String inputFilePath) {
		setInputFilePath(inputFilePath);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public UserAction cloneOperation() {
		return new RemoveExcessFramesAction(getInputFilePath());
	}
}
