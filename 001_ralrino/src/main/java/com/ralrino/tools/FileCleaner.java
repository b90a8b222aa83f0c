/*
 * Background thread that deletes old files from the store folder and the logs folder, then sleeps
 * for WAIT_TIME. A file counts as old when its last-modified time is older than the configured
 * purge period. Constructing the object names and starts the thread, so callers never call start.
 */
package com.ralrino.tools;

import com.ralrino.Constant;
import com.ralrino.Settings;

import java.io.File;

public class FileCleaner extends Thread {
    
    private static long WAIT_TIME = 600000; // 10 minutes
    
    public FileCleaner() {
        setName(Constant.FILE_CLEANER_THREAD);
        start();
    }
    
    @Override
    public void run() {
        while (true) {
            try {
                deleteOldFiles(Settings.getStoreFolder());
                deleteOldFiles(Settings.getLogsFolder());
                // The sleep comes after the sweeps, so the first cleanup runs as soon as the
                // thread starts.
                sleep(WAIT_TIME);
            } catch (InterruptedException ex) {
                StartupLogger.logError("File cleaner thread was interrupted", ex);
            }
        }
    }

    /**
     * Deletes files older than the configured purge period from given folder
     *
     * @param folder a folder with files
     */
    private void deleteOldFiles(String folder) {
        File dir = new File(folder);
        // -1 disables purging. It stays -1 when the setting has no OPTION_PURGE entry, and nothing
        // is deleted unless days is above 0.
        int days = -1;
        if (Constant.OPTION_PURGE.keySet().contains(Settings.getOptPurge())) {
            days = Constant.OPTION_PURGE.get(Settings.getOptPurge());
        }
        if (dir.exists() && days > 0) {
                    File files[] = dir.listFiles();
                    // The 24L keeps the product in long arithmetic; for example, 7 days puts the
                    // cutoff 604,800,000 ms before now.
                    long ts = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
                    for (File file: files) {
                        if (file.lastModified() < ts) {
                        if (!file.delete()) {
                            System.err.println("Unable to delete mp3 file or log file: " + file);
                        }
            }
        }
        }
    }
}
