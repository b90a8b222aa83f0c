package com.ralrino.media.editor;

import com.xuggle.mediatool.MediaToolAdapter;
import com.xuggle.mediatool.event.AudioSamplesEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;

/**
 * Passes the samples of a separate audio file on as the editor's audio stream until it is
 * finished. The repeat time counts the passes over the file, starting at 1.
 */
public class AudioAdapter extends MediaToolAdapter {

    private MediaEditor editor;
    private volatile boolean finished;
    private int repeatTime = 1;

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

    public int getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(int repeatTime) {
        this.repeatTime = repeatTime;
    }

    @Override
    public void onAudioSamples(IAudioSamplesEvent event) {
        if (!isFinished()) {
            super.onAudioSamples(new AudioSamplesEvent(this, event.getAudioSamples(), getEditor().getAudioIndex()));
        }
    }
}
