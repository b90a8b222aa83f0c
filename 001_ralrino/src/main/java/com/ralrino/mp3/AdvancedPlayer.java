package com.ralrino.mp3;

import java.io.InputStream;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.advanced.PlaybackEvent;
import javazoom.jl.player.advanced.PlaybackListener;

/**
 * Mp3 player with pause and resume support.
 */
public class AdvancedPlayer extends javazoom.jl.player.advanced.AdvancedPlayer {
    private PlaybackListener listener;
    private AudioDevice audio;
    private volatile boolean closed = false;
    private boolean complete = false;
    /**
     * Starts false, so playback waits silently until resume() is called.
     */
    private volatile boolean playing = false;

    public AdvancedPlayer(InputStream stream) throws JavaLayerException {
        this(stream, FactoryRegistry.systemRegistry().createAudioDevice());
    }

    public AdvancedPlayer(InputStream stream, AudioDevice device) throws JavaLayerException {
        super(stream, device);
        audio = device;
    }

    @Override
    public synchronized void close() {
        closed = true;
        super.close();
    }

    @Override
    public void setPlayBackListener(PlaybackListener listener) {
        super.setPlayBackListener(listener);
        this.listener = listener;
    }


    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = true;
    }

    /**
     * Each loop pass uses up one frame of the budget whether a frame was decoded or the player
     * slept while paused. One second of pause spends 10 frames. Returns false once decodeFrame
     * reports the end of the stream; closing the player also ends the loop.
     */
    public boolean play(int frames) throws JavaLayerException {
        boolean ret = true;

        if (listener != null)
            listener.playbackStarted(createEvent(PlaybackEvent.STARTED));

        while (frames-- > 0 && ret && !closed) {
            if (playing)
                ret = decodeFrame();
            else {
                try {
                    // Polling every 100 ms means a resume takes effect within about that long. An
                    // interrupt is swallowed and the loop continues.
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
            }
        }

        final AudioDevice out = this.audio;
        if (out != null) {
            out.flush();
            // this may fail, so ensure object state is set up before
            // calling this method.
            synchronized (this) {
                // complete is true only if close() had not already been called.
                complete = (!closed);
                close();
            }

            if (listener != null) {
                listener.playbackFinished(createEvent(out, PlaybackEvent.STOPPED));
            }
        }
        return ret;
    }

    private PlaybackEvent createEvent(int id) {
        return createEvent(this.audio, id);
    }

    private PlaybackEvent createEvent(AudioDevice dev, int id) {
        return new PlaybackEvent(this, id, dev.getPosition());
    }
}
