/*
 * Loads a properties resource once when the class initializes and exposes its entries through get.
 * Alongside those entries it holds fixed user-facing messages, file-naming parts, thread names,
 * the purge choices and a few values computed from the environment. Static fields initialize in
 * textual order, so the loading block must stay above every field that calls get. If it were moved
 * below them, those fields would read from a still empty Properties and hold null. A failed load
 * aborts class initialization, so the first use of Constant then fails.
 */
package com.ralrino;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Constants for Callnote.
 *
 */

public class Constant {
	/**
	 * Filled by the static block below; get returns null for any key the resource does not define.
	 */
	public static final Properties properties = new Properties();

	public static String get(String key) {
		return properties.getProperty(key);
	}

	static {
		try {
			// The path is resolved relative to this class's package, so the file must sit in
			// com/ralrino/resources.
			try (InputStream in = Constant.class.getResourceAsStream("resources/SkypeRecorder.properties")) {
				properties.load(in);
			}
		} catch (IOException e) {
			// Thrown from a static initializer, this reaches the first caller as
			// ExceptionInInitializerError, and the class stays unusable afterwards.
			throw new IllegalStateException(e.getMessage());
		}
	}

	public static final String APP_NAME = get("app.name");
	
	public static final String TEXT_ARE_YOU_SURE = get("text.are-you-sure");

	// Messages
	public static final String MSG_APP_ALREADY_RUNNING = "Application is already running!";
    public static final String MSG_APP_CANT_START_UNDER_THIS_OS = "Application can be started only on Windows and Mac!";
	
    public static final String DIALOG_EVERNOTE = "Evernote settings";

    public static final String MSG_INIT = "Initialization...";
    
	public static final String MSG_NOT_RUNNING = "Skype is not running or we have no access to it!";
	public static final String MSG_RUNNING = "Skype is running, wait for connection...";
	public static final String MSG_READY = "Ready. Press 'Record' before or during Skype call";

	public static final String MSG_FILE_ERROR = "Can't create file for recording!";
	public static final String MSG_START = "Recording...";
	public static final String MSG_EXIT_ERROR = "Recording is incomplete. Please stop recording.";
	
    public static final String MSG_OPTIONS_SAVED = "Callnote options are saved sucsessfuly.";
    public static final String MSG_OPTIONS_ERROR = "Can't save options.";
    
	public static final String MSG_SETTINGS_RESET = "Are you sure?";
	/**
	 * Joins resource text with TEXT_ARE_YOU_SURE, which is declared above and therefore already
	 * set when this line runs.
	 */
	public static final String MSG_SETTINGS_DISCONNECT = get("button.evernote.logout.tooltip") + "\n" + TEXT_ARE_YOU_SURE;
	public static final String MSG_SETTINGS_SAVE = "Save changes?";
	public static final String MSG_SETTINGS_SAVED = "Evernote settings are saved sucsessfuly.";
	public static final String MSG_SETTINGS_ERROR = "Can't save settings.";
	
	public static final String MSG_EVERNOTE_AUTH_ERROR = "Can't connect to Evernote! Please check login and password.";
	public static final String MSG_EVERNOTE_POST_PREPARE = "Prepare to post the recording...";
	public static final String MSG_EVERNOTE_POSTING = "Posting to Evernote, please wait...";
	public static final String MSG_EVERNOTE_POST_ERROR = "Can't post note to Evernote!";
	public static final String MSG_EVERNOTE_NOTEBOOK_ERROR = "Selected Notebook does not exist.\nWould you like to save the conversation to default notebook?";
	public static final String MSG_EVERNOTE_POST_SUCCESS = "The recording was posted successfully.";

    public static final String EVERNOTE_DEFAULT_TITLE = "Skype Conversation Recording";
	/**
	 * Contains "\n" line breaks, which Settings rewrites as "<br/>" in the settings file so this
	 * value stays on a single line there.
	 */
	public static final String EVERNOTE_DEFAULT_DESCRIPTION = 
		"Start: <START_TIME>.\nEnd: <END_TIME>.\nParticipants: <PARTICIPANTS>.";
	
	/**
	 * Swing renders label text starting with <html> as HTML, so these strings show an underlined
	 * blue or grey look.
	 */
	public static final String DISCONNECT_ENABLED_TEXT =  "<html><body style='color: blue; " +
			"text-decoration: underline'>Disconnect...</body></html>";
	public static final String DISCONNECT_DISABLED_TEXT = "<html><body style='color: gray; " +
			"text-decoration: underline'>Disconnect...</body></html>";

	public static final String CALL_IS_RECORDING = "Your current call is recorded with Callnote.";
	
	public static final long RECORDING_DIALOG_DURATION = 15000L;

	/**
	 * One shared formatter; its pattern uses dots between date and time parts, so the formatted
	 * text has no ':' or '/' characters that would break a file name.
	 */
	public static final DateFormat FILENAME_TIMESTAMP = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");
	public static final String FILENAME_PREFIX = "Skype call ";
	public static final String FILENAME_EXTENSION = ".mp3";
	public static final String LOG_FILE_EXTENSION = ".log";
	public static final String SYSTEM_LOG_FILE_NAME = "system.log";
	/**
	 * Read from the JVM, for example "\" on Windows and "/" elsewhere; FileHelper.getPath appends
	 * it to folder names.
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	
	public static final String MP3_THREAD_NAME = "mp3-coder-thread";
	public static final String STREAM_PROCESSOR_THREAD_NAME = "stream-processor-thread";
	public static final String SERVER_SOCKET_THREAD = "server-socket-thread";
	public static final String CALL_DETECTOR_THREAD = "call-detector-thread";
	public static final String MP3_PLAYER_THREAD = "mp3-player-thread";
	public static final String CALLNOTE_POST_THREAD = "callnote-post-thread";
	public static final String FILE_CLEANER_THREAD = "file-cleaner-thread";

    /**
     * Maps each purge label shown to the user to a day count, with -1 for never; it is assigned in
     * the static block below.
     */
    public static final Map<String, Integer> OPTION_PURGE;
    
    public static final URI COMPANY_SITE = parseUri("http://www.company.example");
    public static final URI EVERNOTE_REGISTRATION_SITE = parseUri("https://www.evernote.com/Registration.action");

    public static final Rectangle VISIBLE_SCREEN_SIZE = getVisibleScreenSize();
	
    static {
    	// A LinkedHashMap keeps insertion order, so labels list in this order. Its first key,
    	// "Never", is what Settings uses as the default and as the fallback for an unknown stored
    	// label.
    	OPTION_PURGE = new LinkedHashMap<String, Integer>();
    	OPTION_PURGE.put("Never", -1);
    	OPTION_PURGE.put("Older than one day", 1);
    	OPTION_PURGE.put("Older than one week", 7);
    	OPTION_PURGE.put("Older than one month", 30);
    }
    
    /**
     * Returns null instead of throwing when the text is not a valid URI, so the URI constants
     * below may be null.
     */
    private static URI parseUri(String uriText) {
        URI result;
        try {
            result = new URI(uriText);
        } catch (URISyntaxException ex) {
            result = null;
        }
        return result;
    }

    private static Rectangle getVisibleScreenSize() {
        Rectangle size;
        try {
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            // getMaximumWindowBounds leaves out areas such as task bars; in a headless environment
            // it throws HeadlessException, which the catch turns into a null result.
            size = env.getMaximumWindowBounds();
        } catch (Exception ex) {
            size = null;
        }
        return size;
    }

}
