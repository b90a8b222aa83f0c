/*
 * Runs EvernoteProcessor against a local Evernote stub that stores each posted note as a numbered
 * folder. The tests cover the notebook list, posting and quota use, rejected logins, and each
 * branch of addFile. These branches are the empty-recording threshold, the title and content
 * defaults, title truncation, an unknown notebook and the upload limit.
 */
package com.ralrino.evernote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Notebook;
import com.ralrino.evernote.exceptions.EvernoteAuthException;
import com.ralrino.evernote.exceptions.EvernoteEmptyFileException;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import evernotestub.EvernoteStub;

public class EvernoteProcessorTest {
    /**
     * Upload limit in bytes given to the stub; a recording this large must be refused for quota.
     */
    private static final long UPLOAD_LIMIT = 30000;
    private static Path notes;

    /**
     * Binds port 0 to get a free port and releases it for the stub. evernote.url is set before any
     * processor exists, so the processor connects to the stub. The stub config carries the user,
     * password, upload limit and notebook names. The returned folder is where posted notes appear.
     */
    public static Path startService() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("evernote.url", "http://127.0.0.1:" + port);
        return EvernoteStub.start(port, "alice:secret:" + UPLOAD_LIMIT + ":Main,Work");
    }

    @BeforeClass
    public static void startServiceForClass() throws IOException {
        notes = startService();
    }

    private static File recording(int size) throws IOException {
        File file = File.createTempFile("Skype call ", ".mp3");
        file.deleteOnExit();
        byte[] bytes = new byte[size];
        // Seeded with the size, so a given size always yields the same bytes.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static Path lastNote() {
        // Notes are numbered from 1 in posting order, so the entry count names the newest, e.g.
        // three entries gives note3.
        return notes.resolve("note" + notes.toFile().list().length);
    }

    private static String lastNoteText() throws IOException {
        return new String(Files.readAllBytes(lastNote().resolve("note.txt")), "UTF-8");
    }

    @Test
    public void postsRecordingToChosenNotebook() throws Exception {
        EvernoteProcessor processor = EvernoteProcessor.getInstance("alice", "secret");
        List<Notebook> notebooks = processor.getNotebooks();
        assertEquals("Main", notebooks.get(0).getName());
        assertEquals("Work", notebooks.get(1).getName());
        long quota = processor.getQuota();
        File file = recording(3000);

        // The arguments are title, ENML body, file path and notebook GUID; the body comes before
        // the audio in the en-note.
        processor.addFile("Call", "<div><p>With bob</p></div>", file.getPath(), notebooks.get(1).getGuid());

        byte[] bytes = Files.readAllBytes(file.toPath());
        // The en-media hash must be the MD5 of the file as hex.
        String hash = EvernoteProcessor.bytesToHex(MessageDigest.getInstance("MD5").digest(bytes));
        assertTrue(lastNoteText().startsWith("Title: Call\nNotebook: Work\n"));
        assertTrue(lastNoteText().contains("<en-note><div><p>With bob</p></div><en-media type=\"audio/mpeg\" hash=\"" + hash + "\"/></en-note>"));
        assertArrayEquals(bytes, Files.readAllBytes(lastNote().resolve(file.getName())));
        // Quota falls by more than the 3000 file bytes, since the note itself also counts.
        assertTrue(quota - processor.getQuota() > 3000);
    }

    @Test
    public void wrongPasswordIsRejected() throws Exception {
        try {
            // The constructor reports the EDAM code, here INVALID_AUTH.
            new EvernoteProcessor("alice", "wrong");
            fail();
        } catch (EvernoteAuthException e) {
            assertTrue(e.getMessage().contains("INVALID_AUTH"));
        }
        try {
            EvernoteProcessor.getInstance("alice", "wrong");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Evernote connection exception!", e.getMessage());
        }
    }

    @Test
    public void addFileBranches() throws Exception {
        EvernoteProcessor processor = new EvernoteProcessor("alice", "secret");
        // Taken before the branches so the empty-file case can prove nothing was posted.
        int posted = notes.toFile().list().length;
        try {
            // 1024 bytes counts as holding no voice, while 1025 below is posted, so the cut-off
            // lies between them.
            processor.addFile("Call", null, recording(1024).getPath(), null);
            fail();
        } catch (EvernoteEmptyFileException e) {
            assertEquals(posted, notes.toFile().list().length);
        }

        // A blank title becomes "Empty Title", a null notebook means Main, and a null body leaves
        // only the media in the note.
        processor.addFile(" ", null, recording(1025).getPath(), null);
        assertTrue(lastNoteText().startsWith("Title: Empty Title\nNotebook: Main\n"));
        assertTrue(lastNoteText().contains("<en-note><en-media "));

        // 300 x's come out as the first 252 plus "...", 255 characters in all.
        String title = new String(new char[300]).replace('\0', 'x');
        // A blank body and a blank notebook GUID are treated like null.
        processor.addFile(title, " ", recording(1025).getPath(), " ");
        assertTrue(lastNoteText().startsWith("Title: " + title.substring(0, 252) + "...\nNotebook: Main\n"));

        try {
            // An unknown notebook GUID raises EDAMNotFoundException keyed by that GUID.
            processor.addFile("Call", null, recording(2000).getPath(), "removed-notebook");
            fail();
        } catch (EDAMNotFoundException e) {
            assertEquals("removed-notebook", e.getKey());
        }
        try {
            processor.addFile("Call", null, recording((int) UPLOAD_LIMIT).getPath(), null);
            fail();
        } catch (EDAMUserException e) {
            assertEquals(EDAMErrorCode.QUOTA_REACHED, e.getErrorCode());
        }
    }
}
