/*
 * Static helpers that load images bundled beside the classes, create folders and files, and read
 * and write whole text files with the platform charset. They also build record and log paths from
 * the folders held in Settings. Record and log files share one name stem, so getLogFilePath can
 * map a record path to its log path by plain text replacement.
 */
package com.ralrino;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Date;

import javax.swing.ImageIcon;

public class FileHelper {

	public static Image getImage(String fileName) {
		return getImageIcon(fileName).getImage();
	}
	
	public static ImageIcon getImageIcon(String fileName) {
		// A missing image yields null here, so getImage needs the file to exist.
		URL imgURL = FileHelper.class.getResource("resources/" + fileName);
		if (imgURL != null) {
		    return new ImageIcon(imgURL);
		} else {
		    System.err.println("Couldn't find file: " + fileName);
		    return null;
		}
	}
	
	public static boolean createDirs(String dirPath) {
		File dir = new File(dirPath);
		// Returns true when the path already exists, and also when mkdirs creates it along with
		// any missing parents.
		return dir.exists() || dir.mkdirs();
	}
	
	public static boolean createFile(String filePath) {
		File file = new File(filePath);
		try {
			// createNewFile returns false for an existing file, so the exists check counts that
			// case as success; an IOException yields false.
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static StringBuffer readFile(File file) throws IOException {
		return readStream(new FileInputStream(file));		
	}

	/**
	 * Takes ownership of the stream: the finally block closes it whether reading succeeds or
	 * throws.
	 */
	public static StringBuffer readStream(InputStream stream) throws IOException {
		try {
			StringBuffer content = new StringBuffer(100);
			int length;
			char[] buffer = new char[1024];
			Reader reader = new InputStreamReader(stream);
			while((length = reader.read(buffer)) != -1) {
				// Decodes with the platform default charset, the same one writeFile's getBytes()
				// uses.
				content.append(buffer, 0, length);
			}
			return content;
		} finally {
			closeStream(stream);
		}
	}
	
	public static void writeFile(File file, String content) throws IOException {
		// FileOutputStream truncates an existing file, so the content replaces it entirely.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes());
			out.flush();
		} finally {
			closeStream(out);			
		}
	}

	/**
	 * Accepts any object but closes only input and output streams; null is ignored, and a failed
	 * close is printed, not rethrown.
	 */
	private static void closeStream(Object stream) {
		if (stream != null) {
			try {
				if (stream instanceof InputStream) 
					((InputStream) stream).close();
				else if (stream instanceof OutputStream) 
					((OutputStream) stream).close();
				else
					System.out.println("Warning: what have you passed into the method 'closeStream'? (" + stream.getClass().getName() + ")");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getPath(String path) {
		return getPath(path, Constant.FILE_SEPARATOR);
	}

	public static String getPath(String path, String fileSeparator) {
		// Example: with "/" as separator, "records" becomes "records/", while "records/" comes
		// back unchanged.
		return path.endsWith(fileSeparator) ? path : path + fileSeparator;
	}

	public static String getRecordFilePath() {
		String recordFileName = Constant.FILENAME_PREFIX
		        + Constant.FILENAME_TIMESTAMP.format(new Date());
		return Settings.getStoreFolder() + recordFileName + Constant.FILENAME_EXTENSION;
	}

	public static String getSystemLogFilePath() {
	    return Settings.getLogsFolder() + Constant.SYSTEM_LOG_FILE_NAME;
	}
	
	public static String getLogFilePath(String recordPath) {
		// Example: with store root "/u/App/", "/u/App/records/Skype call X.mp3" becomes
		// "/u/App/logs/Skype call X.log". Both replacements are literal and hit every occurrence.
		return recordPath.replace(Settings.getStoreFolder(), Settings.getLogsFolder()).
			replace(Constant.FILENAME_EXTENSION, Constant.LOG_FILE_EXTENSION);
	}

	
}
