/*
 * Tests the recorder window's Evernote behaviour against a local service that is started once for
 * the class. The tests cover which send flag is chosen from the prompt setting, the login and an
 * earlier post, and check that sending a recording writes a note with the description's time
 * placeholders filled in. They also check that the Evernote tab keeps its loaded notebooks and
 * refuses a wrong password. All tests share one static window and the global Settings, so each
 * test sets the settings it relies on first. Private members are reached by reflection.
 */
package com.ralrino.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrino.FileHelper;
import com.ralrino.Settings;
import com.ralrino.evernote.EvernoteProcessorTest;
import com.ralrino.skype.CallTracker;
import com.ralrino.ui.SkypeRecorder.SendFlag;
import com.ralrino.ui.component.EvernotePanel;
import com.ralrino.ui.model.NotebookModel;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Random;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class SkypeRecorderTest {
    /**
     * Shared by all tests, so state such as evernotePosted carries over from one test to the next.
     */
    private static SkypeRecorder window;
    /**
     * Folder the local service writes its notes to; the first note posted lands in note1.
     */
    private static Path notes;

    @BeforeClass
    public static void openWindow() throws Exception {
        // Started once for the class; the folder it returns is read back by the send test.
        notes = EvernoteProcessorTest.startService();
        // The store folder must exist before the send test writes its recording into it.
        assertTrue(FileHelper.createDirs(Settings.getStoreFolder()));
        window = new WinSkypeRecorder(new String[0]);
    }

    /**
     * Sets the prompt setting, the login and the posted flag, then calls the private getSendFlag
     * by reflection. The password is always set, so an empty login is the only missing credential
     * tried.
     */
    private static SendFlag sendFlag(boolean prompt, String login, boolean posted) throws Exception {
        Settings.setPromtEvernote(prompt);
        Settings.setLogin(login);
        Settings.setPassword("secret");
        window.evernotePosted = posted;
        Method getSendFlag = SkypeRecorder.class.getDeclaredMethod("getSendFlag");
        getSendFlag.setAccessible(true);
        return (SendFlag) getSendFlag.invoke(window);
    }

    @Test
    public void sendFlagFollowsPromptCredentialsAndEarlierPost() throws Exception {
        // With prompting off, an earlier post turns SEND into DATA, an empty login gives AUTH, and
        // both together give AUTH_AND_DATA. With prompting on, the result matches an earlier post:
        // DATA with a login and AUTH_AND_DATA without one.
        assertEquals(SendFlag.SEND, sendFlag(false, "alice", false));
        assertEquals(SendFlag.DATA, sendFlag(false, "alice", true));
        assertEquals(SendFlag.AUTH, sendFlag(false, "", false));
        assertEquals(SendFlag.AUTH_AND_DATA, sendFlag(false, "", true));
        assertEquals(SendFlag.DATA, sendFlag(true, "alice", false));
        assertEquals(SendFlag.AUTH_AND_DATA, sendFlag(true, "", false));
    }

    @Test
    public void sendPostsRecordingWithDescriptionFilledIn() throws Exception {
        // Asserting SEND here also leaves evernotePosted false, which the wait loop below watches.
        assertEquals(SendFlag.SEND, sendFlag(false, "alice", false));
        Settings.setEnTitle("Call");
        // The note must carry the call's start and end in the medium date-time format in place of
        // the placeholders, with the newline turned into <br/>, as asserted below.
        Settings.setEnDescription("From <START_TIME>\nto <END_TIME>");
        Settings.setEnNotebook(NotebookModel.createEmpty());
        CallTracker call = window.getRecorder().getCallTracker();
        // reset followed by finish gives the call the start and end times used in the expected
        // text.
        call.reset();
        call.finish();
        File mp3 = new File(Settings.getStoreFolder(), "Skype call 1.mp3");
        byte[] bytes = new byte[4096];
        // A fixed seed makes the content repeatable; it is compared byte for byte with the stored
        // attachment.
        new Random(1).nextBytes(bytes);
        Files.write(mp3.toPath(), bytes);
        window.filePath = mp3.getPath();

        // Clicks through the first action listener on the event thread. Posting completes later,
        // so the loop polls evernotePosted for at most 100 × 100 ms = 10 s.
        SwingUtilities.invokeAndWait(() -> window.sendButton.getActionListeners()[0].actionPerformed(null));
        for (int i = 0; i < 100 && !window.evernotePosted; i++) {
            Thread.sleep(100);
        }

        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        String note = new String(Files.readAllBytes(notes.resolve("note1/note.txt")), "UTF-8");
        // The empty notebook model is posted into the service's notebook named Main.
        assertTrue(note.startsWith("Title: Call\nNotebook: Main\n"));
        assertTrue(note.contains("<div><p>From " + format.format(call.getStartTime()) + "<br/>to " + format.format(call.getEndTime()) + "</p></div>"));
        // The recording is stored next to note.txt under its own file name.
        assertArrayEquals(bytes, Files.readAllBytes(notes.resolve("note1").resolve(mp3.getName())));
    }

    @Test
    public void evernoteTabKeepsLoadedNotebooksAndRefusesAWrongPasswordOnEveryApply() throws Exception {
        Settings.setLogin("alice");
        Settings.setPassword("secret");
        Settings.setEnNotebook(NotebookModel.createEmpty());
        JComboBox<?> notebooks = panelField("notebookCb");
        JTextField login = panelField("loginField");
        JTextField password = panelField("passwordField");
        // Everything runs on the event thread: load the panel, click the load-notebooks button,
        // then fire a key release on the login field as typing would.
        SwingUtilities.invokeAndWait(() -> {
            window.evernotePanel.load();
            ((JButton) panelField("loadNoteBtn")).doClick();
            KeyEvent release = new KeyEvent(login, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener listener : login.getKeyListeners()) {
                listener.keyReleased(release);
            }
        });
        // The three notebooks loaded from the service must still be there after the key release on
        // the login field.
        assertEquals(3, notebooks.getItemCount());

        SwingUtilities.invokeAndWait(() -> password.setText("wrong"));
        // Applying twice checks that the wrong password is refused every time, not only the first;
        // the saved password stays "secret".
        assertFalse(saveEvernoteTabClosingItsError());
        assertFalse(saveEvernoteTabClosingItsError());
        assertEquals("secret", Settings.getPassword());
    }

    @SuppressWarnings("unchecked")
    private static <T> T panelField(String name) {
        try {
            Field field = EvernotePanel.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(window.evernotePanel);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Queues onSaveEvernoteTab with invokeLater rather than invokeAndWait, because it can open a
     * modal dialog. This thread polls every 100 ms and disposes any showing JDialog so the save
     * can return its result.
     */
    private static boolean saveEvernoteTabClosingItsError() throws Exception {
        FutureTask<Boolean> save = new FutureTask<>(window::onSaveEvernoteTab);
        SwingUtilities.invokeLater(save);
        while (!save.isDone()) {
            Thread.sleep(100);
            for (Window dialog : Window.getWindows()) {
                if (dialog instanceof JDialog && dialog.isShowing()) {
                    SwingUtilities.invokeLater(dialog::dispose);
                }
            }
        }
        return save.get();
    }
}
