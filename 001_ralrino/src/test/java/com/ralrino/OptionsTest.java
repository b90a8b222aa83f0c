/*
 * Tests three things through their real files and threads. Settings must save the options to
 * settings.txt and load them back. RegistryUtil must write and read back the two start-up flags.
 * FileCleaner must delete recordings and logs older than the purge age while keeping newer ones.
 */
package com.ralrino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrino.tools.FileCleaner;
import com.ralrino.ui.util.RegistryUtil;

import java.io.File;

import org.junit.Test;

public class OptionsTest {

    static {
        // Set in a static block, so it is in place before any test method touches the classes that
        // read os.name.
        System.setProperty("os.name", "Linux (Wine)");
    }

    @Test
    public void optionsAreSavedToSettingsFileAndLoadedBack() throws Exception {
        assertTrue(FileHelper.createDirs(Settings.getStoreRoot()));
        Settings.setOptPurge("Older than one week");
        Settings.setOptStartRecording(true);
        Settings.setOptSendMsg(false);
        Settings.setOptAlwaysOnTop(false);
        Settings.setPromtEvernote(false);
        // save must return true and write each option as a "NAME: value" line, as the check of the
        // purge line shows.
        assertTrue(Settings.save());
        File settingsFile = new File(Settings.getStoreRoot(), "settings.txt");
        assertTrue(FileHelper.readFile(settingsFile).toString().contains("OPTION-PURGE: Older than one week"));

        // Every option is flipped in memory, so the asserts below pass only if load restores them
        // from the file.
        Settings.setOptPurge("Never");
        Settings.setOptStartRecording(false);
        Settings.setOptSendMsg(true);
        Settings.setOptAlwaysOnTop(true);
        Settings.setPromtEvernote(true);
        assertTrue(Settings.load());
        assertTrue(settingsFile.delete());
        assertEquals("Older than one week", Settings.getOptPurge());
        assertTrue(Settings.getOptStartRecording());
        assertFalse(Settings.getOptSendMsg());
        assertFalse(Settings.getOptAlwaysOnTop());
        assertFalse(Settings.getPromtEvernote());
    }

    @Test
    public void startWithTheSystemIsWrittenToTheRegistryAndReadBack() {
        // startUp takes two flags, and checkStartUp returns them as a two-element array in the
        // same order.
        assertTrue(RegistryUtil.startUp(true, true));
        assertArrayEquals(new Boolean[] { true, true }, RegistryUtil.checkStartUp());
        assertTrue(RegistryUtil.startUp(true, false));
        assertArrayEquals(new Boolean[] { true, false }, RegistryUtil.checkStartUp());
        assertTrue(RegistryUtil.startUp(false, false));
        assertArrayEquals(new Boolean[] { false, false }, RegistryUtil.checkStartUp());
    }

    @Test
    public void purgeDeletesOlderRecordingsAndLogs() throws Exception {
        Settings.setOptPurge("Older than one day");
        File oldRecord = file(Settings.getStoreFolder(), "old.mp3", 2);
        File newRecord = file(Settings.getStoreFolder(), "new.mp3", 0);
        File oldLog = file(Settings.getLogsFolder(), "old.log", 2);
        // The constructor alone starts the purge, which runs asynchronously. The loop therefore
        // polls up to 500 × 20 ms = 10 s for both old files to disappear.
        new FileCleaner();
        for (int i = 0; i < 500 && (oldRecord.exists() || oldLog.exists()); i++) {
            Thread.sleep(20);
        }
        assertFalse(oldRecord.exists());
        assertFalse(oldLog.exists());
        assertTrue(newRecord.exists());
    }

    private static File file(String folder, String name, int daysOld) throws Exception {
        assertTrue(FileHelper.createDirs(folder));
        File file = new File(folder, name);
        assertTrue(FileHelper.createFile(file.getPath()));
        // 24L makes the product long; in int it would overflow from 25 days on (25 × 86,400,000 =
        // 2,160,000,000 > 2,147,483,647).
        assertTrue(file.setLastModified(System.currentTimeMillis() - daysOld * 24L * 60 * 60 * 1000));
        return file;
    }
}
