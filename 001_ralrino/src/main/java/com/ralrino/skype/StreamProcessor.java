/*
 * Mixes the 16-bit mono PCM from every accepted socket into one stream, written to a pipe after a
 * WAV header. The save handler is run once the pipe exists, and the encoder it starts reads the
 * pipe through getPipedInputStream. Streams that end or fail are dropped and their ports returned
 * to ServerSocketsManager. Call setSaveDataHandler before startProcessor; stopProcessor ends the
 * mixing loop, releases the mic port and closes all streams.
 */
package com.ralrino.skype;

import com.ralrino.Constant;
import com.ralrino.tools.CallLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.tritonus.share.sampled.TConversionTool;

public class StreamProcessor {

	private final List<AudioStream> inputStreams = Collections
			.synchronizedList(new ArrayList<AudioStream>());
	private boolean started;
	private ServerSocketsManager serverSocketsManager;
	private RecorderActionHandler saveDataHandler;
	/**
	 * The length fields are not filled in, since the total size is not known when the header is
	 * written into the pipe.
	 */
	private static byte[] WAV_HEADER = { 82, 73, 70, 70,// RIFF
			63, 63, 63, 63,// chunk size (unknown)
			87, 65, 86, 69,// WAVE
			102, 109, 116, 32,// fmt
			16, 0, 0, 0,// header size(16)
			1, 0,// compression (PCM)
			1, 0,// numchannels
			-128, 62, 0, 0,// freq
			0, 125, 0, 0,// freq*numchannels*bitspersample/8
			// (16000*16*1)/8=32000
			2, 0,// numchannels*bitspersample/8
			16, 0,// bitspersample
			100, 97, 116, 97,// data
			63, 63, 63, 63,// data length (unknown)
	};
	/**
	 * Created on the mixing thread and set back to null when that thread finishes.
	 */
	private PipedInputStream pipedInputStream;

	public boolean isStarted() {
		return started;
	}

	public void stopProcessor() {
		CallLogger.logMessage("Stoppped stream processor");
		started = false;
		serverSocketsManager.setMicUsed(false);
		closeConnections();
	}

	public void startProcessor() {
		CallLogger.logMessage("Started stream processor");
		started = true;
		// Each call starts a new mixing thread.
		start();
	}

	public StreamProcessor(ServerSocketsManager serverSocketsManager) {
		this.serverSocketsManager = serverSocketsManager;
		this.started = false;
	}

	public void addSocket(Socket socket) {
		synchronized (inputStreams) {
			try {
				// The 16-byte buffer matches the 16-byte frame read by the mixing loop.
				BufferedInputStream inputStream = new BufferedInputStream(
						socket.getInputStream(), 16);
				inputStreams.add(new AudioStream(socket.getLocalPort(),
						inputStream, socket));
				CallLogger.logMessage("Created a new audio stream object for port "
						+ socket.getLocalPort());
				CallLogger.logMessage("There are " + inputStreams.size()
						+ " audio streams");
			} catch (IOException e) {
				CallLogger.logError("Can't create audio stream object for port "
						+ socket.getLocalPort(), e);
			}
		}
	}

	public PipedInputStream getPipedInputStream() {
		synchronized (pipedInputStream) {
			return pipedInputStream;
		}
	}

	public void start() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				OutputStream outputStream = null;
				try {
					CallLogger.logMessage("Created piped output stream");
					pipedInputStream = new PipedInputStream();
					outputStream = new PipedOutputStream(pipedInputStream);
					outputStream.write(WAV_HEADER);
					CallLogger.logMessage("Wrote audio file header");
				} catch (Exception e) {
					CallLogger.logError("Can't create piped streams", e);
				}

				// The handler runs after the pipe and header exist, so the encoder thread it
				// starts finds a pipe to read.
				if (saveDataHandler != null) {
					CallLogger.logMessage("Called save data handler");
					saveDataHandler.handle();
				}

