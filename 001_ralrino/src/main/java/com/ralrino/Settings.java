/*
 * Holds application settings in static fields and picks free local ports when the class
 * initializes. save writes the current fields through toSettingsString to settings.txt under the
 * store root, one "KEY: value" line each. load parses that file through fromSettingsString, which
 * calls the setters and leaves any key absent from the file at its current value. The stored
 * password is encrypted with a fixed key; if it cannot be decrypted, both login and password are
 * cleared and the file is rewritten. All folder paths derive from storeRoot, which ends with a
 * separator.
 */
package com.ralrino;

import com.ralrino.ui.model.NotebookModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import org.apache.directory.daemon.AvailablePortFinder;
import org.jasypt.util.text.BasicTextEncryptor;

/**
 * Storage for all settings of the application
 *
 */

public class Settings {
	private static final String SETTINGS_FILE_NAME = "settings.txt";
	private static final String TOKEN_DELIM = "\n";
	private static final String DELIM_REPLACER = "<br/>";
	
	static final int MIN_PORT = 8091;
	/**
	 * Asks for the next available port, starting the search at MIN_PORT.
	 */
	public static int MIC_PORT = AvailablePortFinder.getNextAvailable(MIN_PORT);
	public static List<Integer> PORTS = new ArrayList<Integer>();
	static {
		// Each search starts one above the last port found, so PORTS ends up with ten distinct,
		// increasing ports, all greater than MIC_PORT.
		int nextFreePort = MIC_PORT;
		for (int i = 0; i < 10; i++) {
			nextFreePort = AvailablePortFinder.getNextAvailable(nextFreePort + 1);			
			PORTS.add(nextFreePort);
		}
	}

	
	/**
	 * The file chooser's default directory plus a folder named after the application. Both parts
	 * go through getPath, so the result ends with a separator and folder names can be appended
	 * directly.
	 */
	private static String storeRoot = FileHelper.getPath(
			new JFileChooser().getFileSystemView().getDefaultDirectory().getPath()) + FileHelper.getPath(Constant.APP_NAME);
	/**
	 * Only a folder name; getStoreFolder and getLogsFolder join it to storeRoot.
	 */
	private static String storeFolder = "records";
	private static String logsFolder = "logs";
	private static Boolean promtEvernote = true;
	private static String login = "";
	private static String password = "";
	private static String enTitle = Constant.EVERNOTE_DEFAULT_TITLE;
	private static String enDescription = Constant.EVERNOTE_DEFAULT_DESCRIPTION;
	private static NotebookModel enNotebook = NotebookModel.createEmpty();
	/**
	 * The first key of the ordered purge map, the "Never" label.
	 */
	private static String optPurge = Constant.OPTION_PURGE.keySet().toArray()[0].toString();
	private static Boolean optStartUp = true;
	private static Boolean optMinimize = false;
	private static Boolean optStartRecording = false;
	private static Boolean optSendMsg = true;
	private static Boolean optAlwaysOnTop = true;


	private static final BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
	static {
		// Set once, before any encrypt or decrypt call. With a different key, saved passwords
		// could not be decrypted, and loading them would reset the credentials.
		textEncryptor.setPassword("<ENCRYPTION_PASSWORD>");
	}

	private static final String STORE_FOLDER = "STORE-FOLDER";
	
	private static final String EN_PROMT = "EVERNOTE-PROMT";
	private static final String EN_LOGIN = "EVERNOTE-LOGIN";
	private static final String EN_PASSWORD = "EVERNOTE-PASSWORD";
	private static final String EN_TITLE = "EVERNOTE-TITLE";
	private static final String EN_DESCRIPTION = "EVERNOTE-DESCRIPTION";
	private static final String EN_NOTEBOOK = "EVERNOTE-NOTEBOOK";

	private static final String OPT_PURGE = "OPTION-PURGE";
	private static final String OPT_START_RECORDING = "OPTION-START-RECORDING";
	private static final String OPT_SEND_MSG = "OPTION-SEND-MESSAGE";
	private static final String OPT_ALWAYS_ON_TOP = "ALWAYS-ON-TOP";
	
