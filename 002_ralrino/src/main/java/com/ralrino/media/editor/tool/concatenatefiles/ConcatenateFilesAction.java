/*
 * Describes joining a list of files in order, typed CONCATENATE_FILES. By default the sources are
 * marked for deletion, and copies keep that flag and their own copy of the list.
 */
package com.ralrino.media.editor.tool.concatenatefiles;

import com.ralrino.media.editor.tool.UserAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the files in their order; by default the joined files are deleted afterwards.
 */
public class ConcatenateFilesAction extends UserAction {
	public static final String TYPE = "CONCATENATE_FILES";
	private List<String> files;
	private boolean deleteSourceFiles = true;

	public ConcatenateFilesAction(List<String> files) {
		// The list is kept as given, so later changes to the caller's list show through.
		this.files = files;
	}

	public List<String> getFiles() {
		return files;
	}

	public boolean isDeleteSourceFiles() {
		return deleteSourceFiles;
	}

	public void setDeleteSourceFiles(boolean deleteSourceFiles) {
		this.deleteSourceFiles = deleteSourceFiles;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public UserAction cloneOperation() {
		// A new list, so changing either action's files leaves the other alone; the input path and
		// time range are not carried over.
		ConcatenateFilesAction action = new ConcatenateFilesAction(new ArrayList<String>(files));
		action.setDeleteSourceFiles(deleteSourceFiles);
		return action;
	}
}
