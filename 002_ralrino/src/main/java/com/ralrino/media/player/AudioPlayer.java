/*
 * Decodes the audio file again and again from its start, and hands each sample block to the
 * VideoPlayer behind the adapter. Reading is paced against the wall clock. play blocks its thread
 * until stop is called from elsewhere, and setSleep pauses it; both flags are volatile so that the
 * loop sees those calls.
 */
package com.ralrino.media.player;

import com.ralrino.media.editor.AudioAdapter;
import com.ralrino.media.editor.listener.AudioListenerTemplate;
import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.mediatool.event.IAudioSamplesEvent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Plays a separate audio file from its start, over and over until stopped, through the player
 * that owns the adapter.
 */
public class AudioPlayer {
	private static final Logger LOGGER = Logger.getLogger(AudioPlayer.class);
	private File audio;
	private AudioAdapter audioAdapter;
	private volatile boolean stopped;
	private volatile boolean sleep;

	public AudioPlayer(File audio, AudioAdapter audioAdapter) {
		this.audio = audio;
		this.audioAdapter = audioAdapter;
	}

	public void play( ) {
		// Assumes the adapter's editor is a VideoPlayer; any other editor makes the cast throw.
		VideoPlayer player = (VideoPlayer) audioAdapter.getEditor( );
		// A one-element array so that the listener can record the last decoded timestamp for the
		// pacing loop to read.
		long[ ] timestamp = new long[1];
		// Registered once per play call, before any reader feeds the adapter.
		audioAdapter.addListener(new AudioListenerTemplate( ) {
			@Override
			public void onAudioSamples(IAudioSamplesEvent event) {
				timestamp[0] = event.getTimeStamp( );
				player.play(event.getAudioSamples( ), event.getTimeStamp( ));
			}
		});
		try {
			while ( !stopped ) {
				// A fresh reader for each pass restarts the file from its beginning; readPacket
				// returns null while a packet was read without error.
				IMediaReader reader = ToolFactory.makeReader(audio.getCanonicalPath( ));
				reader.addListener(audioAdapter);
				long start = System.currentTimeMillis( );
				while ( !stopped && reader.readPacket( ) == null ) {
					// Decoded time minus elapsed time, with timestamps taken as microseconds;
					// example: 2000000 decoded and 1500 ms elapsed sleeps 500 ms.
					long sleepTime = TimeUnit.MICROSECONDS.toMillis(timestamp[0]) - (System.currentTimeMillis( ) - start);
					if ( sleepTime > 0 ) Thread.sleep(sleepTime);
					// While paused, start moves forward by each 50 ms slept, so the pause doesn't
					// count as elapsed playing time.
					while ( sleep && !stopped ) {
						long pause = System.currentTimeMillis( );
						Thread.sleep(50);
						start += System.currentTimeMillis( ) - pause;
					}
				}
				// Closed before the next pass opens a new reader.
				reader.close( );
			}
		} catch (Exception e) {
			// Any failure, including an interrupted sleep, ends playback after it is logged.
			LOGGER.error(e.getMessage( ), e);
		}
	}

	public void stop( ) {
		this.stopped = true;
	}

	public void setSleep(boolean sleep) {
		this.sleep = sleep;
	}
}
