package com.ralrino.skype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrino.FileHelper;
import com.ralrino.Settings;
import com.ralrino.mp3.Mp3Encoder;
import com.skype.Skype;
import com.skype.connector.AbstractConnectorListener;
import com.skype.connector.Connector;
import com.skype.connector.ConnectorMessageEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import skypestub.SkypeStub;

/**
 * Runs inside a session bus of its own (SkypeStandInTest starts it): one stand-in plays a call with
 * alice from 1 s to 5 s and one with bob from 7 s to 16 s, one Recorder follows them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkypeStandInSession {
    private static final int RATE = 16000;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled from connector threads, so the list is synchronized, and count locks it while
     * iterating.
     */
    private static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private static Recorder recorder;

    @BeforeClass
    public static void connect() throws Exception {
        try {
            // Any failure to reach the connector skips the whole class rather than failing it.
            Connector.getInstance().isRunning();
        } catch (Throwable e) {
            Assume.assumeNoException(e);
        }
        // The two sides carry distinct tones, 440 Hz and 1000 Hz, so the mix can be checked for
        // both.
        String speaker = wav("speaker.wav", 440);
        String mic = wav("mic.wav", 1000);
        new SkypeStub("--me", "me", "Me Myself", "--call", "alice", "Alice Smith", speaker, mic, "1", "3",
                "--call", "bob", "Bob Jones", speaker, mic, "7", "8").start();
        FileHelper.createDirs(Settings.getStoreFolder());
        FileHelper.createDirs(Settings.getLogsFolder());
        // Auto-recording is off, so the first test starts the recorder by hand and the second can
        // test the option.
        Settings.setOptStartRecording(false);
        recorder = new Recorder();
        recorder.connect();
        Connector.getInstance().addConnectorListener(new AbstractConnectorListener() {
            public void messageSent(ConnectorMessageEvent event) {
                sent.add(event.getMessage());
            }
        });
    }

    @Test
    public void recordsBothSidesOfTheCallAndStopsWhenItEnds() throws Exception {
        File mp3 = new File(Settings.getStoreFolder(), "alice.mp3");
        final CountDownLatch encoded = new CountDownLatch(1);
        Mp3Encoder.setEncoderActionHandler((filePath, consumedByte) -> encoded.countDown());
        assertTrue(recorder.start(mp3.getPath()));
        // The recorder must stop by itself when the call ends, within 15 s.
        waitFor(() -> !recorder.isStarted(), 15);
        assertTrue(encoded.await(10, TimeUnit.SECONDS));
        assertTrue(recorder.getCallTracker().wasInprogress());
        assertEquals("alice (Alice Smith)", recorder.getCallTracker().getParticipants());
        // Exactly one chat was opened with alice during the call.
        assertEquals(1, count("CHAT CREATE alice"));
        double[] amplitudes = amplitudes(mp3, 440, 1000, 2500);
        // Both tones are loud, above 3000 against the 8000 generated, while 2500 Hz, which nobody
        // sent, stays under 300.
        assertTrue(amplitudes[0] > 3000 && amplitudes[1] > 3000 && amplitudes[2] < 300);
        // Index 3 holds the decoded length, which must be about 3 s.
        assertEquals(3, amplitudes[3], 0.6);
    }

    @Test
    public void startsOnlyWithItsOptionAndNotAgainAfterAStopDuringTheCall() throws Exception {
        // Waits for the bob call; with the option off, 1.5 s into it nothing is recording.
        waitFor(recorder::hasActiveCalls, 15);
        Thread.sleep(1500);
        assertFalse(recorder.isStarted());
        // Turning the option on mid-call starts recording within 3 s.
        Settings.setOptStartRecording(true);
        waitFor(recorder::isStarted, 3);
        // After a manual stop, the recorder must not restart for the same call.
        recorder.stop();
        Thread.sleep(1500);
        assertFalse(recorder.isStarted());
        assertTrue(recorder.hasActiveCalls());
    }

    @Test
    public void trackerNamesEachParticipantOnceAndNotifiesEachUserOnceUntilReset() throws Exception {
        CallTracker tracker = new CallTracker();
        assertFalse(tracker.isInprogress());
        tracker.reset();
        assertTrue(tracker.isInprogress());
        tracker.addParticipant(Skype.getUser("bob"));
        tracker.addParticipant(Skype.getUser("carol"));
        tracker.addParticipant(Skype.getUser("bob"));
        // A duplicate is listed once; a user with a full name shows it in parentheses, and carol,
        // without one, shows only the ID.
        assertEquals("bob (Bob Jones), carol", tracker.getParticipants());
        tracker.sendChatMessage(Skype.getUser("carol"));
        // A second message to the same user opens no new chat until reset.
        tracker.sendChatMessage(Skype.getUser("carol"));
        assertEquals(1, count("CHAT CREATE carol"));
        // Before finish, the end time prints as unknown.
        assertTrue(tracker.toString().contains("End: unknown"));
        tracker.finish();
        assertFalse(tracker.isInprogress());
        assertFalse(tracker.wasInprogress());
        tracker.reset();
        assertEquals("", tracker.getParticipants());
        tracker.sendChatMessage(Skype.getUser("carol"));
        // After reset, carol can be notified again, so the total reaches two.
        assertEquals(2, count("CHAT CREATE carol"));
    }

    private static int count(String command) {
        int count = 0;
        synchronized (sent) {
            for (String message : sent) {
                // Commands are matched at the end of each sent message.
                count += message.endsWith(command) ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Polls every 100 ms and fails with "timed out" once the deadline passes.
     */
    private static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static String wav(String name, int hertz) throws Exception {
        // 10 s of 16-bit mono at 16 kHz: 16000 × 2 × 10 = 320,000 bytes.
        byte[] pcm = new byte[RATE * 2 * 10];
        for (int i = 0; i < pcm.length / 2; i++) {
            // Sine of amplitude 8000, written low byte first for little-endian PCM.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * hertz * i / RATE));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        File file = folder.newFile(name);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(RATE, 16, 1, true, false),
                pcm.length / 2), AudioFileFormat.Type.WAVE, file);
        return file.getPath();
    }

    /**
     * The amplitude of each frequency in the decoded MP3, then its length in seconds.
     */
    private static double[] amplitudes(File mp3, int... hertz) throws Exception {
        // Sums each decoded sample times cos and sin of every target frequency, a single-bin
        // Fourier transform. The magnitude times 2/n gives the tone's amplitude, so a pure sine of
        // amplitude 8000 yields about 8000. n counts samples at RATE, so 48,000 samples give 3.0
        // s.
        double[] re = new double[hertz.length];
        double[] im = new double[hertz.length];
        Bitstream bitstream = new Bitstream(new FileInputStream(mp3));
        Decoder decoder = new Decoder();
        long n = 0;
        for (Header header; (header = bitstream.readFrame()) != null; bitstream.closeFrame()) {
            SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            for (int i = 0; i < samples.getBufferLength(); i++, n++) {
                for (int k = 0; k < hertz.length; k++) {
                    re[k] += samples.getBuffer()[i] * Math.cos(2 * Math.PI * hertz[k] * n / RATE);
                    im[k] += samples.getBuffer()[i] * Math.sin(2 * Math.PI * hertz[k] * n / RATE);
                }
            }
        }
        bitstream.close();
        double[] result = new double[hertz.length + 1];
        for (int k = 0; k < hertz.length; k++) {
            result[k] = 2 * Math.hypot(re[k], im[k]) / n;
        }
        result[hertz.length] = (double) n / RATE;
        return result;
    }
}