				CallLogger.logMessage("There are " + inputStreams.size()
						+ " audio streams");
				// Each pass mixes 16 bytes, that is 8 samples, and writes them only if some stream
				// gave data.
				int bufferSize = 16;//frame size
				byte[] finalWriteBuffer = new byte[bufferSize];
				while (started) {
					if (merge(finalWriteBuffer, 0, bufferSize) != -1) {
						try {
							outputStream.write(finalWriteBuffer);
						} catch (Exception e) {
							CallLogger.logError("Can't write processed data to output stream", e);
						}
					}
				}
				try {
					outputStream.close();
					pipedInputStream = null;
				} catch (Exception e) {
					CallLogger.logError("Can't close output stream", e);
				}
				CallLogger.logMessage("Stream processor finished his work");
			}
		};
		thread.setName(Constant.STREAM_PROCESSOR_THREAD_NAME);
		thread.start();
	}

	// Mixes 16-bit little-endian mono samples from all input streams into the buffer
	private int merge(byte[] buffer, int offset, int len) {
		// For each 2-byte sample position, reads one sample from each stream in turn and adds it
		// to a running sum. Returns -1 when no stream gave any data, otherwise len.
		byte[] readBuffer = new byte[2];
		int[] finalWriteBuffer = new int[1];
		boolean hasData = false;
		for (int i = 0; i < len; i += 2) {
			finalWriteBuffer[0] = 0;
			// A copy, so a read that blocks does not hold the list's lock.
			Iterator<AudioStream> iterator = new ArrayList<AudioStream>(inputStreams).iterator();
			while (iterator.hasNext()) {
				AudioStream audioStream = iterator.next();
				int readed = -1;
				try {
					readed = audioStream.getInputStream().readNBytes(readBuffer, 0, 2);
				} catch (IOException e) {
					CallLogger.logError("Can't read data from input stream for port " + audioStream.getPort(), e);
				}
				// readNBytes returns fewer than 2 only at end of stream, and a read exception
				// leaves -1, so both drop the stream. The port is returned only if this remove
				// actually took the stream out of the list, which keeps it from being returned
				// twice if closeConnections already did so.
				if (readed < 2) {
					if (inputStreams.remove(audioStream)) {
						serverSocketsManager.addFreePort(audioStream.getPort());
					}
					try {
						audioStream.getInputStream().close();
						audioStream.getSocket().close();
					} catch (Exception e) {
						CallLogger.logError("Can't close input stream for port " + audioStream.getPort(), e);
					}
					CallLogger.logMessage("Remove stream from processor because all data has been read. Port is "
									+ audioStream.getPort());
					continue;
				}
				hasData = true;
				// With channel fixed at 1, the read offset is 0 and the write offset is offset +
				// i.
				final int channel = 1;
				final boolean bigEndian = false;
				int value = TConversionTool.bytesToInt16(readBuffer, channel * 2 - 2, bigEndian);
				finalWriteBuffer[channel - 1] += value;
				// The running sum is rewritten after each stream, so the slot ends holding the
				// total, clipped to the 16-bit range.
				TConversionTool.intToBytes16(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, finalWriteBuffer[channel - 1])),
						buffer, offset + i + channel * 2 - 2, bigEndian);
			}
		}
		if (!hasData) {
			return -1;
		}
		return len;
	}

	/**
	 * Holds the list lock while closing, which merge does not block on because it iterates a copy.
	 * A stream is removed and its port returned only if both closes succeed; otherwise it stays
	 * listed.
	 */
	public void closeConnections() {
		synchronized (inputStreams) {
			if (inputStreams.size() > 0) {
				CallLogger.logMessage("There are " + inputStreams.size()
						+ " streams. Close all.");
				Iterator<AudioStream> iterator = inputStreams.iterator();
				while (iterator.hasNext()) {
					final AudioStream audioStream = iterator.next();
					try {
						audioStream.getSocket().close();
						audioStream.getInputStream().close();
						iterator.remove();
						serverSocketsManager.addFreePort(audioStream.getPort());
					} catch (Exception e) {
						CallLogger.logError("Can't close stream for port "
								+ audioStream.getPort(), e);
					}
				}
			}
		}
	}

	public void setSaveDataHandler(RecorderActionHandler saveDataHandler) {
		this.saveDataHandler = saveDataHandler;
	}
}
