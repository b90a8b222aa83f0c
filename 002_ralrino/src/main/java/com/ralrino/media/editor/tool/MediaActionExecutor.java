/*
 * Base for executors that carry out one user action by building ffmpeg command lines and running
 * them as external processes. Subclasses implement execute using the action, output path and
 * requested metadata set in the constructor. They compose commands from getFFMPEGPath and the
 * option builders, which read the frame size and sample rate from that metadata. executeCommand
 * picks the launch form by operating system and blocks until the process ends. The time and file
 * helpers support cutting and rearranging files.
 */
package com.ralrino.media.editor.tool;

import com.ralrino.media.Metadata;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Abstract class that contains logic of user's action execution.
 * @see UserActionQueue
 */
public abstract class MediaActionExecutor {
	protected String outputFilePath;
	protected Metadata requestedMetadata;
	protected UserAction action;
	private Logger logger = Logger.getLogger(MediaActionExecutor.class);

	public MediaActionExecutor(UserAction action, String outputFilePath,
			Metadata requestedMetadata) {
		this.requestedMetadata = requestedMetadata;
		this.outputFilePath = outputFilePath;
		this.action = action;
	}

	/**
	 * Converts a time value to a string time value
	 * @param microseconds time, divided by 1000 before formatting
	 * @return String time value in format hh:mm:ss.mmm.
	 */
	protected String convertMicrosecondsToTime(long microseconds) {
		String result = "";

		// E.g. 3723004000 microseconds becomes 3723004 ms, then hours 1, minutes 2, seconds 3 and
		// milliseconds 4, giving 01:02:03.004; hours of 100 or more print all their digits.
		long miliseconds = microseconds / 1000;
		long hours = miliseconds / (1000 * 3600);
		if (hours < 10) { 
			result += "0";
		}
		result += hours + ":";

		long minutes = (miliseconds % (1000 * 3600)) / (1000 * 60);
		if (minutes < 10) {
			result += "0";
		}
		result += minutes + ":";

		long seconds = (miliseconds % (1000 * 60)) / 1000;
		if (seconds < 10) {
			result += "0";
		}
		// Milliseconds part, zero-padded to three digits
		String milisecondsString = "";
		long milisecondsPart = miliseconds % 1000;
		if (milisecondsPart < 10) {
			milisecondsString = "00" + milisecondsPart;
		} else if (milisecondsPart < 100) {
			milisecondsString = "0" + milisecondsPart;
		} else {
			milisecondsString = "" + milisecondsPart;
		}
		result += seconds + "." + milisecondsString;
		return result;
	}

	/**
	 * Method that should perform user's action in file system.
	 * @throws Exception
	 */
	public abstract void execute() throws Exception;

	/**
	 * Both paths are relative, so ffmpeg is looked up in the working directory; the Windows form
	 * is quoted so it can be placed inside a command string.
	 */
	protected String getFFMPEGPath() {
		if (!isWindows()) {
			return "./ffmpeg";
		} else {
			return "\".\\ffmpeg.exe\"";
		}
	}

	protected void deleteFile(String filePath) {
		File file = new File(filePath);
		file.delete();
	}

	protected void renameFile(String inputFilePath, String outputFilePath) {
		File inputFile = new File(inputFilePath);
		inputFile.renameTo(new File(outputFilePath));
	}

	protected String[] getCommand(String commandText) {
		String[] command;
		// On other systems bash -c parses the text, so pipes, quotes and redirects inside it take
		// effect; on Windows the whole text is passed as a single element.
		if (!isWindows()) {
			command = new String[] { "/bin/bash", "-c", commandText };
		} else {
			command = new String[] { commandText };
		}
		return command;
	}

	protected void executeCommand(String commandText) throws Exception {
		String[] command = getCommand(commandText);

		// Stderr is merged into stdout, and that stream is read to its end before waitFor, so the
		// child process cannot stall on a full output pipe.
		Process pr = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					pr.getInputStream()))) {
			while (reader.readLine() != null) {
				// discard process output
			}
			pr.waitFor();
		}
	}

	protected boolean isMac() {
		return System.getProperty("os.name").toLowerCase().contains("mac");
	}

	protected boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("win");
	}

	protected void checkIfFileExist(String filePath) throws Exception {
		File f = new File(filePath);
		// A directory at the path is treated the same as a missing file.
		if (!f.exists() || f.isDirectory()) {
			throw new Exception("File " + filePath + " doesn't exist");
		}
	}

	protected String getVideoStreamFFMpegOptions() {
		// The leading and trailing spaces let this fragment be pasted between other options; the
		// size reads as width*height, e.g. 640*480.
		return " -s " + getSizeString("*") + " -qscale:v 3 -vcodec mpeg4 -pix_fmt yuv420p ";
	}

	protected String getSizeString(String delimiter) {
		return requestedMetadata.getWidth() + delimiter
				+ requestedMetadata.getHeight();
	}

	protected String getAudioStreamFFMpegOptions() {
		return " -acodec aac -b:a 128k -ar "
				+ requestedMetadata.getAudioFormat().getSampleRate() + " ";
	}
}
