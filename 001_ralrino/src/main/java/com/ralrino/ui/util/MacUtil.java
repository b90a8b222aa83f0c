/*
 * Controls the macOS side of the app by building AppleScript source text and running each script
 * through osascript in execute, which returns the script's standard output. Two methods send
 * commands to Skype that route a call's audio output or microphone capture to a port. The rest use
 * System Events to hide the app's process or to manage a login item named APP_NAME. Startup state
 * is read back from whether that item exists and from its hidden property. execute is
 * synchronized, so scripts started from different threads run one at a time.
 */
package com.ralrino.ui.util;

import com.ralrino.tools.CallLogger;
import com.skype.Call;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MacUtil {

	public static final String APP_NAME = "Callnote";

	/**
	 * Sends Skype an ALTER CALL command under the script name APP_NAME. For call id 42 and port
	 * 5000 the command reads ALTER CALL 42 SET_OUTPUT SOUNDCARD="default" PORT="5000". The result
	 * is Skype's reply as read by execute.
	 */
	public static String setOutputPort(Call call, int port) {
		String script = "tell application \"Skype\"\n" + "\tsend command \"ALTER CALL " + call.getId() + " SET_OUTPUT SOUNDCARD=\\\"default\\\""
				+ " PORT=\\\"" + port + "\\\"\" script name \"" + APP_NAME + "\"\n" + "end tell";
		return execute(script);
	}

	public static String setPortCaptureMic(Call call, int port) {
		String script = "tell application \"Skype\"\n" + "\tsend command \"ALTER CALL " + call.getId() + " SET_CAPTURE_MIC PORT=\\\"" + port
				+ "\\\"\" script name \"" + APP_NAME + "\"\n" + "end tell";
		return execute(script);
	}

	/**
	 * Index 0 tells whether the login item exists and index 1 whether it is hidden, the same
	 * layout RegistryUtil.checkStartUp returns.
	 */
	public static Boolean[] checkStartUp() {
		return new Boolean[] { isStartUp(), isMinimizeOnStartUp() };
	}

	public static boolean startUp(boolean startUp, boolean minimize) {
		// setStartUp must run first, because setMinimizeOnStartUp does nothing unless the login
		// item already exists.
		setStartUp(startUp);
		setMinimizeOnStartUp(minimize);
		// Reads both settings back, so the result is true only when the system now holds the
		// requested values.
		return startUp == isStartUp() && minimize == isMinimizeOnStartUp();
	}

	public static void minimize() {
		String script = "tell application \"System Events\"\n" + "\tset the visible of first process whose bundle identifier contains \""
				+ APP_NAME + "\" to false\n" + "end tell";

		execute(script);
	}

	public static boolean isMinimized() {
		String script = "tell application \"System Events\"\n" + "\tget the visible of first process whose bundle identifier contains \"" + APP_NAME
				+ "\"\n" + "end tell";

		String result = execute(script);

		// if visible return false
		return !Boolean.parseBoolean(result);
	}

	public static boolean isStartUp() {
		return loginItemExists(APP_NAME);
	}

	public static void setStartUp(boolean enable) {
		// Checking existence first avoids adding a second item with the same name.
		if (enable && !loginItemExists(APP_NAME)) {
			addLoginItem(APP_NAME, false);

		} else if (!enable && loginItemExists(APP_NAME)) {
			deleteLoginItem(APP_NAME);
		}
	}

	public static boolean isMinimizeOnStartUp() {

		if (loginItemExists(APP_NAME)) {
			String script = "tell application \"System Events\"\n" + "\tget the name of every login item\n" + "\tget the hidden of login item \""
					+ APP_NAME + "\"\n" + "end tell";

			return Boolean.parseBoolean(execute(script));
		}
		return false;
	}

	public static void setMinimizeOnStartUp(boolean hidden) {
		if (loginItemExists(APP_NAME)) {
			// The hidden property is changed by removing the item and adding it again with the new
			// flag.
			deleteLoginItem(APP_NAME);
			addLoginItem(APP_NAME, hidden);
		}
	}

	private static void addLoginItem(String name, boolean hidden) {

		// The item points at /Applications/<name>.app, for example /Applications/Callnote.app, and
		// is added at the end of the list.
		String script = "tell application \"System Events\"\n" + "\tmake login item at end with properties {name:\"" + name
				+ "\", path:\"/Applications/" + name + ".app" + "\", hidden:" + hidden + "}\n" + "end tell";

		execute(script);
	}

	/**
	 * Delete login item
	 *
	 * @param itemName
	 *            : Name of item (exemple: "MyApplication")
	 */
	private static void deleteLoginItem(String itemName) {
		String script = "tell application \"System Events\"\n" + "\tget the name of every login item\n" + "\tdelete login item \"" + itemName
				+ "\"\n" + "end tell";

		execute(script);
	}

	/**
	 * Check exists login item
	 *
	 * @param itemName
	 *            : Name of item (exemple: "MyApplication")
	 */
	private static boolean loginItemExists(String itemName) {

		String script = "tell application \"System Events\"\n" + "\tget the name of every login item\n" + "\tget login item \"" + itemName
				+ "\" exists\n" + "end tell";

		String result = execute(script);
		return Boolean.parseBoolean(result);
	}

	/**
	 * Start the processes to run applescript scripts
	 *
	 * @param script
	 *            : Script to execute (AppleScript)
	 * @return Return the script's standard output, or null if it could not be started
	 */
	private static synchronized String execute(String script) {
		String sret = "";
		Process p = null;
		Runtime rt = Runtime.getRuntime();
		String[] commands = new String[] { "osascript", "-e", script };

		try {
			// If osascript cannot be started, the failure is logged and null is returned instead
			// of a string.
			p = rt.exec(commands);
		} catch (IOException excp) {
			CallLogger.logError("Can't execute script", excp);
			return null;
		}
		String s = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			// Output lines are joined with no separator, so multi-line output becomes a single
			// string.
			while ((s = in.readLine()) != null) {
				sret += s;
			}
		} catch (IOException e) {
			// A read error returns whatever output was gathered up to that point.
			return sret;
		}
		return sret;
	}

}
