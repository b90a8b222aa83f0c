// Stands in for Xuggler's IMediaWriter: encodes the pictures (MPEG-4) and audio samples it is handed into a file through JavaCV's FFmpegFrameRecorder.
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.IVideoPicture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

public class IMediaWriter implements IMediaListener {
    private final FFmpegFrameRecorder recorder;
    private boolean started;

    IMediaWriter(String url) {
        recorder = new FFmpegFrameRecorder(url, 0);
    }

    public void addVideoStream(int width, int height, double frameRate) {
        recorder.setImageWidth(width);
        recorder.setImageHeight(height);
        recorder.setFrameRate(frameRate);
        // The codec and quality are fixed here; Xuggler's addVideoStream takes a codec ID, an
        // input index and a stream ID.
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
        recorder.setVideoQuality(3);
    }

    public void addAudioStream(int channelCount, int sampleRate) {
        recorder.setAudioChannels(channelCount);
        recorder.setSampleRate(sampleRate);
        recorder.setAudioBitrate(128000);
    }

    @Override
    public void onVideoPicture(IVideoPictureEvent event) {
        IVideoPicture picture = event.getMediaData();
        int width = picture.getWidth();
        try {
            start();
            if (picture.getTimeStamp() > recorder.getTimestamp()) {
                recorder.setTimestamp(picture.getTimeStamp());
            }
            recorder.recordImage(width, picture.getHeight(), Frame.DEPTH_UBYTE, 3, width * 3, avutil.AV_PIX_FMT_BGR24,
                    ByteBuffer.wrap(picture.getData().getByteArray(0, width * picture.getHeight() * 3)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onAudioSamples(IAudioSamplesEvent event) {
        IAudioSamples samples = event.getAudioSamples();
        short[] shorts = new short[samples.getSize() / 2];
        ByteBuffer.wrap(samples.getData().getByteArray(0, samples.getSize())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        try {
            start();
            recorder.recordSamples(recorder.getSampleRate(), recorder.getAudioChannels(), ShortBuffer.wrap(shorts));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void start() throws IOException {
        if (!started) {
            recorder.start();
            started = true;
        }
    }

    public void close() throws IOException {
        if (started) {
            recorder.stop();
        }
        recorder.release();
    }
}
