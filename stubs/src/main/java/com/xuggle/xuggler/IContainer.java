// Stands in for Xuggler's IContainer: a media file read through JavaCV's FFmpegFrameGrabber, timestamps in microseconds.
package com.xuggle.xuggler;

import java.io.IOException;

import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

public class IContainer {
    public enum Type { READ }

    static {
        avutil.av_log_set_level(avutil.AV_LOG_ERROR);
    }

    private FFmpegFrameGrabber grabber;

    public static IContainer make() {
        return new IContainer();
    }

    /**
     * format is ignored and the file is always probed; Xuggler uses a non-null format.
     */
    public int open(String url, Type type, Object format) {
        try {
            grabber = new FFmpegFrameGrabber(url);
            grabber.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
            grabber.start();
            return 0;
        } catch (IOException e) {
            grabber = null;
            return -1;
        }
    }

    /**
     * Reads the next packet without decoding it; the container closes itself at the end of the file.
     */
    public int readNextPacket(IPacket packet) {
        try {
            AVPacket next = grabber == null ? null : grabber.grabPacket();
            if (next == null) {
                close();
                return -1;
            }
            AVStream stream = grabber.getFormatContext().streams(next.stream_index());
            packet.set(next.stream_index(), next.pts() == avutil.AV_NOPTS_VALUE ? next.dts() : next.pts(),
                    stream.time_base().den(), (next.flags() & avcodec.AV_PKT_FLAG_KEY) != 0);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The next decoded picture or audio samples, or null at the end of the file.
     */
    public Frame grabFrame() throws IOException {
        return grabber.grabFrame(true, true, true, false, false);
    }

    /**
     * Uses only timeStamp, in microseconds; Xuggler also honors the bounds and flags, and reads
     * stream time-base units unless streamIndex is -1.
     */
    public int seekKeyFrame(int streamIndex, long minTimeStamp, long timeStamp, long maxTimeStamp, int flags) {
        try {
            if (grabber == null) return -1;
            grabber.setTimestamp(timeStamp);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
        try {
            if (grabber != null) grabber.release();
        } catch (IOException ignored) {
        }
        grabber = null;
    }
}
