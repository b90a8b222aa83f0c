/*
 * Records Skype calls by having Skype send each in-progress call's audio to a local loopback port
 * and the microphone to a separate port. ServerSocketsManager owns the listening sockets and the
 * port pool, StreamProcessor mixes the accepted streams into one pipe read by an MP3 encoder
 * thread, and CallTracker gathers participant details. The constructor starts the detector thread
 * and binds the sockets; connect registers the Skype listeners; start and stop then bracket each
 * recording session.
 */
package com.ralrino.skype;

import com.ralrino.Constant;
import com.ralrino.FileHelper;
import com.ralrino.mp3.Mp3Encoder;
import com.ralrino.tools.CallLogger;
import com.ralrino.tools.StartupLogger;
import com.skype.Call;
import com.skype.CallAdapter;
import com.skype.CallStatusChangedListener;
import com.skype.Skype;
import com.skype.SkypeException;
import com.skype.connector.Connector;
import com.skype.connector.ConnectorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Recorder {

	private static final int CONNECT_AND_COMMAND_TIMEOUT = 1000;

	/**
	 * Ids of calls already redirected in the current session. The check-and-add in processCall
	 * locks this list, so a status listener and processAllCalls cannot both redirect the same
	 * call. stop clears it, so the next session redirects the same calls again.
	 */
	private final List<String> processedCalls = Collections
			.synchronizedList(new ArrayList<String>());

	private final ServerSocketsManager serverSocketsManager = new ServerSocketsManager();
	private final StreamProcessor streamProcessor = new StreamProcessor(
			serverSocketsManager);
	private final CallTracker callTracker = new CallTracker();

	/**
	 * The detector holds this recorder so it can call start and stop; the constructor starts its
	 * thread.
	 */
	private final SkypeCallDetector skypeCallDetector = new SkypeCallDetector(
			this);
	private RecorderActionHandler connectionLostHandler;
	/**
	 * Set true only by a start that finds Skype running, and set false by a stop that finds the
	 * processor running; the call status listeners check it before processing a call.
	 */
	private boolean started = false;

	public boolean isSkypeRunning() {
		return SkypeStatusChecker.isSkypeRunning();
	}

	/**
	 * Returns null when the lookup fails, and connect then logs that null.
	 */
	public String getSkypeVersion() {
		String version = null;
		try {
			version = Skype.getVersion();
		} catch (SkypeException e) {
			StartupLogger.logError("Can't get Skype version", e);
		}
		return version;
	}

	/**
	 * The detector thread starts before the sockets are bound, but its loop does nothing until
	 * connect sets connected.
	 */
	public Recorder() {
		skypeCallDetector.start();
		serverSocketsManager.init(streamProcessor);
	}

	/**
	 * The connection listener captures connectionLostHandler here, so setConnectionLostHandler
	 * must be called before this to have any effect.
	 */
	public void connect() throws SkypeException, ConnectorException {
		Skype.setDeamon(false);
		Skype.setDebug(false);
		Connector.getInstance().setConnectTimeout(CONNECT_AND_COMMAND_TIMEOUT);
		Connector.getInstance().setCommandTimeout(CONNECT_AND_COMMAND_TIMEOUT);

		StartupLogger.logMessage("Skype version is " + getSkypeVersion());

		Connector.getInstance().addConnectorListener(
				new SkypeConnectionListener(connectionLostHandler));
		// Incoming and outgoing calls get the same listener: a call is processed when it turns
		// INPROGRESS while recording is started. Calls already in progress when recording starts
		// are picked up by processAllCalls instead.
		Skype.addCallListener(new CallAdapter() {
			@Override
			public void callReceived(final Call call) throws SkypeException {
				call.addCallStatusChangedListener(new CallStatusChangedListener() {

					public void statusChanged(Call.Status status)
							throws SkypeException {
						if (status == Call.Status.INPROGRESS && isStarted()) {
							processCall(call);
						}
					}
				});
			}

			@Override
			public void callMaked(final Call makedCall) throws SkypeException {
				makedCall.addCallStatusChangedListener(new CallStatusChangedListener() {

					public void statusChanged(Call.Status status)
							throws SkypeException {
						if (status == Call.Status.INPROGRESS && isStarted()) {
							processCall(makedCall);
						}
					}
				});
			}
		});
		Skype.addChatMessageListener(new AddedUserChatNotificationListener(
				callTracker));
		// Until this flag is set, the detector's polling loop skips all work.
		skypeCallDetector.setConnected(true);
	}

	/**
	 * Calls already in progress when start runs produce no new status change, so they are scanned
	 * here. The first fetch of the call list is used only for the count in the log message.
	 */
	private void processAllCalls() {
		try {
			int size = Skype.getAllActiveCalls().length;
			if (size > 0) {
				CallLogger.logMessage("There are " + size
						+ " active calls. Started processing ...");
				for (Call call : Skype.getAllActiveCalls()) {
					if (call.getStatus() == Call.Status.INPROGRESS) {
						processCall(call);
					}
				}
			}
		} catch (SkypeException e) {
			CallLogger.logError("Can't process all active calls", e);
		}
	}

	/**
	 * This method can be reached twice for one call, from its status listener and from
	 * processAllCalls. Only the first caller redirects the call; the second logs that the call was
	 * already processed.
	 */
	private void processCall(Call call) throws SkypeException {
		CallLogger.logMessage("Process call with id " + call.getId());
		if (call.getStatus() == Call.Status.INPROGRESS) {
			callTracker.setInprogress(true);
		}
		boolean first;
		synchronized (processedCalls) {
			// Because of the short-circuit, add runs only when the id is absent, and both steps
			// happen under the list lock.
			first = !processedCalls.contains(call.getId()) && processedCalls.add(call.getId());
		}
		if (first) {
			callTracker.addParticipant(call.getPartner());
			redirectDataToPort(call);
			ChatNotificationListener listener = new ChatNotificationListener(
					call, callTracker);
			// A call that is already in progress will not report that transition again, so the
			// listener is given the status directly.
			if (call.getStatus() == Call.Status.INPROGRESS) {
				listener.statusChanged(Call.Status.INPROGRESS);
			} else {
				call.addCallStatusChangedListener(listener);
			}
		} else {
			CallLogger.logMessage("Call with id " + call.getId()
					+ " has been already processed");
		}
	}

	/**
	 * A failure to get an output port (getFreePort throws when the pool is empty) is only logged,
	 * and microphone redirection still runs. The mic port is handed out once until it is released,
	 * so a second call gets -1 and its microphone is not redirected.
	 */
	private void redirectDataToPort(Call call) throws SkypeException {
		try {
			int port = serverSocketsManager.getFreePort();
			call.setPortOutput(port);
			CallLogger.logMessage("Redirected data to port " + port
					+ " for call " + call.getId());
		} catch (Exception e) {
			CallLogger
					.logError("Can't get free port or redirect data to port!", e);
		}

		int port = serverSocketsManager.getMicPort();
		if (port > 0) {
			call.setPortCaptureMic(port);
			CallLogger.logMessage("Redirected microphone data to port " + port);
		}
	}

	/**
	 * The call log is set up from filePath before anything else. If Skype is not running, this
	 * returns false and changes no recording state; the check can take up to about 10 seconds.
	 * Turning off autoStop means the detector will not stop this session until it has seen at
	 * least one active call.
	 */
	public synchronized boolean start(final String filePath) {
		CallLogger.init(FileHelper.getLogFilePath(filePath));
		CallLogger.logMessage("Started call recording");
		skypeCallDetector.disableAutoStop();
		if (isSkypeRunning()) {
			started = true;
			callTracker.reset();
			// The save handler is installed only while the processor is idle. The processor runs
			// it after writing the WAV header, and it starts an encoder thread that reads the
			// mixed audio through streamProcessor.
			if (!streamProcessor.isStarted()) {
				streamProcessor.setSaveDataHandler(new RecorderActionHandler() {
					public void handle() {
						Thread thread = new Thread() {
							@Override
							public void run() {
								CallLogger.logMessage("Started mp3 coding in file "
										+ filePath);
								Mp3Encoder.main(streamProcessor,
										new String[] { filePath });
							}
						};
						thread.setName(Constant.MP3_THREAD_NAME);
						thread.start();
					}
				});
				streamProcessor.startProcessor();
			}
			processAllCalls();
			return true;
		}
		return false;
	}

	/**
	 * processedCalls is always cleared, but the session is torn down only if the processor is
	 * running. Turning off autoStart means the detector will not restart recording until it has
	 * seen a moment with no active calls.
	 */
	public synchronized void stop() {
		processedCalls.clear();
		if (streamProcessor.isStarted()) {
			callTracker.finish();
			streamProcessor.stopProcessor();
			started = false;
			skypeCallDetector.disableAutoStart();
		}
		CallLogger.logMessage("Stopped call recording");
		CallLogger.logMessage("Call info is " + callTracker.toString());
	}

	public boolean isStarted() {
		return started;
	}

	public boolean hasInProgressCalls() throws SkypeException {
		Call[] calls = Skype.getAllActiveCalls();
		for (Call call : calls) {
			if (call.getStatus() == Call.Status.INPROGRESS) {
				return true;
			}
		}
		return false;
	}

	public boolean hasActiveCalls() throws SkypeException {
		return Skype.getAllActiveCalls().length > 0;
	}

	public SkypeCallDetector getSkypeCallDetector() {
		return skypeCallDetector;
	}

	public CallTracker getCallTracker() {
		return callTracker;
	}

	public StreamProcessor getStreamProcessor() {
		return streamProcessor;
	}

	/**
	 * Must be set before connect, which captures the handler.
	 */
	public void setConnectionLostHandler(RecorderActionHandler handler) {
		this.connectionLostHandler = handler;
	}

}
