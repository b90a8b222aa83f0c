/*
 * Holds the inputs of one edit and builds a new reading chain for each operation. A reader on the
 * media feeds a VideoAdapter, which feeds an adapter that draws subtitles, which feeds the
 * caller's listener: the writer for start, or a picture catcher for show. Each operation makes new
 * Metadata and a new reader and closes that reader at the end, so getReader and getMetadata hold
 * values only from the latest operation. Only the stopped flag ends start's loops early.
 */
package com.ralrino.media.editor;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.entities.Message;
import com.ralrino.media.Metadata;
import com.ralrino.media.editor.listener.AudioListenerTemplate;
import com.ralrino.media.editor.tool.UserActionPerformer;
import com.ralrino.media.editor.tool.UserActionQueue;
import com.ralrino.tools.ImageUtils;
import com.xuggle.mediatool.IMediaListener;
import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.IMediaWriter;
import com.xuggle.mediatool.MediaToolAdapter;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.mediatool.event.VideoPictureEvent;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;

import org.apache.commons.io.FilenameUtils;

/**
 * Reads a media file without its deleted parts, through a VideoAdapter: start() writes it to the
 * output file, show() gives the picture at a position. Times are in Metadata.TIME_UNIT.
 */
public class MediaEditor {

    /**
     * How long a chat message stays on screen as a subtitle.
     */
    public static final long SUBTITLES_TIMEOUT = TimeUnit.SECONDS.toMicros(5);

    private File media;
    private File audio;
    /**
     * Parts cut out of the media; getEnd reads their begin and end times.
     */
    private List<Part> deletedParts;
    protected UserActionQueue userActionQueue;
    private List<Message> messages;
    /**
     * Messages currently drawn as subtitles, one line each; addSubtitles only reads this list.
     */
    private List<Message> currentMessages = new ArrayList<>();
    private Date startDate;
    private boolean embed;
    private File output;
    private LocaleMessageSource messageSource;
    private Metadata metadata;
    private IMediaReader reader;
    /**
     * Reset to 0 at the beginning of every start.
     */
    private long offset;
    /**
     * start compares the separate audio's running time with this to know where the audio stops.
     */
    private long length;
    /**
     * Both flags are volatile, so they can be set from another thread while start is reading.
     */
    private volatile boolean sleep;
    private volatile boolean stopped;

    public MediaEditor(File media, File audio, List<Part> deletedParts, UserActionQueue userActionQueue,
                       List<Message> messages, Date startDate, boolean embed, File output,
                       LocaleMessageSource messageSource) {
        this.media = media;
        this.audio = audio;
        this.deletedParts = deletedParts;
        this.userActionQueue = userActionQueue;
        this.messages = messages;
        this.startDate = startDate;
        this.embed = embed;
        this.output = output;
        this.messageSource = messageSource;
    }

    public File getMedia() {
        return media;
    }

    public File getAudio() {
        return audio;
    }

    public boolean hasNewAudioStream() {
        return getAudio() != null;
    }

    /**
     * Audio records are MP3 files; everything else is a video.
     */
    public boolean isVideoMedia() {
        // E.g. "call.MP3" is audio, while "call.mp4" or a name with no extension counts as video.
        return !"mp3".equalsIgnoreCase(FilenameUtils.getExtension(getMedia().getName()));
    }

    /**
     * The audio stream's index in the output: it follows the video stream.
     */
    public int getAudioIndex() {
        // For MP3 the audio is the only stream, so its index is 0.
        return isVideoMedia() ? 1 : 0;
    }

    public List<Part> getDeletedParts() {
        return deletedParts;
    }

