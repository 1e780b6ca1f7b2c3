// Stand-in for Cordova 2.x's PluginResult, which no registry serves: only what the app and its
// host use.
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
    public enum Status { NO_RESULT, OK, ERROR, JSON_EXCEPTION, INVALID_ACTION }

    private final Status status;
    private final String message;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this.status = status;
        // Null here, unlike Cordova, whose one-argument constructor takes the status's standard
        // message text.
        this.message = null;
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
