/*
 * Test helpers. They create media by running an ffmpeg binary found in the working directory, then
 * measure results: the expected and actual gray level, red pixels, a rendered frame, the duration
 * and the loudness over a time window. Times are microseconds, in units of S.
 */
package com.ralrino.media;

import static org.junit.Assert.assertEquals;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.media.editor.MediaEditor;
import com.ralrino.media.editor.listener.AudioListenerTemplate;
import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.mediatool.event.IAudioSamplesEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Short media made with ./ffmpeg: a 6 second 640x360 video whose gray level tells the time of
 * each picture, with a tone; a 2 second silence; a red square.
 */
public class MediaFiles {
    /**
     * One second in microseconds, the unit of the timestamps that the helpers compare.
     */
    public static final long S = 1000000L;

    public static File video(File folder) throws Exception {
        // Luma rises 25 per second from 60, and -g 25 at 25 pictures per second makes one key
        // frame each second.
        return ffmpeg(new File(folder, "video.mp4"), "-f", "lavfi", "-i",
                "nullsrc=s=640x360:r=25,geq=lum='60+25*T':cb=128:cr=128", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100", "-ac", "2", "-t", "6", "-g", "25", "-vcodec", "mpeg4",
                "-q:v", "3", "-pix_fmt", "yuv420p", "-acodec", "aac");
    }

    public static File silence(File folder) throws Exception {
        return ffmpeg(new File(folder, "silence.mp3"), "-f", "lavfi", "-i",
                "anullsrc=channel_layout=stereo:sample_rate=44100", "-t", "2");
    }

    public static File redSquare(File folder) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 64, 64);
        File file = new File(folder, "red.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static File ffmpeg(File output, String... args) throws Exception {
        // -y overwrites existing output and -loglevel error keeps the log to errors.
        List<String> command = new ArrayList<>(Arrays.asList("./ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        command.add(output.getPath());
        // Waits for ffmpeg to finish and fails the test unless it exits with 0.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return output;
    }

    /** The gray level of the video's picture at the time. */
    public static int gray(long time) {
        // Studio luma 60 + 25t spread to full range as (Y - 16) * 255 / 219; example: 2 seconds
        // gives 94 * 255 / 219, which rounds to 109.
        return (int) Math.round((44 + 25.0 * time / S) * 255 / 219);
    }

    public static int gray(BufferedImage image, int x, int y) {
        // Gray pixels have equal channels, so green alone gives the level.
        return new Color(image.getRGB(x, y)).getGreen();
    }

    public static boolean isRed(BufferedImage image, int x, int y) {
        Color color = new Color(image.getRGB(x, y));
        // The thresholds leave room for compression noise around pure red.
        return color.getRed() > 240 && color.getGreen() < 20;
    }

    /**
     * Rendered with no deleted parts, overlays, messages or output file.
     */
    public static BufferedImage frame(File file, long position) throws Exception {
        return new MediaEditor(file, null, new ArrayList<>(), null, new ArrayList<>(), new Date(), false, null,
                new LocaleMessageSource()).show(position);
    }

    public static long duration(File file) throws Exception {
        return new Metadata(file, null, new LocaleMessageSource(), true).getDuration();
    }

    /** The mean absolute sample of the audio between the times. */
    public static double loudness(File file, long from, long to) {
        // The total of absolute values and the sample count, in an array so that the listener can
        // add to them.
        long[] sum = new long[2];
        IMediaReader reader = ToolFactory.makeReader(file.getPath());
        reader.addListener(new AudioListenerTemplate() {
            @Override
            public void onAudioSamples(IAudioSamplesEvent event) {
                // The window includes from and excludes to, by each block's timestamp.
                if (event.getTimeStamp() >= from && event.getTimeStamp() < to) {
                    // The bytes are read as signed 16-bit little-endian samples, across all
                    // channels.
                    ShortBuffer samples = ByteBuffer.wrap(event.getAudioSamples().getData().getByteArray(0,
                            event.getAudioSamples().getSize())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    while (samples.hasRemaining()) {
                        sum[0] += Math.abs(samples.get());
                        sum[1]++;
                    }
                }
            }
        });
        // Reads until readPacket reports an error, which includes the end of the file.
        while (reader.readPacket() == null) {
        }
        reader.close();
        // With no samples in the window this is 0 divided by 0, which gives NaN.
        return (double) sum[0] / sum[1];
    }
}
