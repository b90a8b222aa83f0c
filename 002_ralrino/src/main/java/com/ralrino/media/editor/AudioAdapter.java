/*
 * Sits between a reader of the separate audio file and a listener. Each audio samples event is
 * sent on again with this adapter as its source and the editor's audio stream index, until
 * finished is set.
 */
package com.ralrino.media.editor;

import com.xuggle.mediatool.MediaToolAdapter;
import com.xuggle.mediatool.event.AudioSamplesEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;

/**
 * Passes the samples of a separate audio file on as the editor's audio stream until it is
 * finished. The pass count counts the passes over the file, starting at 1.
 */
public class AudioAdapter extends MediaToolAdapter {

    /**
     * Supplies the audio index used to restamp every event.
     */
    private MediaEditor editor;
    /**
     * volatile, so a write is seen by any thread that reads it.
     */
    private volatile boolean finished;
    /**
     * MediaEditor uses (passCount - 1) × the audio's duration as the time offset of the current
     * pass.
     */
    private int passCount = 1;

    public AudioAdapter(MediaEditor editor) {
        this.editor = editor;
    }

    public MediaEditor getEditor() {
        return editor;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getPassCount() {
        return passCount;
    }

    public void setPassCount(int passCount) {
        this.passCount = passCount;
    }

    @Override
    public void onAudioSamples(IAudioSamplesEvent event) {
        if (!isFinished()) {
            // The index is 1 when a video stream comes first and 0 for MP3, so the samples land in
            // the output's audio stream.
            super.onAudioSamples(new AudioSamplesEvent(this, event.getAudioSamples(), getEditor().getAudioIndex()));
        }
    }
}