    public UserActionQueue getUserActionQueue() {
        return userActionQueue;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<Message> getCurrentMessages() {
        return currentMessages;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isEmbed() {
        return embed;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public IMediaReader getReader() {
        return reader;
    }

    public void setReader(IMediaReader reader) {
        this.reader = reader;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void resetOffset() {
        setOffset(0);
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * The media ends at its duration, or where a deleted part reaching the duration begins.
     */
    public long getEnd() {
        // E.g. with a 100 s duration and deleted parts 80–100 and 30–40, only the first reaches
        // the duration, so the end is 80 s. If several reach it, the last one in the list wins.
        long end = getMetadata().getDuration();
        for (Part part : getDeletedParts()) {
            if (part.getEnd() >= getMetadata().getDuration()) {
                end = part.getBegin();
            }
        }
        return end;
    }

    public boolean isSleep() {
        return sleep;
    }

    public void setSleep(boolean sleep) {
        this.sleep = sleep;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void seek(long position) {
        if (getReader() != null) {
            // Seeks stream 0 with minimum, target and maximum all equal to the position; it does
            // nothing when no reader has been opened.
            getReader().getContainer().seekKeyFrame(0, position, position, position, 0);
        }
    }

    /**
     * Writes the media to the output file without the deleted parts, with the subtitles when
     * embedded, and with the separate audio, repeated to the new length, in place of its own.
     */
    public File start() throws Exception {
        // Cleared first, so a stop from an earlier run doesn't end this one at once.
        setStopped(false);
        // The separate audio is passed in, so the output's audio stream takes that file's format.
        setMetadata(new Metadata(getMedia(), getAudio(), messageSource, isVideoMedia()));
        resetOffset();
        IMediaWriter writer = ToolFactory.makeWriter(output.getCanonicalPath());
        if (isVideoMedia()) {
            // Added before the audio stream, so the audio follows it, as getAudioIndex expects.
            writer.addVideoStream(getMetadata().getWidth(), getMetadata().getHeight(), getMetadata().getFrameRate());
        }
        AudioFormat audioFormat = getMetadata().getAudioFormat();
        if (audioFormat != null) {
            // The sample rate is cast to int; the format comes from the separate audio when there
            // is one.
            writer.addAudioStream(audioFormat.getChannels(), (int) audioFormat.getSampleRate());
        }
        VideoAdapter videoAdapter = open(writer);
        // readPacket returns null while reading goes on, so the loop stops at end of file or
        // error, when VideoAdapter has no valid parts left, or on stop. The empty body is
        // deliberate: all the work happens in the listeners.
        while (getReader().readPacket() == null && videoAdapter.hasValidParts() && !isStopped()) {
        }
        getReader().close();
        // The separate audio takes the place of the media's own; when that file has no audio track
        // the format is null and this step is skipped.
        if (hasNewAudioStream() && audioFormat != null) {
            // Without picture values this reads the length of one pass over the audio file.
            long audioDuration = new Metadata(getAudio(), null, messageSource, false).getDuration();
            AudioAdapter audioAdapter = new AudioAdapter(this);
            audioAdapter.addListener(new AudioListenerTemplate() {
                @Override
                public void onAudioSamples(IAudioSamplesEvent event) {
                    // Output time is the pass offset plus the sample's time stamp: with 60 s of
                    // audio, a sample at 10 s in pass 2 is at 70 s. Samples past getLength mark
                    // the adapter finished and are not written.
                    audioAdapter.setFinished(
                            (audioAdapter.getPassCount() - 1) * audioDuration + event.getTimeStamp() > getLength());
                    if (!audioAdapter.isFinished()) {
                        writer.onAudioSamples(event);
                    }
                }
            });
            // Each pass opens a new reader at the start of the file, so audio shorter than the
            // output repeats until the length is reached.
            while (!audioAdapter.isFinished() && !isStopped()) {
                IMediaReader audioReader = ToolFactory.makeReader(getAudio().getCanonicalPath());
                audioReader.addListener(audioAdapter);
                // The inner loop also ends at the end of the audio file, after which the pass
                // count moves on.
                while (!audioAdapter.isFinished() && audioReader.readPacket() == null) {
                }
                audioReader.close();
                audioAdapter.setPassCount(audioAdapter.getPassCount() + 1);
            }
        }
        writer.close();
        return output;
    }

    /**
     * The picture at the position, or the last one when the position is past the end, with the
     * effects of the queued actions and the subtitles when embedded.
     */
    public BufferedImage show(long position) throws IOException {
        // Read as video and without separate audio, since only pictures are needed.
        setMetadata(new Metadata(getMedia(), null, messageSource, true));
        // A one-element array, so the anonymous listener can keep the latest decoded picture.
        IVideoPicture[] shown = new IVideoPicture[1];
        open(new IMediaListener() {
            @Override
            public void onVideoPicture(IVideoPictureEvent event) {
                shown[0] = event.getMediaData();
            }
        });
        // The seek lands on a keyframe, so decoding runs forward to the first picture at or after
        // the position. At end of file the last decoded picture is kept.
        seek(position);
        while ((shown[0] == null || shown[0].getTimeStamp() < position) && getReader().readPacket() == null) {
        }
        getReader().close();
        // null when no picture was decoded, e.g. for an audio-only file.
        return shown[0] == null ? null : ImageUtils.convert(shown[0]);
    }

    private VideoAdapter open(IMediaListener listener) throws IOException {
        // First in the chain; it receives the reader's events before the subtitles adapter does.
        VideoAdapter videoAdapter = new VideoAdapter(this, getUserActionQueue());
        MediaToolAdapter subtitles = new MediaToolAdapter() {
            @Override
            public void onVideoPicture(IVideoPictureEvent event) {
                // Every picture is sent on under VIDEO_INDEX, with subtitles drawn in when there
                // are any.
                super.onVideoPicture(new VideoPictureEvent(this, addSubtitles(event.getMediaData()), UserActionPerformer.VIDEO_INDEX));
            }
        };
        videoAdapter.addListener(subtitles);
        subtitles.addListener(listener);
        // Replaces the reader field; start and show close the previous reader before they return.
        setReader(ToolFactory.makeReader(getMedia().getCanonicalPath()));
        getReader().addListener(videoAdapter);
        getReader().open();
        return videoAdapter;
    }

    private IVideoPicture addSubtitles(IVideoPicture picture) {
        // Without embedding or current messages the picture is passed on untouched, which skips
        // the conversion.
        if (!isEmbed() || getCurrentMessages().isEmpty()) {
            return picture;
        }
        BufferedImage image = ImageUtils.convert(picture);
        Graphics2D graphics = image.createGraphics();
        // The font size scales with the picture height: 720 px gives 30, and anything under 288 px
        // gets the minimum of 12.
        graphics.setFont(graphics.getFont().deriveFont(Math.max(12f, image.getHeight() / 24f)));
        FontMetrics metrics = graphics.getFontMetrics();
        // Lines are stacked up from the bottom: three messages with 20 px lines on a 720 px
        // picture start at y = 660.
        int y = image.getHeight() - metrics.getHeight() * getCurrentMessages().size();
        for (Message message : getCurrentMessages()) {
            graphics.setColor(Color.BLACK);
            graphics.fillRect(0, y, image.getWidth(), metrics.getHeight());
            graphics.setColor(Color.WHITE);
            graphics.drawString(message.getText(), metrics.getHeight() / 2, y + metrics.getAscent());
            y += metrics.getHeight();
        }
        graphics.dispose();
        // Converted back with the original pixel type and time stamp, so the picture keeps its
        // place in time.
        return ImageUtils.convert(picture.getPixelType(), image, picture.getTimeStamp());
    }
}
