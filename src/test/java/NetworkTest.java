/*
 * Checks the client's socket code against a loopback server. It covers BufferedSocketStream reads
 * and writes and its state after close, openSocket on an open and a closed port, the workers
 * behind Assets, and IsaacRandom's outputs against fixed values.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class NetworkTest {
    static ServerSocket server() throws IOException {
        // Port 0 asks the system for a free port, and the server is bound to the loopback address
        // only.
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @Test
    void streamWritesThroughItsThreadAndReads() throws IOException {
        try (ServerSocket server = server()) {
            BufferedSocketStream stream = new BufferedSocketStream(new Socket("127.0.0.1", server.getLocalPort()), new mudclient());
            Socket peer = server.accept();
            // Offset 1 and length 3 skip the leading 9, and the peer must receive both writes in
            // order as 1 to 5.
            stream.write(new byte[] {9, 1, 2, 3}, 1, 3);
            stream.write(new byte[] {4, 5}, 0, 2);
            byte[] got = new byte[5];
            peer.getInputStream().readNBytes(got, 0, 5);
            assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, got);

            peer.getOutputStream().write(new byte[] {7, 8, 9, 10});
            peer.getOutputStream().flush();
            long end = System.currentTimeMillis() + 5000;
            // Waits up to 5 s until all four bytes are reported available.
            while (stream.available() < 4 && System.currentTimeMillis() < end)
                Thread.yield();
            assertEquals(4, stream.available());
            assertEquals(7, stream.read());
            byte[] rest = new byte[5];
            // readFully(3, 2, rest) reads 3 bytes into rest from index 2, so after read took the
            // 7, rest is 0 0 8 9 10.
            stream.readFully(3, 2, rest);
            assertArrayEquals(new byte[] {0, 0, 8, 9, 10}, rest);
            peer.close();
            // Once the peer has closed, a further read must fail with IOException instead of
            // blocking.
            assertThrows(IOException.class, () -> stream.readFully(1, 0, rest));
        }
    }

    @Test
    void closedStreamWritesNothing() throws Exception {
        try (ServerSocket server = server()) {
            Socket socket = new Socket("127.0.0.1", server.getLocalPort());
            BufferedSocketStream stream = new BufferedSocketStream(socket, new mudclient());
            InputStream peer = server.accept().getInputStream();
            stream.close();
            // A write after close is dropped without an exception, the socket is closed, and the
            // peer sees end of stream.
            stream.write(new byte[] {1}, 0, 1);
            assertTrue(socket.isClosed());
            assertEquals(-1, peer.read());
        }
    }

    @Test
    void openSocketAnswersNullForAClosedPort() throws IOException {
        int port;
        try (ServerSocket server = server()) {
            port = server.getLocalPort();
            Socket socket = new mudclient().openSocket("127.0.0.1", port);
            assertTrue(socket.isConnected());
            socket.close();
        }
        // The server is closed by now, so the same port refuses the connection and openSocket
        // answers null rather than throwing.
        assertNull(new mudclient().openSocket("127.0.0.1", port));
    }

    @Test
    void workersServeSocketsAndTasks() throws Exception {
        // awaitSocket and setPendingTask return only once NetworkThread and LoaderThread clear
        // their fields, so initWorkers comes first.
        GameApplet.initWorkers();
        try (ServerSocket server = server()) {
            Socket socket = Assets.awaitSocket(server.getLocalPort());
            assertEquals(server.getLocalPort(), socket.getPort());
            socket.close();
        }
        CountDownLatch ran = new CountDownLatch(1);
        Assets.setPendingTask(ran::countDown);
        // setPendingTask returns when the task's thread starts, not when it ends, so the latch
        // waits for the run itself.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    void isaacMatchesTheAlgorithm() {
        IsaacRandom isaac = new IsaacRandom(new int[] {1, 2, 3, 4});
        int[] got = new int[258];
        for (int i = 0; i < 258; i++)
            got[i] = isaac.next();
        // The later checks read outputs 255 to 257, which lie across ISAAC's 256-word result
        // batch.
        assertArrayEquals(new int[] {-621246914, 1957022519, -1345000077}, new int[] {got[0], got[1], got[2]});
        assertArrayEquals(new int[] {681500538, 1010642953, -660738816}, new int[] {got[255], got[256], got[257]});
    }
}
