/*
 * Tests the MP3 player with a short silent recording. AdvancedPlayer, driving a fake audio device,
 * must flush and close the device and fire playbackFinished when playback ends. Closing an
 * Mp3Player that never played must end its named thread.
 */
package com.ralrino.mp3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrino.media.MediaFiles;

import java.io.File;
import java.io.FileInputStream;

import javazoom.jl.player.AudioDeviceBase;
import javazoom.jl.player.advanced.PlaybackEvent;
import javazoom.jl.player.advanced.PlaybackListener;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Mp3PlayerTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File mp3;

    @BeforeClass
    public static void makeRecording() throws Exception {
        mp3 = MediaFiles.silence(folder.getRoot());
    }

    @Test
    public void playingToTheEndDrainsAndClosesTheDevice() throws Exception {
        Device device = new Device();
        // A one-element array lets the anonymous listener set a flag the test can read.
        final boolean[] finished = new boolean[1];
        AdvancedPlayer player = new AdvancedPlayer(new FileInputStream(mp3), device);
        player.setPlayBackListener(new PlaybackListener() {
            public void playbackFinished(PlaybackEvent event) {
                finished[0] = true;
            }
        });
        // resume comes before play, and play returns only when the stream is done, so the asserts
        // see the finished state.
        player.resume();
        player.play();
        assertTrue(device.flushed);
        assertFalse(device.isOpen());
        assertTrue(finished[0]);
    }

    @Test
    public void closingAPausedPlayerEndsItsThread() throws Exception {
        Mp3Player mp3Player = new Mp3Player(mp3.getPath());
        Thread thread = null;
        // The player's thread is found by its name, since Mp3Player exposes no handle to it.
        for (Thread running : Thread.getAllStackTraces().keySet()) {
            if ("mp3-player-thread".equals(running.getName())) {
                thread = running;
            }
        }
        mp3Player.close();
        // Bounded wait, so a thread that ignores close fails the assert instead of hanging.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    /**
     * Device records whether the player flushed it; getPosition is fixed at 0 because no real
     * audio is written.
     */
    private static class Device extends AudioDeviceBase {
        private boolean flushed;

        protected void flushImpl() {
            flushed = true;
        }

        public int getPosition() {
            return 0;
        }
    }
}
