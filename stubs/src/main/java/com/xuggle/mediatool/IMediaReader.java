// Stands in for Xuggler's IMediaReader: decodes a file through IContainer and hands each picture and audio sample, in order, to its listeners.
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.AudioSamplesEvent;
import com.xuggle.mediatool.event.VideoPictureEvent;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IError;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.bytedeco.javacv.Frame;

/**
 * This is a concrete class with a package-private constructor, whereas Xuggler's IMediaReader is
 * an interface made by ToolFactory.makeReader.
 */
public class IMediaReader extends MediaToolAdapter {
    private final String url;
    private final IContainer container = IContainer.make();
    private boolean opened;

    IMediaReader(String url) {
        this.url = url;
    }

    public IContainer getContainer() {
        return container;
    }

    public void open() {
        if (container.open(url, IContainer.Type.READ, null) < 0) {
            throw new RuntimeException("could not open " + url);
        }
        opened = true;
    }

    /**
     * Decodes the next picture or audio samples and passes it on; null while the file goes on.
     */
    public IError readPacket() {
        if (!opened) {
            open();
        }
        Frame frame;
        try {
            frame = container.grabFrame();
        } catch (IOException e) {
            return IError.make(IError.Type.ERROR_IO);
        }
        if (frame == null) {
            return IError.make(IError.Type.ERROR_EOF);
        }
        if (frame.image != null) {
            int width = frame.imageWidth;
            int height = frame.imageHeight;
            byte[] bytes = new byte[frame.imageStride * height];
            ((ByteBuffer) frame.image[0]).get(0, bytes);
            IVideoPicture picture = IVideoPicture.make(IPixelFormat.Type.BGR24, width, height);
            for (int y = 0; y < height; y++) {
                picture.getData().put(bytes, y * frame.imageStride, y * width * 3, width * 3);
            }
            picture.setTimeStamp(frame.timestamp);
            // Only picture and sample events are sent. Xuggler's reader also reports open,
            // add-stream, coder-open and close events to its listeners.
            onVideoPicture(new VideoPictureEvent(this, picture, frame.streamIndex));
        } else if (frame.samples != null) {
            ShortBuffer shorts = ((ShortBuffer) frame.samples[0]).duplicate();
            ByteBuffer bytes = ByteBuffer.allocate(shorts.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(shorts);
            IAudioSamples samples = IAudioSamples.make(bytes.capacity() / 2 / frame.audioChannels, frame.audioChannels);
            samples.getData().put(bytes.array(), 0, 0, samples.getSize());
            samples.setTimeStamp(frame.timestamp);
            onAudioSamples(new AudioSamplesEvent(this, samples, frame.streamIndex));
        }
        return null;
    }

    public void close() {
        container.close();
        opened = false;
    }
}
