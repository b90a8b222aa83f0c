/*
 * Keeps a pool of loopback ports that can receive call audio, plus one microphone port tracked by
 * a flag. init binds a SocketServer for each configured port, and only ports that bind enter the
 * pool. A port leaves the pool when its SocketServer accepts a connection, and StreamProcessor
 * returns it through addFreePort when the stream ends or is closed.
 */
package com.ralrino.skype;

import com.ralrino.Settings;
import com.ralrino.tools.CallLogger;
import com.ralrino.tools.StartupLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerSocketsManager {
	/**
	 * getMicPort claims the single mic port; addFreePort with MIC_PORT or setMicUsed(false)
	 * releases it.
	 */
	volatile boolean micUsed = false;
	final List<Integer> freePorts = Collections
			.synchronizedList(new ArrayList<Integer>());

	public void setMicUsed(boolean micUsed) {
		this.micUsed = micUsed;
	}

	/**
	 * Returns -1 while the port is claimed.
	 */
	public synchronized int getMicPort() {
		if (micUsed) {
			return -1;
		}
		micUsed = true;
		return Settings.MIC_PORT;
	}

	public void addFreePort(int freePort) {
		synchronized (freePorts) {
			// The mic port only clears the flag and never enters the list, so getFreePort cannot
			// hand it out.
			if (freePort == Settings.MIC_PORT) {
				micUsed = false;
			} else {
				freePorts.add(freePort);
			}
		}
	}

	public void removeFreePort(int freePort) {
		synchronized (freePorts) {
			int index = freePorts.indexOf(freePort);
			if (index != -1) {
				freePorts.remove(index);
			}
		}
	}

	/**
	 * Returns the first pooled port without removing it, so two calls in a row can get the same
	 * port until a connection is accepted on it. Throws when the pool is empty.
	 */
	public int getFreePort() {
		synchronized (freePorts) {
			if (freePorts.size() != 0) {
				int port = freePorts.get(0);
				CallLogger.logMessage("Get available port " + port);
				return port;
			}
		}
		throw new RuntimeException("There are no available ports!");
	}

	public void init(StreamProcessor streamProcessor) {
		for (Integer port : Settings.PORTS) {
			try {
				new SocketServer(port, streamProcessor, this);
				addFreePort(port);
			} catch (IOException e) {
				StartupLogger.logError("Can't create server socket", e);
			}
		}
		// The microphone socket gets a server but is not added to the pool.
		try {
			new SocketServer(Settings.MIC_PORT, streamProcessor, this);
		} catch (IOException e) {
			StartupLogger.logError("Can't create microphone server socket", e);
		}
	}
}
