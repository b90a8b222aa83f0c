/*
 * Drains the mixed WAV stream from a StreamProcessor's pipe, drops its header and encodes the PCM
 * to an MP3 file with LAME. It blocks the calling thread until the pipe ends. It then reports the
 * path and byte count to the static handler, which must be set beforehand.
 */
package com.ralrino.mp3;

import com.ralrino.skype.EncoderActionHandler;
import com.ralrino.skype.StreamProcessor;
import com.ralrino.tools.CallLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Encodes the WAV stream of a StreamProcessor's pipe to an MP3 file until the pipe is closed.
 */
public class Mp3Encoder {
    private static final int WAV_HEADER_SIZE = 44;
    /**
     * 16 kHz, 16-bit, mono, signed, little-endian: one second is 32,000 bytes, so a 3 s call gives
     * 96,000 consumed bytes.
     */
    private static final AudioFormat PCM_FORMAT = new AudioFormat(16000f, 16, 1, true, false);
    private static final int BITRATE = 32;

    /**
     * Shared by every encode; it is read only after encoding ends, so it must be set before main
     * is called.
     */
    private static EncoderActionHandler encoderActionHandler;

    public static void setEncoderActionHandler(EncoderActionHandler handler) {
        encoderActionHandler = handler;
    }

    public static void main(StreamProcessor streamProcessor, String[] args) {
        String filePath = args[0];
        int consumedByte = 0;
        LameEncoder encoder = new LameEncoder(PCM_FORMAT, BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        try (InputStream in = streamProcessor.getPipedInputStream(); OutputStream out = new FileOutputStream(filePath)) {
            read(in, new byte[WAV_HEADER_SIZE]);
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int length;
            // read returns a short count only at end of stream, so a partial last chunk is still
            // encoded with its real length, and 0 ends the loop.
            while ((length = read(in, pcm)) > 0) {
                consumedByte += length;
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, length, mp3));
            }
            // Flushes the frames LAME still holds; without it the tail of the call would be
            // missing.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            CallLogger.logMessage("Finished mp3 coding in file " + filePath + ", consumed " + consumedByte + " bytes");
        } catch (IOException e) {
            CallLogger.logError("Can't encode mp3 file " + filePath, e);
        } finally {
            encoder.close();
        }
        // Runs even after an IOException, passing the bytes consumed up to that point.
        if (encoderActionHandler != null) {
            encoderActionHandler.handle(filePath, consumedByte);
        }
    }

    /**
     * Fills the buffer unless the stream ends first; returns the number of bytes read.
     */
    private static int read(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int length;
        // Keeps reading into the rest of the buffer, because one read may return fewer bytes than
        // asked.
        while (total < buffer.length && (length = in.read(buffer, total, buffer.length - total)) != -1) {
            total += length;
        }
        return total;
    }
}
