/*
 * Plays an edited media file in real time and reports each decoded frame and audio chunk to
 * registered listeners. play() opens an optional sound line, works out the playable range from the
 * deleted parts, and attaches a VideoAdapter to a xuggler reader. It then loops over packets,
 * sleeping so that packet timestamps line up with wall-clock time. A separate audio file is played
 * by an AudioPlayer on its own thread, and the stopped and sleep flags end or pause both; preview
 * effects come from the user action queue.
 */
package com.ralrino.media.player;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.entities.Message;
import com.ralrino.media.Metadata;
import com.ralrino.media.editor.AudioAdapter;
import com.ralrino.media.editor.MediaEditor;
import com.ralrino.media.editor.Part;
import com.ralrino.media.editor.PreviewPlayerUtils;
import com.ralrino.media.editor.VideoAdapter;
import com.ralrino.media.editor.tool.InsertPartAction;
import com.ralrino.media.editor.tool.UserAction;
import com.ralrino.media.editor.tool.UserActionQueue;
import com.ralrino.media.editor.tool.addstandalonetext.AddStandAloneTextAction;
import com.ralrino.media.editor.tool.addtextoverlay.AddTextOverlayAction;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.IError;
import com.xuggle.xuggler.IVideoPicture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.apache.log4j.Logger;

public class VideoPlayer extends MediaEditor {
	private LocaleMessageSource messageSource;
	private SourceDataLine audioLine;
	private SourceDataLine  modifiedAudioLine;
	/**
	 * Volatile because the background audio thread assigns it while stop and setSleep read it from
	 * other threads.
	 */
	private volatile AudioPlayer audioPlayer;
	private List<PlayListener> listeners =new ArrayList<>( );
	/**
	 * When set, play opens no sound line and never sleeps between packets, so packets are
	 * processed as fast as they are read.
	 */
	private boolean isSilent;
	private long end;
	
	private static final Logger LOGGER = Logger.getLogger(VideoPlayer.class);

	public SourceDataLine getAudioLine() {
		return audioLine;
	}

	public SourceDataLine getModifiedAudioLine() {
		return modifiedAudioLine;
	}


	public void setModifiedAudioLine(SourceDataLine modifiedAudioLine) {
		this.modifiedAudioLine = modifiedAudioLine;
	}

	public void setAudioLine(SourceDataLine audioLine) {
		this.audioLine = audioLine;
	}

	public boolean isSilent() {
		return isSilent;
	}

	public void setSilent(boolean silent) {
		this.isSilent = silent;
	}

	private void setEnd(long end) {
		this.end = end;
	}

	public long getEnd( ) {
		return this.end;
	}
	
	/**
	 * Returns the end of a deleted part that begins at 0, so playback skips a cut-out opening.
	 * With no such part the result is 0, and with several the last one in the list wins.
	 */
	public long getStart( ) {
		long start = 0;
		if ( getDeletedParts() != null ) {
			for (Part part : getDeletedParts())
				if ( part.getBegin( ) == 0 ) start = part.getEnd( );
		}
		return start;
	}
	
	@Override
	public void resetOffset() {
		this.setOffset(0);
	}
	
	public VideoPlayer(
		File video, 
		File audio,
		List<Part> deletedParts,
		UserActionQueue userActionQueue,
		List<Message> messages,
		Date startDate, 
		boolean embed,
		LocaleMessageSource messageSource
	) throws IOException {
		super(video, audio, deletedParts, userActionQueue, messages, startDate, embed, null, messageSource);
		this.messageSource = messageSource;
	}
	
	public File start( ) throws Exception {
		if ( !getMedia().exists( ) ) throw new Exception(messageSource.getMessage("editor.error.exist"));
		setStopped(false);
		setMetadata(new Metadata(getMedia(), getAudio(), messageSource, isVideoMedia()));
		play( );
		return getMedia( );
	}
	
	public void play( ) throws IOException {
		VideoAdapter videoAdapter = new VideoAdapter( this, getUserActionQueue());
		long start = System.currentTimeMillis( );
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, getMetadata( ).getAudioFormat( ));
		AudioAdapter audioAdapter=new AudioAdapter(this);
		IError error = null;
		
		try {
			// A failure to get or open the line is swallowed so playback still proceeds and
			// listeners still receive frames.
			if (getMetadata( ).getAudioFormat( ) != null && !this.isSilent( ) ) { 
				this.setAudioLine( (SourceDataLine) AudioSystem.getLine(info) );
				getAudioLine( ).open(getMetadata( ).getAudioFormat( ));
				getAudioLine( ).start( );
			}
		} catch (LineUnavailableException | IllegalArgumentException e) { /*NOP*/ }
		resetOffset( );
		this.setEnd(getMetadata().getDuration( ));
		// Any deleted part ending at or past the duration trims end to that part's begin; for
		// example, a duration of 60,000,000 with a deleted part from 55,000,000 to 60,000,000 sets
		// end to 55,000,000.
		for (Part part : getDeletedParts()) if ( part.getEnd( ) >= getMetadata().getDuration( ) ) this.setEnd(part.getBegin( ));
		setReader( ToolFactory.makeReader( getMedia().getCanonicalPath()) );
		getReader( ).addListener(videoAdapter);
		getReader( ).readPacket( );
		// Seeking to getStart skips a deleted opening before the timed loop begins.
		this.seek(getStart( ));
		// Does nothing without a separate audio stream. An earlier AudioPlayer is stopped first,
		// and a new player created after a stop request is stopped before play is called.
		new Thread( ){
			public void run( ){
				if ( !hasNewAudioStream( ) ) return;
				if ( VideoPlayer.this.audioPlayer != null ) VideoPlayer.this.audioPlayer.stop();
				VideoPlayer.this.audioPlayer = new AudioPlayer(VideoPlayer.this.getAudio( ),audioAdapter);
				if ( VideoPlayer.this.isStopped( ) ) VideoPlayer.this.audioPlayer.stop( );
				VideoPlayer.this.audioPlayer.play( );
			}
		}.start( );
		
