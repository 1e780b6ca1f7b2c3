// Stand-in for Autobahn's WebSocketConnection, which no registry serves. The work is handed on to
// Java-WebSocket; the handler is called on the main looper.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {
    private static final String TAG = "WebSocketConnection";
    private WebSocketClient client;

    public void connect(String wsUri, final WebSocketConnectionHandler handler,
            WebSocketOptions options) throws WebSocketException {
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI: " + e.getMessage());
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI: " + wsUri);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        Draft_6455 draft = new Draft_6455(Collections.emptyList(), options.getPayloadLimit());
        client = new WebSocketClient(uri, draft) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                main.post(handler::onOpen);
            }

            @Override
            public void onMessage(final String message) {
                main.post(() -> handler.onTextMessage(message));
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                // The code handed on is Java-WebSocket's close code, such as 1000 or 1006, unlike
                // Autobahn, whose onClose gets its own codes such as CLOSE_NORMAL and
                // CLOSE_CONNECTION_LOST.
                main.post(() -> handler.onClose(code, reason));
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "error: " + e);
            }
        };
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        client.send(payload);
    }

    public void disconnect() {
        client.close();
    }
}
