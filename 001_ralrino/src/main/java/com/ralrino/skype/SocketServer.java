/*
 * Listens on one loopback port in its own thread and hands each accepted connection to
 * StreamProcessor. Accepting a connection takes the port out of the free pool until the stream is
 * released.
 */
package com.ralrino.skype;

import com.ralrino.Constant;
import com.ralrino.tools.CallLogger;
import com.ralrino.tools.StartupLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer extends Thread {

	private StreamProcessor streamProcessor;
	private ServerSocketsManager serverSocketsManager;
	private ServerSocket serverSocket;
	private int port;

	public SocketServer(int port, StreamProcessor streamProcessor,
			ServerSocketsManager serverSocketsManager) throws IOException {
		StartupLogger.logMessage("Created server socket for port " + port);
		this.streamProcessor = streamProcessor;
		this.serverSocket = new ServerSocket();
		this.serverSocketsManager = serverSocketsManager;
		this.port = port;

		// Binding to the loopback address only means just local processes, such as Skype, can
		// connect.
		serverSocket.setPerformancePreferences(3, 2, 1);
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		
		StartupLogger.logMessage("Bind server socket for port " + port);
		setName(Constant.SERVER_SOCKET_THREAD + "-" + port);
		start();
	}

	public void run() {
		while (true) {
			try {
				Socket socket = serverSocket.accept();
				CallLogger.logMessage("Accepted connection for port " + port);
				// A linger of 0 makes close reset the connection at once instead of waiting for
				// unsent data.
				socket.setSoLinger(true, 0);
				socket.setReuseAddress(true);
				serverSocketsManager.removeFreePort(port);
				streamProcessor.addSocket(socket);
			} catch (IOException e) {
				CallLogger.logError("Can't accept connection for port " + port, e);
			}
		}
	}
}
