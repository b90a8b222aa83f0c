/*
 * Watches the Skype connector's status and calls the lost-connection handler when it reports
 * NOT_RUNNING or NOT_AVAILABLE; it ignores message events. The loss is logged only when a handler
 * is set.
 */
package com.ralrino.skype;

import com.ralrino.tools.CallLogger;
import com.skype.connector.Connector;
import com.skype.connector.ConnectorListener;
import com.skype.connector.ConnectorMessageEvent;
import com.skype.connector.ConnectorStatusEvent;

public class SkypeConnectionListener implements ConnectorListener {

	private RecorderActionHandler lostConnectionHandler;

	public SkypeConnectionListener(RecorderActionHandler lostConnectionHandler) {
		this.lostConnectionHandler = lostConnectionHandler;
	}

	public void messageReceived(ConnectorMessageEvent event) {

	}

	public void messageSent(ConnectorMessageEvent event) {

	}

	public void statusChanged(ConnectorStatusEvent event) {
		if (event.getStatus() == Connector.Status.NOT_RUNNING
				|| event.getStatus() == Connector.Status.NOT_AVAILABLE) {
			if (lostConnectionHandler != null) {
				lostConnectionHandler.handle();
				CallLogger.logMessage("Connection to skype was lost");
			}
		}
	}

}
