/*
 * Holds the port, input stream and socket of one audio connection together; the values are fixed
 * at construction and exposed only through getters.
 */
package com.ralrino.skype;

import java.io.InputStream;
import java.net.Socket;

public class AudioStream {
    private int port;
    private InputStream inputStream;
    private Socket socket;


    public AudioStream(int port, InputStream in, Socket socket) {
        this.port = port;
        this.inputStream = in;
        this.socket = socket;

    }

    public synchronized int getPort() {
        return port;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public Socket getSocket() {
        return socket;
    }

}
