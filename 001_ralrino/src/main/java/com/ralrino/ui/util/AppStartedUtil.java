/*
 * Uses an exclusive lock on app.lock under the store root to detect another running process. The
 * lock is kept in a static field so it lives until the JVM exits.
 */
package com.ralrino.ui.util;

import com.ralrino.FileHelper;
import com.ralrino.Settings;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Holds a lock on a file under the store root for as long as the program runs.
 */
public class AppStartedUtil {

    private static final String LOCK_FILE_NAME = "app.lock";

    private static FileLock lock;

    public static synchronized boolean isAppInstanceStarted() {
        // This process already holds the lock, so a repeat call reports no other instance.
        if (lock != null) {
            return false;
        }
        try {
            FileHelper.createDirs(Settings.getStoreRoot());
            lock = new RandomAccessFile(new File(Settings.getStoreRoot() + LOCK_FILE_NAME), "rw").getChannel().tryLock();
        } catch (Exception e) {
            // Any failure to create the folder or lock the file counts as another instance
            // running.
            return true;
        }
        // tryLock returns null when another process holds the lock.
        return lock == null;
    }
}