	private static String toSettingsString() {
		String storedLogin = Settings.login;
		// An empty password is written as an empty value rather than encrypted, and
		// fromSettingsString reads an empty value back as an empty password.
		String storedPassword = "";
		if (!"".equals(password)) {
			try {
			    storedPassword = textEncryptor.encrypt(password);
			} catch (Exception e) {
			    // If encryption fails, the login is dropped too, so the file never holds a login
			    // without its password.
			    storedLogin = "";
			    storedPassword = "";
			}
		}
		// Writes the full store folder path, yet setStoreFolder keeps only its last name, so
		// "/u/App/records/" loads back as "records". The description's newlines become "<br/>" so
		// it fits on one line, and the notebook is stored through its own toSavedString.
		return
			settingToString(STORE_FOLDER, getStoreFolder()) +
			settingToString(EN_PROMT, getPromtEvernote()) +
			settingToString(EN_LOGIN, storedLogin) +
			settingToString(EN_PASSWORD, storedPassword) +
			settingToString(EN_TITLE, getEnTitle()) +
			settingToString(EN_DESCRIPTION, getEnDescription(DELIM_REPLACER)) +
			settingToString(EN_NOTEBOOK, getEnNotebook().toSavedString()) +
			settingToString(OPT_PURGE, getOptPurge()) +
			settingToString(OPT_START_RECORDING, getOptStartRecording()) +
			settingToString(OPT_SEND_MSG, getOptSendMsg()) +
			settingToString(OPT_ALWAYS_ON_TOP, getOptAlwaysOnTop());
	}
	
	private static void fromSettingsString(String settings) {
		if ((settings == null) || ("".equals(settings))) {
			return;
		}
		try {
			boolean resetCredentials = false;
			// Tokens are split on newlines and unknown keys are ignored, so a key missing from the
			// file keeps that setting's current value.
			for (String token : settings.split(TOKEN_DELIM)) {
				String[] setting = new String[2];
				if (!token.contains(":")) {
					continue; // incorrect setting
				}
				// Splits at the first colon only, so a value that contains colons, such as
				// "C:\Users\x", stays whole.
				setting[0] = token.substring(0, token.indexOf(":"));
				setting[1] = token.substring(token.indexOf(":") + 1);
				String key = setting[0].trim();
				String value = setting[1].trim();
				if (key.equals(STORE_FOLDER)) {
					setStoreFolder(value);
				} else if (key.equals(EN_PROMT)) {
					// Boolean.valueOf gives true only for "true", ignoring case; any other text
					// reads as false.
					setPromtEvernote(Boolean.valueOf(value));
				} else if (key.equals(EN_LOGIN)) {
					setLogin(value);
				} else if (key.equals(EN_PASSWORD)) {
					try {
						setPassword("".equals(value) ? "" : textEncryptor.decrypt(value));
					} catch (Exception ex) {
						// The reset is deferred until every token has been processed, because a
						// login token may come after a bad password token.
						resetCredentials = true;
					}
				} else if (key.equals(EN_TITLE)) {
					setEnTitle(value);
				} else if (key.equals(EN_DESCRIPTION)) {
					setEnDescription(value, DELIM_REPLACER);
				} else if (key.equals(EN_NOTEBOOK)) {
					setEnNotebook(NotebookModel.fromSavedString(value));
				} else if (key.equals(OPT_PURGE)) {
					setOptPurge(value);
				} else if (key.equals(OPT_START_RECORDING)) {
					setOptStartRecording(Boolean.valueOf(value));
				} else if (key.equals(OPT_SEND_MSG)) {
					setOptSendMsg(Boolean.valueOf(value));
				} else if (key.equals(OPT_ALWAYS_ON_TOP)) {
					setOptAlwaysOnTop(Boolean.valueOf(value));
				}
			}
			if (resetCredentials) {
				// stored password could not be decrypted: forget the credentials
				setLogin("");
				setPassword("");
				// Rewrites the file without the credentials, so the next load no longer meets the
				// same decryption failure.
				save();
			}			
		} catch (Exception e) {
			// Any other failure is only printed: settings applied before it stay set, and the
			// remaining tokens are skipped.
			e.printStackTrace();
		}
	}
	
