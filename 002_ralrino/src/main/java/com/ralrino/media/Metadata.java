/*
 * Reads a file's properties by opening it with an FFmpegFrameGrabber, and each grabber is closed
 * by try-with-resources. The constructor reads the main file first and, when given, the separate
 * audio file after it. The static getDuration is a shortcut that falls back to a given value when
 * the file can't be read.
 */
package com.ralrino.media;

import com.ralrino.config.LocaleMessageSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;

import org.apache.log4j.Logger;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;

/**
 * Duration, picture size and frame rate of a media file, and the format of its audio as decoded
 * (signed 16 bit, little endian). With a separate audio file the audio format is that file's.
 */
public class Metadata {
    /**
     * Durations are what getLengthInTime returns, which is microseconds.
     */
    public static final TimeUnit TIME_UNIT = TimeUnit.MICROSECONDS;
    private static final Logger LOGGER = Logger.getLogger(Metadata.class);

    private long duration;
    private int width;
    private int height;
    private double frameRate;
    private AudioFormat audioFormat;

    public Metadata(File media, File audio, LocaleMessageSource messageSource, boolean isVideo) throws IOException {
        // Closed at the end of the block, before the separate audio file is opened.
        try (FFmpegFrameGrabber grabber = open(media, messageSource)) {
            duration = grabber.getLengthInTime();
            // Picture values are read only when asked for video and the file has a video stream;
            // otherwise width, height and frameRate stay 0.
            if (isVideo && grabber.hasVideo()) {
                width = grabber.getImageWidth();
                height = grabber.getImageHeight();
                // r_frame_rate is a rational that av_q2d turns into a double, e.g. 30000/1001
                // gives about 29.97.
                frameRate = avutil.av_q2d(grabber.getFormatContext().streams(grabber.getVideoStream()).r_frame_rate());
            }
            // Without separate audio, the media's own format is taken here while its grabber is
            // still open.
            if (audio == null) {
                audioFormat = getAudioFormat(grabber);
            }
        }
        if (audio != null) {
            try (FFmpegFrameGrabber grabber = open(audio, messageSource)) {
                audioFormat = getAudioFormat(grabber);
            }
        }
    }

    private static FFmpegFrameGrabber open(File file, LocaleMessageSource messageSource) throws IOException {
        // A missing file gives an IOException with the localised message and the path before
        // FFmpeg is tried.
        if (!file.exists()) {
            throw new IOException(messageSource.getMessage("editor.error.exist") + ": " + file);
        }
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file);
        grabber.start();
        return grabber;
    }

    private static AudioFormat getAudioFormat(FFmpegFrameGrabber grabber) {
        // Uses the file's own rate and channel count, but always 16-bit signed little-endian. The
        // result is null when the file has no audio, and MediaEditor then adds no audio stream.
        return grabber.hasAudio() ? new AudioFormat(grabber.getSampleRate(), 16, grabber.getAudioChannels(), true, false) : null;
    }

    /**
     * The duration of the file in TIME_UNIT, or the given one when the file can't be read.
     */
    public static long getDuration(File file, long duration, LocaleMessageSource messageSource) {
        try {
            // Passing false skips the picture values; only the duration is needed.
            return new Metadata(file, null, messageSource, false).getDuration();
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            // The caller's value comes back unchanged, e.g. a duration known earlier when the file
            // is missing.
            return duration;
        }
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }
}
