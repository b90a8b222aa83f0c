/*
 * Drives the whole recording path once for the class. Two loopback sockets connect to the
 * ServerSocketsManager's ports, each sends 3 s of silent PCM, and StreamProcessor mixes them into
 * its pipe. Mp3Encoder, started from the save-data handler, encodes the pipe to call.mp3. Both
 * tests then read that one file: its length and rate, then the tags written into it.
 */
package com.ralrino.skype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrino.mp3.Mp3Encoder;
import com.ralrino.mp3.Mp3TagWriter;
import com.ralrino.ui.model.EvernoteModel;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordingPipelineTest {
    private static final int SECONDS = 3;
    /**
     * Held in a static field because LogManager keeps loggers only weakly; without it the level
     * could be lost.
     */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File mp3;
    /**
     * Written by the encoder thread; the latch await gives the test thread a consistent view of
     * it.
     */
    private static int consumedByte;

    @BeforeClass
    public static void recordTwoStreams() throws Exception {
        TAGGER_LOG.setLevel(Level.WARNING);
        mp3 = folder.newFile("call.mp3");
        final ServerSocketsManager manager = new ServerSocketsManager();
        final StreamProcessor processor = new StreamProcessor(manager);
        manager.init(processor);
        final CountDownLatch encoded = new CountDownLatch(1);
        Mp3Encoder.setEncoderActionHandler(new EncoderActionHandler() {
            public void handle(String filePath, int consumed) {
                consumedByte = consumed;
                encoded.countDown();
            }
        });
        processor.setSaveDataHandler(new RecorderActionHandler() {
            public void handle() {
                // The encoder gets its own thread because Mp3Encoder.main blocks until the pipe
                // closes.
                new Thread(() -> Mp3Encoder.main(processor, new String[] { mp3.getPath() })).start();
            }
        });
        int[] ports = new int[2];
        Socket[] sockets = new Socket[2];
        for (int i = 0; i < 2; i++) {
            ports[i] = manager.getFreePort();
            sockets[i] = new Socket(InetAddress.getLoopbackAddress(), ports[i]);
            // A port leaves freePorts once its connection is accepted, so both streams are
            // registered before the processor starts.
            while (manager.freePorts.contains(ports[i])) {
                Thread.sleep(10);
            }
        }
        Thread.sleep(200);
        processor.startProcessor();
        for (final Socket socket : sockets) {
            new Thread(() -> {
                try (OutputStream out = socket.getOutputStream()) {
                    // 3 × 16000 × 2 = 96,000 zero bytes per socket, i.e. 3 s of 16-bit mono at 16
                    // kHz; mixing both still yields 96,000 bytes.
                    out.write(new byte[SECONDS * 16000 * 2]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
        }
        // Both ports go back to freePorts only after each stream has ended, so the mix is complete
        // before stopping.
        while (!manager.freePorts.contains(ports[0]) || !manager.freePorts.contains(ports[1])) {
            Thread.sleep(10);
        }
        // Stopping closes the pipe, which ends the encoder loop and fires the handler.
        processor.stopProcessor();
        assertTrue(encoded.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void mixedStreamsAreEncodedToMp3OfTheCallLength() throws Exception {
        // A 16-byte tolerance allows for the mixer's sample alignment at the stream ends.
        assertEquals(SECONDS * 16000 * 2, consumedByte, 16);
        MP3AudioHeader header = (MP3AudioHeader) AudioFileIO.read(mp3).getAudioHeader();
        assertEquals(16000, header.getSampleRateAsNumber());
        assertEquals(SECONDS, header.getPreciseTrackLength(), 0.2);
    }

    @Test
    public void tagsAreWrittenToTheRecording() throws Exception {
        CallTracker callTracker = new CallTracker();
        // reset then finish give the tracker a start and end, which the comment tag is built from.
        callTracker.reset();
        callTracker.finish();
        EvernoteModel model = EvernoteModel.createDefaultEvernoteModel();
        model.setTitle("Call with Alice");
        assertTrue(new Mp3TagWriter(model).writeTags(mp3.getPath(), callTracker));
        Tag tag = AudioFileIO.read(mp3).getTag();
        assertEquals("Call with Alice", tag.getFirst(FieldKey.TITLE));
        assertTrue(tag.getFirst(FieldKey.COMMENT).startsWith("Start: "));
        assertEquals("Conversation", tag.getFirst(FieldKey.GENRE));
    }
}