	private static String settingToString(String key, Object value) {
		// String concatenation writes a null value as "null" and Booleans as "true" or "false".
		return key + ": " + value + TOKEN_DELIM;
	}

	public static boolean save() {
		try {
			File settingsFile = new File(storeRoot + SETTINGS_FILE_NAME);
			// createNewFile throws IOException when the storeRoot folder does not exist, and the
			// catch turns that into false.
			if (!settingsFile.exists() && !settingsFile.createNewFile()) {
				return false;
			}
			FileHelper.writeFile(settingsFile, toSettingsString());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean load() {
		try {
			File settingsFile = new File(storeRoot + SETTINGS_FILE_NAME);
			// A missing file is not an error: load returns true and every default stays.
			if (settingsFile.exists()) {
				fromSettingsString(FileHelper.readFile(settingsFile).toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static String getStoreRoot() {
		return storeRoot;
	}
	
	public static String getStoreFolder() {
		return storeRoot + FileHelper.getPath(storeFolder);
	}

	public static String getLogsFolder() {
		return storeRoot + FileHelper.getPath(logsFolder);
	}
	
	private static void setStoreFolder(String value) {
		// Keeps only the final name of the path, so the records folder always sits directly under
		// storeRoot.
		storeFolder = new File(value).getName();
	}
	
	public static Boolean getPromtEvernote() {
		return promtEvernote;
	}

	public static void setPromtEvernote(Boolean promtEvernote) {
		Settings.promtEvernote = promtEvernote;
	}

	public static String getLogin() {
		return login;
	}

	public static void setLogin(String login) {
		Settings.login = login.trim();
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		Settings.password = password.trim();
	}

	public static String getEnTitle() {
		return enTitle;
	}

	public static void setEnTitle(String enTitle) {
		Settings.enTitle = enTitle;
	}

	private static String getEnDescription(String delimR) {
		// replaceAll takes a regex, but neither "\n" nor "<br/>" contains special regex
		// characters, so this is a plain swap.
		return getEnDescription().replaceAll(TOKEN_DELIM, delimR);
	}
	
	public static String getEnDescription() {
		return enDescription;
	}

	private static void setEnDescription(String description, String delimR) {
		Settings.setEnDescription(description.replaceAll(delimR, TOKEN_DELIM));
	}

	public static void setEnDescription(String enDescription) {
		Settings.enDescription = enDescription;
	}

	public static NotebookModel getEnNotebook() {
		return enNotebook;
	}

	public static void setEnNotebook(NotebookModel enNotebook) {
		Settings.enNotebook = enNotebook;
	}

    public static String getOptPurge() {
        return optPurge;
    }

    public static void setOptPurge(String optPurge) {
        // An unknown label falls back to the first key, "Never".
        Settings.optPurge = Constant.OPTION_PURGE.keySet().contains(optPurge) ? optPurge : Constant.OPTION_PURGE.keySet().toArray()[0].toString();
    }

    public static Boolean getOptStartUp() {
        return optStartUp;
    }

    public static void setOptStartUp(Boolean optStartUp) {
        Settings.optStartUp = optStartUp;
    }

    public static Boolean getOptMinimize() {
        return optMinimize;
    }

    public static void setOptMinimize(Boolean optMinimize) {
        Settings.optMinimize = optMinimize;
    }

    public static Boolean getOptStartRecording() {
		return optStartRecording;
	}

	public static void setOptStartRecording(Boolean optStartRecording) {
		Settings.optStartRecording = optStartRecording;
	}

	public static Boolean getOptSendMsg() {
		return optSendMsg;
	}

	public static void setOptSendMsg(Boolean optSendMsg) {
		Settings.optSendMsg = optSendMsg;
	}

    public static Boolean getOptAlwaysOnTop() {
        return optAlwaysOnTop;
    }

    public static void setOptAlwaysOnTop(Boolean optAlwaysOnTop) {
        Settings.optAlwaysOnTop = optAlwaysOnTop;
    }

}
