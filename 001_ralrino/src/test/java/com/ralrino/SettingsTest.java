/*
 * Tests the Evernote part of settings.txt. Login, title, description and notebook must survive a
 * save and load. The password must not appear in plain text. A password line that cannot be
 * decrypted must make load wipe both login and password, in memory and in the file.
 */
package com.ralrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrino.ui.model.NotebookModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class SettingsTest {
    private final File file = new File(Settings.getStoreRoot(), "settings.txt");

    private void saveEvernoteSettings() {
        // save needs the store root folder to exist.
        file.getParentFile().mkdirs();
        Settings.setLogin("alice");
        Settings.setPassword("secret");
        Settings.setEnTitle("Call");
        // A newline in the description is stored as <br/>, so the setting stays on one line, and
        // load turns it back into a newline.
        Settings.setEnDescription("Start: <START_TIME>\nWith: <PARTICIPANTS>");
        Settings.setEnNotebook(new NotebookModel("guid-1", "Work"));
        assertTrue(Settings.save());
    }

    private String saved() throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void evernoteSettingsRoundTripWithEncryptedPassword() throws IOException {
        saveEvernoteSettings();
        assertTrue(saved().contains("EVERNOTE-LOGIN: alice\n"));
        // The password is stored encrypted; the plain value must not appear anywhere in the file.
        assertFalse(saved().contains("secret"));
        assertTrue(saved().contains("EVERNOTE-DESCRIPTION: Start: <START_TIME><br/>With: <PARTICIPANTS>\n"));
        // Clearing every field first proves that the values asserted after load come from the
        // file.
        Settings.setLogin("");
        Settings.setPassword("");
        Settings.setEnTitle("");
        Settings.setEnDescription("");
        Settings.setEnNotebook(NotebookModel.createEmpty());

        assertTrue(Settings.load());

        assertEquals("alice", Settings.getLogin());
        assertEquals("secret", Settings.getPassword());
        assertEquals("Call", Settings.getEnTitle());
        assertEquals("Start: <START_TIME>\nWith: <PARTICIPANTS>", Settings.getEnDescription());
        assertEquals(new NotebookModel("guid-1", "Work"), Settings.getEnNotebook());
    }

    @Test
    public void undecryptablePasswordForgetsCredentials() throws IOException {
        saveEvernoteSettings();
        // Swaps the stored password for plain text that cannot be decrypted.
        Files.write(file.toPath(), saved().replaceAll("EVERNOTE-PASSWORD: .*", "EVERNOTE-PASSWORD: secret").getBytes());

        assertTrue(Settings.load());

        assertEquals("", Settings.getLogin());
        assertEquals("", Settings.getPassword());
        // load saves again after dropping the credentials, so the file itself now holds empty
        // login and password lines.
        assertTrue(saved().contains("EVERNOTE-LOGIN: \nEVERNOTE-PASSWORD: \n"));
        // Settings other than the credentials still load.
        assertEquals("Call", Settings.getEnTitle());
    }
}
