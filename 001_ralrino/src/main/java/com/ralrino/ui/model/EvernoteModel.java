/*
 * Holds the Evernote login plus the title, notebook and description for a recorded call's note.
 * Factory methods fill it from Settings. The description may hold placeholders that
 * formatDescriptionMacro replaces with a CallTracker's start time, end time and participants.
 */
package com.ralrino.ui.model;

import com.ralrino.Settings;
import com.ralrino.skype.CallTracker;
import com.ralrino.ui.util.FormatUtil;

import java.text.DateFormat;
import java.util.Locale;

public class EvernoteModel {

	/**
	 * Formats start and end times in the default locale's medium date and time style.
	 */
	private static final DateFormat RECORD_DATE = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());

	public static final String START_TIME = "<START_TIME>";
	public static final String END_TIME = "<END_TIME>";
	public static final String PARTICIPANTS = "<PARTICIPANTS>";
	/**
	 * All placeholders that formatDescriptionMacro replaces.
	 */
	public static final String[] EXPRESSIONS = {START_TIME, END_TIME, PARTICIPANTS};

	private String login;
	private String password;

	private String title;
	private NotebookModel notebook;
	private String description;

	/**
	 * Leaves every field null, including the notebook.
	 */
	public static EvernoteModel initModel() {
		return new EvernoteModel();
	}

	public static EvernoteModel createDefaultEvernoteModel() {
		EvernoteModel evernote = new EvernoteModel();
		evernote.savedAuth();
		evernote.defaultData();
		return evernote;
	}

	public static EvernoteModel loadFromSettings() {
		EvernoteModel evernote = new EvernoteModel();
		evernote.savedAuth();
		evernote.savedData();
		return evernote;
	}

	/**
	 * Blanks the credentials to empty strings, not null.
	 */
	public void resetAuth() {
		setLogin("");
		setPassword("");
	}

	public void savedAuth() {
		setLogin(Settings.getLogin());
		setPassword(Settings.getPassword());
	}

	public void savedData() {
		setTitle(Settings.getEnTitle());
		setNotebook(Settings.getEnNotebook());
		setDescription(Settings.getEnDescription());
	}

	/**
	 * Uses an empty notebook object rather than null, so callers reading the notebook still get a
	 * null id and an empty title.
	 */
	public void resetData() {
		setTitle("");
		setNotebook(NotebookModel.createEmpty());
		setDescription("");
	}

	public void defaultData() {
		setTitle(Settings.getEnTitle());
		setNotebook(Settings.getEnNotebook());
		setDescription(Settings.getEnDescription());
	}

	/**
	 * String.replace swaps every occurrence; for example "Call <PARTICIPANTS> at <START_TIME>"
	 * gets the participants string and the formatted start time, and text without placeholders
	 * comes back unchanged.
	 */
	public String formatDescriptionMacro(CallTracker callTracker) {
		// A null description throws NullPointerException.
		return getDescription().
				replace(START_TIME, RECORD_DATE.format(callTracker.getStartTime())).
				replace(END_TIME, RECORD_DATE.format(callTracker.getEndTime())).
				replace(PARTICIPANTS, callTracker.getParticipants());
	}

	/**
	 * Placeholders are substituted first, so inserted participant names also pass through
	 * escapeWithTags.
	 */
	public String formatDescription(CallTracker callTracker) {
		return FormatUtil.escapeWithTags(formatDescriptionMacro(callTracker));
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public NotebookModel getNotebook() {
		return notebook;
	}

	public void setNotebook(NotebookModel notebook) {
		this.notebook = notebook;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
