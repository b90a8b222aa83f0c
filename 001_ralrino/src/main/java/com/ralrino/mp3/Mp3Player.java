/*
 * Plays an MP3 file on a background thread started from the constructor, using the pause-capable
 * AdvancedPlayer. The thread runs the player until it finishes and then calls the end-play handler
 * if one is set by then. close, pause and play act on that same player from other threads.
 */
package com.ralrino.mp3;

import com.ralrino.Constant;
import com.ralrino.skype.RecorderActionHandler;
import com.ralrino.tools.CallLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class Mp3Player {
    private String fileName;
    private AdvancedPlayer player;
    private RecorderActionHandler endPlayHandler;

    public Mp3Player(String fileName) {
        this.fileName = fileName;
        try {
            CallLogger.logMessage("Playing file " + fileName);
            FileInputStream fileInputStream = new FileInputStream(fileName);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            player = new AdvancedPlayer(bufferedInputStream);
        } catch (Exception e) {
            CallLogger.logError("Can't create player object", e);
        }
        // Playback blocks until the stream ends or the player is closed, so it runs on its own
        // named thread. A handler set after this thread has finished is never called.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    player.play();
                    if (endPlayHandler != null) {
                        endPlayHandler.handle();
                    }
                } catch (Exception e) {
                    CallLogger.logError("MP3 play exception", e);
                }
            }
        };
        thread.setName(Constant.MP3_PLAYER_THREAD);
        thread.start();
    }

    public void setEndPlayHandler(RecorderActionHandler endPlayHandler) {
        this.endPlayHandler = endPlayHandler;
    }

    public void close() {
        if (player != null) {
            player.close();
        }
    }

    public void pause(){ 
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Despite its name this only resumes a paused player; playback itself was already started by
     * the constructor.
     */
    public void play(){
        if (player != null) {
            player.resume();
        }
    }

}