		// Ends on any read error, including end of file, on a stop request, or when the adapter
		// reports no valid parts left.
		while ( (error = getReader( ).readPacket( )) == null && !isStopped( ) && videoAdapter.hasValidParts( ) ) {
			// The packet timestamp in ms minus the wall time elapsed since start: a packet at
			// 2,000,000 µs read 1,500 ms in sleeps 500 ms, while a late packet does not sleep at
			// all.
			long sleepTime=TimeUnit.MICROSECONDS.toMillis(videoAdapter.getTimestamp( ))-(System.currentTimeMillis( )-start);
			if ( sleepTime > 0 && !this.isSilent( ) ) {
				try { Thread.sleep(sleepTime); } catch (InterruptedException e) { /* PASS */ }
			}
			// While paused, start is pushed forward by each 50 ms interval, so paused time is not
			// counted as elapsed and no catch-up burst follows a resume.
			while ( isSleep( ) ) {
				long pause = System.currentTimeMillis( );
				try { Thread.sleep(50); } catch (InterruptedException e) { /* NOP */}
				start += System.currentTimeMillis( ) - pause;
			}
		}
		VideoPlayer.LOGGER.info("Finished play");
		// onEnd fires only at end of file, not when playback was stopped or ran out of valid
		// parts.
		if ( error != null && error.getType( ) == IError.Type.ERROR_EOF ) getListeners().forEach(PlayListener::onEnd);
		stop( );
		// drain lets queued sound finish before the line closes; errors are logged so that the
		// reader is still closed afterwards.
		if ( getAudioLine( ) != null ) {
			try { 
				getAudioLine( ).drain(); 
				getAudioLine( ).close( );
				setAudioLine( null );
			} catch ( Throwable e1 ) {
				VideoPlayer.LOGGER.error(e1.getMessage(), e1);
			}
		}
		getReader( ).close();
	}
	

	
	public void play(IVideoPicture video, long timestamp) {
		this.getListeners().forEach(listener -> listener.onVideo(video, timestamp, this));
	}
	
	/**
	 * Listeners see the samples first; the bytes are then written to the sound line, and that
	 * write can block while the line's buffer is full.
	 */
	public void play(IAudioSamples audio, long timestamp) {
		this.getListeners().forEach(listener -> listener.onAudio(audio, timestamp, this));
		if ( getAudioLine( ) != null ) {
			byte[ ] rawBytes=audio.getData( ).getByteArray(0,audio.getSize( ));
			getAudioLine( ).write(rawBytes,0,audio.getSize( ));
		}
	}
	
	/**
	 * Works like the audio overload but writes to modifiedAudioLine, which this class never opens
	 * itself, so it plays only once a caller sets it.
	 */
	public void playModifiedPart(IAudioSamples audio, long timestamp) {
		this.getListeners().forEach(listener -> listener.onAudio(audio, timestamp, this));
		if ( getModifiedAudioLine( ) != null ) {
			byte[ ] rawBytes=audio.getData( ).getByteArray(0,audio.getSize( ));
			getModifiedAudioLine( ).write(rawBytes,0,audio.getSize( ));
		}
	}
	
	/**
	 * Only raises the flag and stops the audio player; the read loop sees the flag at its next
	 * check and does the cleanup itself.
	 */
	public void stop( ) {
		this.setStopped(true);
		if ( this.audioPlayer != null ) this.audioPlayer.stop( );
	}
	
	public void setSleep(boolean sleep) {
		super.setSleep(sleep);
		if ( this.audioPlayer != null ) this.audioPlayer.setSleep(sleep);
	}
	
	public List<PlayListener> getListeners() {
		return this.listeners;
	}
	
	public void addListener(PlayListener listener ) {
		if ( listener != null) this.getListeners( ).add(listener);
	}
	
	/**
	 * Applies every action the queue returns for this timestamp in turn, each on the previous
	 * result; an exception is logged and the picture as changed so far is returned.
	 */
	protected IVideoPicture addEffects(IVideoPicture picture, Long curTimestamp ) {
		try {
			if ( userActionQueue != null ) {
				List<UserAction> actions = userActionQueue.getActionsByTimestamp(curTimestamp);
				if ( actions.size( ) > 0 ) {
					for (UserAction action : actions ) picture = applyAction(picture, action);
				}
			}
		} catch (Exception e) { VideoPlayer.LOGGER.error(e.getMessage(), e); }
		return picture;
	}
	
	/**
	 * Insert actions such as InsertTextAction use the same standalone overlay as stand-alone text,
	 * while text overlays use addImageOverlay; any other action leaves the picture unchanged.
	 */
	private IVideoPicture applyAction(IVideoPicture picture, UserAction action) throws Exception {
		if ( action instanceof AddTextOverlayAction ) {
			picture = PreviewPlayerUtils.addImageOverlay(picture, ((AddTextOverlayAction)action).getImagePath());
		} else if ( action instanceof AddStandAloneTextAction ) {
			picture = PreviewPlayerUtils.addStandAloneImageOverlay(picture, ((AddStandAloneTextAction)action).getImagePath());
		} else if ( action instanceof InsertPartAction ) {
			picture = PreviewPlayerUtils.addStandAloneImageOverlay(picture, ((InsertPartAction)action).getImagePath());
		}
		return picture;
	}
}
