// Stand-in for Autobahn's WebSocketOptions, which no registry serves: the payload limits that the
// app sets on received frames and messages.
package de.tavendo.autobahn;

public class WebSocketOptions {
    private int maxFramePayloadSize = 128 * 1024;
    private int maxMessagePayloadSize = 128 * 1024;

    public void setMaxFramePayloadSize(int size) {
        maxFramePayloadSize = size;
    }

    public void setMaxMessagePayloadSize(int size) {
        maxMessagePayloadSize = size;
    }

    /** Java-WebSocket has one cap for frames and joined messages, so the smaller one applies. */
    int getPayloadLimit() {
        return Math.min(maxFramePayloadSize, maxMessagePayloadSize);
    }
}
