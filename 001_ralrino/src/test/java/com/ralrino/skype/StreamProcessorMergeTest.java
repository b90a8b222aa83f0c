/*
 * Tests StreamProcessor's mixing directly over loopback sockets. Samples from concurrent streams
 * are summed. A closed stream is dropped and its port returned. A sample split across writes is
 * kept whole. The pipe ends after stopping. A silent stream must not block stopping, and
 * closeConnections must free ports.
 */
package com.ralrino.skype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StreamProcessorMergeTest {

    @Test(timeout = 10000)
    public void sumsTheSamplesOfAllStreamsAndDropsAStreamAtItsEnd() throws Exception {
        ServerSocketsManager manager = new ServerSocketsManager();
        StreamProcessor processor = new StreamProcessor(manager);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket serverA = new ServerSocket(0, 1, loopback);
                ServerSocket serverB = new ServerSocket(0, 1, loopback);
                Socket a = new Socket(loopback, serverA.getLocalPort());
                Socket b = new Socket(loopback, serverB.getLocalPort())) {
            processor.addSocket(serverA.accept());
            processor.addSocket(serverB.accept());
            final CountDownLatch ready = new CountDownLatch(1);
            // The save-data handler fires once the pipe is ready to read.
            processor.setSaveDataHandler(ready::countDown);
            processor.startProcessor();
            assertTrue(ready.await(5, TimeUnit.SECONDS));
            InputStream mixed = processor.getPipedInputStream();
            // The mix starts with a 44-byte WAV header.
            assertEquals(44, mixed.readNBytes(44).length);

            a.getOutputStream().write(samples(1000));
            b.getOutputStream().write(samples(-300));
            // Sample by sample, 1000 + (−300) = 700.
            assertArrayEquals(samples(700), mixed.readNBytes(16));

            // After b closes, the mix carries only a's samples, and b's server port becomes free
            // again.
            b.close();
            a.getOutputStream().write(samples(1000));
            assertArrayEquals(samples(1000), mixed.readNBytes(16));
            assertEquals(serverB.getLocalPort(), manager.getFreePort());

            // One byte, then the other 15 after 200 ms: the processor must wait for whole samples,
            // so the output is unchanged.
            a.getOutputStream().write(samples(1000), 0, 1);
            Thread.sleep(200);
            a.getOutputStream().write(samples(1000), 1, 15);
            assertArrayEquals(samples(1000), mixed.readNBytes(16));

            a.close();
            processor.stopProcessor();
            // Once all streams are closed and the processor is stopped, the pipe reads end of
            // stream.
            assertEquals(-1, mixed.read());
        }
    }

    @Test
    public void aSilentStreamDoesNotHoldUpStopping() throws Exception {
        StreamProcessor processor = new StreamProcessor(new ServerSocketsManager());
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket server = new ServerSocket(0, 1, loopback);
                Socket silent = new Socket(loopback, server.getLocalPort())) {
            processor.addSocket(server.accept());
            processor.startProcessor();
            Thread.sleep(200);
            Thread stop = new Thread(processor::stopProcessor);
            stop.start();
            // Stopping must return within 2 s despite the stream that never sends.
            stop.join(2000);
            assertFalse(stop.isAlive());
        }
    }

    @Test(timeout = 10000)
    public void closedConnectionsGiveTheirPortsBack() throws Exception {
        ServerSocketsManager manager = new ServerSocketsManager();
        StreamProcessor processor = new StreamProcessor(manager);
        manager.init(processor);
        int port = manager.getFreePort();
        try (Socket call = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // The port leaves freePorts once the connection is accepted.
            while (manager.freePorts.contains(port)) {
                Thread.sleep(10);
            }
            while (!manager.freePorts.contains(port)) {
                Thread.sleep(10);
                // closeConnections is repeated until the closed connection hands its port back.
                processor.closeConnections();
            }
        }
    }

    /**
     * Eight 16-bit little-endian samples of the given value, 16 bytes.
     */
    private static byte[] samples(int value) {
        byte[] frame = new byte[16];
        for (int i = 0; i < frame.length; i += 2) {
            frame[i] = (byte) value;
            frame[i + 1] = (byte) (value >> 8);
        }
        return frame;
    }
}
