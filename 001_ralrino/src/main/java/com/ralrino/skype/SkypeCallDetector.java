/*
 * Runs as a background thread that polls Skype every 500 ms once connected. When there are no
 * calls and no recording, it closes leftover streams; while it is enabled, it starts recording
 * when calls appear (if the setting allows) and stops it when they end. Start and stop handlers,
 * when set, replace the default recorder calls.
 */
package com.ralrino.skype;

import com.ralrino.Constant;
import com.ralrino.FileHelper;
import com.ralrino.Settings;
import com.skype.Skype;
import com.skype.SkypeException;

public class SkypeCallDetector extends Thread {
	private Recorder recorder;
	private boolean available = true;
	/**
	 * Each poll re-arms these flags: any active call sets autoStop, and no active calls sets
	 * autoStart. So after start clears autoStop, the session stops automatically only after a call
	 * has been seen and then has ended.
	 */
	private boolean autoStop = false;
	private boolean autoStart = true;
	private boolean connected = false;

	private RecorderActionHandler startHandler;
	private RecorderActionHandler stopHandler;

	public SkypeCallDetector(Recorder recorder) {
		super();
		this.recorder = recorder;
		this.setName(Constant.CALL_DETECTOR_THREAD);
	}

	@Override
	public void run() {
		while (true) {
			// SkypeException is ignored, and the sleep sits in finally, so polling continues after
			// failures.
			try {
				if (connected) {
					if (Skype.getAllActiveCalls().length == 0
							&& !recorder.isStarted()) {
						recorder.getStreamProcessor().closeConnections();
					}
					if (available) {
						if (Skype.getAllActiveCalls().length > 0) {
							autoStop = true;
						} else if (Skype.getAllActiveCalls().length == 0) {
							autoStart = true;
						}
						detect();
					}
				}
			} catch (SkypeException e) {

			} finally {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void disableAutoStop() {
		autoStop = false;
	}

	public void disableAutoStart() {
		autoStart = false;
	}

	/**
	 * Example: autoStop is set, recording is on and there are 0 active calls, so the session
	 * stops. With autoStart set, recording off, 1 call and the option enabled, a session starts
	 * with the default record path.
	 */
	private void detect() throws SkypeException {
		if (autoStop && recorder.isStarted()
				&& Skype.getAllActiveCalls().length == 0) {
			if (stopHandler != null) {
				stopHandler.handle();
			} else {
				recorder.stop();
			}
		}
		if (autoStart && !recorder.isStarted()
				&& Skype.getAllActiveCalls().length > 0
				&& Settings.getOptStartRecording()) {
			if (startHandler != null) {
				startHandler.handle();
			} else {
				recorder.start(FileHelper.getRecordFilePath());
			}
		}
	}

	public boolean isAvailable() {
		return available;
	}

	public void disable() {
		this.available = false;
	}

	public void enable() {
		this.available = true;
	}

	public void setStartHandler(RecorderActionHandler startHandler) {
		this.startHandler = startHandler;
	}

	public void setStopHandler(RecorderActionHandler stopHandler) {
		this.stopHandler = stopHandler;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
