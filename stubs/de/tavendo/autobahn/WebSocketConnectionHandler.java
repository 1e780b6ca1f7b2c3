// Stand-in for Autobahn's WebSocketConnectionHandler, which no registry serves. WebSocketConnection
// calls it on the main looper.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
