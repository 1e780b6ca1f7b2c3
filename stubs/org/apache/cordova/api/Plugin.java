// Stand-in for Cordova 2.x's legacy Plugin, which no registry serves. It has no bridge to the
// page's JavaScript: success and error write the answer to the log.
package org.apache.cordova.api;

import android.util.Log;

import org.json.JSONArray;

public abstract class Plugin {
    /** Set by the host before execute is called. */
    public CordovaInterface cordova;

    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    public void success(PluginResult result, String callbackId) {
        answer("success", result, callbackId);
    }

    public void error(PluginResult result, String callbackId) {
        answer("error", result, callbackId);
    }

    private void answer(String kind, PluginResult result, String callbackId) {
        Log.i(getClass().getSimpleName(), kind + ": callbackId=" + callbackId + " status="
                + result.getStatus() + " message=" + result.getMessage());
    }
}
