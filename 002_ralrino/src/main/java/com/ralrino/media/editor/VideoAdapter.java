/*
 * Drops decoded audio samples and video pictures whose timestamps fall inside the editor's deleted
 * parts, shifts the rest by the editor's running offset, and hands them to the player and to
 * downstream listeners under fixed stream indices. isValid must run before a timestamp is shifted,
 * because it lowers the shared offset when a deleted part is entered. Video pictures also get the
 * current subtitle messages chosen and the user actions for their timestamp applied: overlays, a
 * timed pause for inserted parts, and replacement audio on its own thread. The appliedActions set
 * and the isMainAudioStreamSilent flag are the state shared between the decoding thread and those
 * helper threads.
 */
package com.ralrino.media.editor;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.entities.Message;
import com.ralrino.media.Metadata;
import com.ralrino.media.editor.listener.AudioListenerTemplate;
import com.ralrino.media.editor.tool.InsertPartAction;
import com.ralrino.media.editor.tool.UserAction;
import com.ralrino.media.editor.tool.UserActionPerformer;
import com.ralrino.media.editor.tool.UserActionQueue;
import com.ralrino.media.editor.tool.addimage.AddImageAction;
import com.ralrino.media.editor.tool.addstandalonetext.AddStandAloneTextAction;
import com.ralrino.media.editor.tool.addtextoverlay.AddTextOverlayAction;
import com.ralrino.media.editor.tool.replaceaudio.ReplaceAudioAction;
import com.ralrino.media.player.VideoPlayer;
import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.MediaToolAdapter;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.mediatool.event.AudioSamplesEvent;
import com.xuggle.mediatool.event.IAddStreamEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.ICloseCoderEvent;
import com.xuggle.mediatool.event.ICloseEvent;
import com.xuggle.mediatool.event.IOpenCoderEvent;
import com.xuggle.mediatool.event.IOpenEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.mediatool.event.VideoPictureEvent;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.IError;
import com.xuggle.xuggler.IVideoPicture;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class VideoAdapter extends MediaToolAdapter {

    /**
     * The deleted part whose length was last taken off the offset. It is compared by reference, so
     * one part's length is subtracted only once while consecutive audio or video timestamps keep
     * falling inside it.
     */
    private Part currentPart = null;
    /**
     * Shifted timestamp of the last picture given to the player; it is not updated when there is
     * no player.
     */
    private long timestamp;
    private MediaEditor editor;
    private VideoPlayer player;
    private boolean hasValidPicture;
    /**
     * True while a replacement audio thread is playing; onAudioSamples then drops every
     * main-stream sample without validating it.
     */
    private boolean isMainAudioStreamSilent = false;
    /**
     * Recomputed on every isValid call: true while the checked time is before the editor's end.
     */
    private boolean hasValidParts;
    /**
     * Hash codes of insert-part and replace-audio actions already started. It is a concurrent set
     * because playback threads add to it too, and a false result from add means the action is
     * skipped.
     */
    private Set<Integer> appliedActions = ConcurrentHashMap.newKeySet();
    /**
     * May be null, in which case addEffects applies nothing.
     */
    private UserActionQueue userActionQueue;
    /**
     * Reader for the current replacement-audio pass, opened by the playback loop and closed either
     * there or by the listener once the action's end is reached.
     */
    private IMediaReader audioReader;

    public MediaEditor getEditor() {
        return editor;
    }

    public void setEditor(MediaEditor editor) {
        this.editor = editor;
    }

    public Part getCurrentPart() {
        return currentPart;
    }

    public void setCurrentPart(Part currentPart) {
        this.currentPart = currentPart;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean hasValidPicture() {
        return hasValidPicture;
    }

    public void setHasValidPicture(boolean hasValidPicture) {
        this.hasValidPicture = hasValidPicture;
    }

    public boolean hasValidParts() {
        return hasValidParts;
    }

    private void setHasValidParts(boolean hasValidParts) {
        this.hasValidParts = hasValidParts;
    }

    /**
     * The player is set only when the editor is also a VideoPlayer; otherwise it stays null and
     * frames only go to downstream listeners.
     */
    public VideoAdapter(MediaEditor editor, UserActionQueue userActionQueue) {
        setHasValidPicture(false);
        setHasValidParts(true);
        setEditor(editor);
        if (editor instanceof VideoPlayer) {
            setPlayer((VideoPlayer) editor);
        }
        this.userActionQueue = userActionQueue;
    }

    /**
     * if the timestamp is inside one of the
     * editor's deleted parts then it's invalid (false)
     * otherwise it's valid (true)
     *
     * @param time timestamp
     * @return validity
     */
    public boolean isValid(long time) {
        boolean isValid = true;

        setHasValidParts(time < getEditor().getEnd());
        // Every deleted part is checked, without stopping at the first match. Example: offset 0
        // and a deleted part of 2,000,000 to 5,000,000 (length 3,000,000). A sample at 2,100,000
        // is invalid and the offset becomes -3,000,000, so a later sample at 6,000,000 is valid
        // and is shifted to 3,000,000.
        for (Part part : getEditor().getDeletedParts()) {
            if (part.contains(time)) {
                isValid = false;
                if (getCurrentPart() != part) {
                    getEditor().setOffset(getEditor().getOffset() - part.getLength()); // update the offset
                    setCurrentPart(part);
                }
            }
        }
        return isValid;
    }

    @Override
    public void onAudioSamples(IAudioSamplesEvent event) {
        if (!isMainAudioStreamSilent) {
            IAudioSamples samples = event.getAudioSamples();
            // Validation comes before the shift because isValid may change the offset that is
            // added next.
            if (!isValid(samples.getTimeStamp())) {
                return; // invalid crop
            }
            // When the editor has a new audio stream, original samples are still validated but are
            // neither played nor forwarded.
            if (!getEditor().hasNewAudioStream()) {
                samples.setTimeStamp(samples.getTimeStamp() + getEditor().getOffset());
                // The player plays the sample only if it has no replacement stream of its own;
                // forwarding uses the editor's audio index either way. A null event timestamp is
                // passed as -1.
                if (getPlayer() != null && !getPlayer().hasNewAudioStream()) {
                    getPlayer().play(samples, event.getTimeStamp() != null ? event.getTimeStamp() : -1);
                }
                super.onAudioSamples(new AudioSamplesEvent(this, samples, getEditor().getAudioIndex()));
            }
        }
    }

    @Override
    public void onVideoPicture(IVideoPictureEvent event) {
        IVideoPicture picture = event.getMediaData();
        if (!isValid(picture.getTimeStamp())) {
            return;// invalid crop
        }
        setHasValidPicture(true);
        picture.setTimeStamp(picture.getTimeStamp() + getEditor().getOffset());
        // The editor length follows the shifted timestamp of the latest accepted picture.
        getEditor().setLength(picture.getTimeStamp());
        // The message list is rebuilt for every picture.
        getEditor().getCurrentMessages().clear();
        for (Message message : getEditor().getMessages()) {
            // The message time is made relative to the editor start in milliseconds, converted to
            // microseconds and shifted by the offset. Example: a message 3000 ms after the start
            // with offset -1,000,000 gives 2,000,000. It is shown for pictures from 2,000,000 up
            // to 2,000,000 plus SUBTITLES_TIMEOUT.
            long start = message.getTime().getTime() - getEditor().getStartDate().getTime();
            long time = TimeUnit.MILLISECONDS.toMicros(start) + getEditor().getOffset();
            if (time <= picture.getTimeStamp() && time >= picture.getTimeStamp() - MediaEditor.SUBTITLES_TIMEOUT) {
                getEditor().getCurrentMessages().add(message);
            }
        }
        // Actions are looked up with the event's unshifted timestamp, which may be null, not with
        // the shifted picture timestamp.
        picture = addEffects(picture, event.getTimeStamp());
        if (getPlayer() != null) {
            getPlayer().play(picture, event.getTimeStamp() != null ? event.getTimeStamp() : -1);
            setTimestamp(picture.getTimeStamp());
        }
        // Downstream listeners always get the picture under UserActionPerformer.VIDEO_INDEX,
        // whether or not a player exists.
        super.onVideoPicture(new VideoPictureEvent(this, picture, UserActionPerformer.VIDEO_INDEX));
    }

    /**
     * add effects (overlay images, inserted parts, replaced audio)
     * according to the user action queue
     *
     * @param picture
     * @param timestamp
     * @return picture with effects
     */
    private IVideoPicture addEffects(IVideoPicture picture, Long timestamp) {
        try {
            if (userActionQueue != null) {
                // Each action receives the picture left by the previous one. If any action throws,
                // the rest are skipped and the picture as modified so far is returned.
                List<UserAction> actions = userActionQueue.getActionsByTimestamp(timestamp);
                if (actions.size() > 0) {
                    for (UserAction action : actions) {
                        picture = applyUserAction(picture, action, timestamp);
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return picture;
    }

    /**
     * apply user actions: overlay images, inserted parts, replaced audio
     *
     * @param picture
     * @param action
     * @param videoTimestamp
     * @return picture with action
     * @throws Exception
     */
    private IVideoPicture applyUserAction(IVideoPicture picture, UserAction action, Long videoTimestamp) throws Exception {
        // The text overlay is centred over the existing frame, while stand-alone text and images
        // are centred on a black fill.
        if (action instanceof AddTextOverlayAction) {
            picture = PreviewPlayerUtils.addImageOverlay(picture, ((AddTextOverlayAction) action).getImagePath());
        } else if (action instanceof AddStandAloneTextAction) {
            picture = PreviewPlayerUtils.addStandAloneImageOverlay(picture, ((AddStandAloneTextAction) action).getImagePath());
        } else if (action instanceof AddImageAction) {
            picture = PreviewPlayerUtils.addStandAloneImageOverlay(picture, ((AddImageAction) action).getImagePath());
        } else if (action instanceof InsertPartAction) {
            int hashCode = Objects.hashCode(action);
            // An inserted part runs once per hash code: the frame shows its image, and the
            // editor's sleep flag stays set for the part's duration. Duration is divided by 1000
            // for the millisecond timer, so 3,000,000 gives a 3000 ms delay. The timer is a
            // daemon, so it does not keep the JVM running.
            if (appliedActions.add(hashCode)) {
                picture = PreviewPlayerUtils.addStandAloneImageOverlay(picture, ((InsertPartAction) action).getImagePath());
                editor.setSleep(true);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        editor.setSleep(false);
                    }
                };
                long delay = ((InsertPartAction) action).getDuration() / 1000;
                Timer timer = new Timer(true);
                timer.schedule(task, delay);
            }
        } else if (action instanceof ReplaceAudioAction) {
            // Replacement audio leaves the picture unchanged and is started asynchronously.
            playAudioPart(action, videoTimestamp);
        }
        return picture;
    }

    /**
     * start new thread that plays the replacement audio
     * in the player while the main audio stream is silent
     *
     * @param action
     * @param videoTimestamp
     */
    private void playAudioPart(final UserAction action, final Long videoTimestamp) {
        // A thread starts on every call, but it does work only the first time the action's hash
        // code is added.
        new Thread() {
            @Override
            public void run() {
                int hashCode = Objects.hashCode(action);
                if (appliedActions.add(hashCode)) {
                    // Main audio is muted before the replacement line is opened.
                    isMainAudioStreamSilent = true;
                    try {
                        final Metadata audioMetadata = initializeModifiedAudioLine();
                        final AudioAdapter audioAdapter = new AudioAdapter(getEditor());
                        audioAdapter.addListener(new AudioListenerTemplate() {
                            @Override
                            public void onAudioSamples(IAudioSamplesEvent event) {
                                // Position on the action timeline is the action start, plus one
                                // file duration for each earlier pass, plus the sample time. Start
                                // 10,000,000, duration 4,000,000, pass count 2 and sample
                                // 1,000,000 give 15,000,000.
                                long currentTimestamp = action.getStartTime() + ((audioAdapter.getPassCount() - 1) * audioMetadata.getDuration()) + event.getTimeStamp();
                                // Samples are played only while the computed position is before
                                // the action's end; the first sample at or past the end stops the
                                // reader and unmutes the main stream.
                                boolean isBeforeEnd = currentTimestamp < action.getEndTime();
                                if (isBeforeEnd) {
                                    IAudioSamples samples = event.getAudioSamples();
                                    if (getPlayer() != null) {
                                        getPlayer().playModifiedPart(samples, event.getTimeStamp() != null ? event.getTimeStamp() : -1);
                                    }
                                } else { // stop reader
                                    audioAdapter.setFinished(true);
                                    audioReader.close();
                                    audioReader = null;
                                    isMainAudioStreamSilent = false;
                                }
                            }
                        });
                        // The file is replayed pass after pass until the action's end is reached
                        // or the player stops, and each pass opens a fresh reader.
                        while (!audioAdapter.isFinished() && !getPlayer().isStopped()) {
                            try {
                                audioReader = ToolFactory.makeReader(new File(((ReplaceAudioAction) action).getAudioFilePath()).getCanonicalPath());
                                audioReader.open();
                                // When the pass count is 1, playback starts as far into the file
                                // as the video is past the action start; start 10,000,000 and
                                // video 12,500,000 give 2,500,000. Later passes start at 0.
                                seek(audioReader, audioAdapter.getPassCount() == 1 ? videoTimestamp - action.getStartTime() : 0);
                                IError error = null;
                                audioReader.addListener(audioAdapter);
                                // Packets are read until readPacket returns an error, such as at
                                // end of file, or until the player stops or the adapter finishes.
                                while (error == null && !getPlayer().isStopped() && !audioAdapter.isFinished()) {
                                    try {
                                        error = audioReader.readPacket();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Incrementing the count makes the listener add one more file
                                // duration to each sample position.
                                audioAdapter.setPassCount(audioAdapter.getPassCount() + 1);
                                audioReader.close();
                            } catch (Exception ignored) {

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            private Metadata initializeModifiedAudioLine() throws IOException, LineUnavailableException {
                // The line is requested with the player's main audio format, but it is opened with
                // the replacement file's format.
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, getPlayer().getMetadata().getAudioFormat());
                File file = new File(((ReplaceAudioAction) action).getAudioFilePath());
                Metadata m = new Metadata(file, file, new LocaleMessageSource(), false);
                getPlayer().setModifiedAudioLine((SourceDataLine) AudioSystem.getLine(info));
                getPlayer().getModifiedAudioLine().open(m.getAudioFormat());
                getPlayer().getModifiedAudioLine().start();
                return m;
            }
        }.start();
    }

    /**
     * Seek to a certain timestamp in the audio
     *
     * @param reader
     * @param seek   position
     */
    public void seek(IMediaReader reader, long seek) {
        if (reader != null) {
            // Seeks stream 0 to the nearest key frame at or before the target, with 0 as the lower
            // bound; the result of the seek is ignored.
            reader.getContainer().seekKeyFrame(0, 0, seek, seek, 0);
        }
    }

    /**
     * These empty overrides replace MediaToolAdapter's default behaviour of passing these events
     * on, so downstream listeners never receive stream, open, close or coder events from this
     * adapter.
     */
    @Override
    public void onAddStream(IAddStreamEvent event) {
    }

    @Override
    public void onClose(ICloseEvent event) {
    }

    @Override
    public void onOpen(IOpenEvent event) {
    }

    @Override
    public void onOpenCoder(IOpenCoderEvent event) {
    }

    @Override
    public void onCloseCoder(ICloseCoderEvent event) {
    }
}
