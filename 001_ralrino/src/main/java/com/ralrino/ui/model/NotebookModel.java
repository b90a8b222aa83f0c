/*
 * Pairs a notebook id with its title and converts it to and from the "id<->title" form used for
 * saving.
 */
package com.ralrino.ui.model;

public class NotebookModel {

	public static NotebookModel createEmpty() {
		return new NotebookModel(null, "");
	}

	@Override
	public String toString() {
		return getTitle();
	}

	private String id, title;

	public NotebookModel(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean equals(Object obj) {
		// Fields match when both are null or equal; anything not a NotebookModel is unequal.
		if (obj instanceof NotebookModel) {
			NotebookModel o = (NotebookModel) obj;
			return ((getTitle() == null && o.getTitle() == null) || (getTitle() != null && getTitle().equals(o.getTitle()))) &&
					((getId() == null && o.getId() == null) || (getId() != null && getId().equals(o.getId())));
		}
		return false;
	}

	public String toSavedString() {
		return getId() + "<->" + getTitle();
	}

	public static NotebookModel fromSavedString(String str) {
		final String ID_DELIMITER = "<->";

		if (str == null || "".equals(str)) return NotebookModel.createEmpty();
		// For example "abc<->Work" gives id "abc" and title "Work", and "null<->Work", as written
		// for a null id, gives a null id; split drops a trailing empty part, so an empty title, a
		// missing delimiter or a second "<->" gives the empty notebook.
		String[] parts = str.split(ID_DELIMITER);
		return parts.length != 2 ? NotebookModel.createEmpty() : new NotebookModel("null".equalsIgnoreCase(parts[0]) ? null : parts[0], parts[1]);
	}
}
