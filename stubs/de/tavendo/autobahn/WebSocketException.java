// Stand-in for Autobahn's WebSocketException, which no registry serves.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
