// Stand-in for the shop's web socket server, which can't be had: a chat server on 127.0.0.1 that
// broadcasts every text message it receives to all connected clients, the sender included.
package chatserver;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    /** Port 0 picks a free port; getPort() tells which once started. */
    public ChatServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    /** Starts the server and returns once it listens. */
    @Override
    public void start() {
        super.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        broadcast(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.err.println("ChatServer: " + e);
        if (conn == null) {
            started.countDown();
        }
    }
}
