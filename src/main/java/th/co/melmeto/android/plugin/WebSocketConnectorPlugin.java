/*
 * Sends one JSON object from a Cordova call over a web socket and reports the first text reply
 * back through a kept callback. execute resets the per-call state, takes the target URL from the
 * argument's "wsurl" field when it is non-empty, and passes the object to startSendData.
 * startSendData builds a handler and opens a connection on the UI thread. The handler sends the
 * data once the socket opens, parses the reply as JSON, and calls returnResult, which disconnects
 * and fires success or error. These steps share fields for the payload, reply, error text and
 * callback id, so a second call overwrites them before the first finishes.
 */
package th.co.melmeto.android.plugin;

import android.util.Log;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketConnectorPlugin extends Plugin {
    public static final String TAG = "WebSocketConnectorPlugin";
    public static final String SEND_DATA = "send_data";    

    private String wsurl = "wss://192.168.1.55:8080/TP/chat";
    private WebSocketConnection mConnection;
    private WebSocketConnectionHandler wsHand;    
    private WebSocketOptions wsOpt;

    // max frame and message payload size (1.5 MB)
    private int payloadSize = 3 * 1024 * 1024 / 2;

    /**
     * Callback id of the latest execute call; every asynchronous success or error is sent to it.
     */
    private String mCallbackId;
    private String dataStr;
    /**
     * Any failure path sets this; returnResult reports ERROR unless it still holds the value
     * execute reset it to.
     */
    private String errorMsg;
    private JSONObject resJSON;

    /**
     * Returns an immediate status only for a bad action, bad JSON or a thrown exception; otherwise
     * the answer comes later through mCallbackId.
     */
    @Override
    public PluginResult execute(String actionStr, JSONArray data, String cbId) {
        Log.d(TAG, "Plugin Called");
        PluginResult result = null;
        errorMsg = "";
        dataStr = "";
        resJSON = null;

        mCallbackId = cbId;
        if(SEND_DATA.equals(actionStr)) {
            try {
                if(data != null && data.length() > 0) {
                    JSONObject jo = data.getJSONObject(0);
                    // getString throws JSONException when the key is absent, so "wsurl" must be
                    // present even though an empty value keeps the previous URL.
                    String tmpUrl = jo.getString("wsurl");
                    if(tmpUrl != null && tmpUrl.length() > 0) {
                        wsurl = tmpUrl;
                    }
                    // Send the data object over the web socket
                    startSendData(jo);
                }
            } catch (JSONException jsone) {
                Log.d(TAG, "Got JSON Exception " + jsone.getMessage());
                if(mConnection != null && mConnection.isConnected()) {
                    mConnection.disconnect();
                }
                result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            } catch (Exception e) {
                Log.d(TAG, "Got Exception " + e.getMessage());
                if(mConnection != null && mConnection.isConnected()) {
                    mConnection.disconnect();
                }
                result = new PluginResult(PluginResult.Status.ERROR);
            }
        } else {
            result = new PluginResult(PluginResult.Status.INVALID_ACTION);
        }

        if(result != null) {
            return result;
        } else {
            // NO_RESULT with keepCallback leaves the JavaScript callback open for the later
            // success or error call.
            PluginResult noResult = new PluginResult(PluginResult.Status.NO_RESULT);
            noResult.setKeepCallback(true);
            return noResult;
        }        
    }

    private void returnResult() {
        try {
            // Disconnects before reporting so no socket outlives the answered call.
            if(mConnection != null && mConnection.isConnected()) {
                mConnection.disconnect();
            }

            // Success needs both a parsed reply and no recorded error; a parsed reply with an
            // error text set still yields ERROR.
            if(resJSON != null && errorMsg == "") {
                success(new PluginResult(PluginResult.Status.OK, resJSON), mCallbackId);
            } else {
                error(new PluginResult(PluginResult.Status.ERROR), mCallbackId);
            }
        } catch (Exception et) {
            Log.d(TAG, "result Got Exception " + et.getMessage());
            if(mConnection != null && mConnection.isConnected()) {
                mConnection.disconnect();
            }
            error(new PluginResult(PluginResult.Status.ERROR), mCallbackId);
        }
    }

    /**
     * The lock covers only posting the runnable; connecting and all handler callbacks run later on
     * the UI thread.
     */
    private synchronized void startSendData(JSONObject jo) throws Exception {
        Log.d(TAG, "Start send data!!!");
        // The object is serialized now, so the handler sends exactly this text even after execute
        // returns.
        dataStr = jo.toString();

        Runnable sendDataRunnable = new Runnable() {
            public void run() {
                try {
                    wsHand = new WebSocketConnectionHandler() {
                        @Override
                        public void onOpen() {                            
                            Log.d(TAG, "Status: Connected to " + wsurl);
                            try {
                                // Sending waits for onOpen because the connection is not usable
                                // before the handshake completes.
                                mConnection.sendTextMessage(dataStr);
                            } catch (Exception e) {
                                errorMsg = "error init send data";
                                Log.d(TAG, "err init send data ..." + e.getMessage());
                                returnResult();
                            }
                        }

                        @Override
                        public void onTextMessage(String payload) {
                            try {
                                // The first text message ends the call: returnResult disconnects,
                                // so later messages are not awaited.
                                resJSON = new JSONObject(payload);
                                returnResult();
                            } catch (JSONException je) {
                                errorMsg = "error parse JSON response";
                                Log.d(TAG, "err parse JSON response..." + je.getMessage());
                                returnResult();
                            }catch (Exception e) {
                                errorMsg = "error init next file";
                                Log.d(TAG, "err init next file ..." + e.getMessage());
                                returnResult();
                            }
                        }

                        @Override
                        public void onClose(int code, String reason) {
                            // A close before any reply or error, such as a refused connection, is
                            // answered with ERROR, so the kept callback does not wait forever. A
                            // replaced connection's close is not this call's.
                            if(wsHand == this && resJSON == null && errorMsg == "") {
                                // If returnResult's own disconnect closes the socket, resJSON or
                                // errorMsg is already set, so this guard stops a second callback.
                                errorMsg = "error connection closed";
                                returnResult();
                            }
                        }
                    };

                    // Frame and message limits are both set to payloadSize, 3 * 1024 * 1024 / 2 =
                    // 1572864 bytes, so larger replies are refused.
                    wsOpt = new WebSocketOptions();
                    wsOpt.setMaxFramePayloadSize(payloadSize);
                    wsOpt.setMaxMessagePayloadSize(payloadSize);
                    // A connection left open by an earlier call is closed before it is replaced.
                    if(mConnection != null && mConnection.isConnected()) {
                        mConnection.disconnect();
                    }
                    // A fresh connection is built for each call; the handler's onOpen and
                    // onTextMessage read mConnection and so reach this one.
                    mConnection = new WebSocketConnection();                    
                    mConnection.connect(wsurl, wsHand, wsOpt);     

                } catch (WebSocketException e) {
                    // Failures thrown while starting the connection end the call at once through
                    // the same error path.
                    errorMsg = "error WebSocketException";
                    Log.d(TAG, "WebSocketException: "+e.getMessage());
                    returnResult();
                } catch (Exception e) {
                    errorMsg = "error Start Connect Exception";
                    Log.d(TAG, "Exception: " + e.getMessage());
                    returnResult();
                }
            }
        };
        // The connection is started from the activity's UI thread rather than the thread that
        // called execute.
        this.cordova.getActivity().runOnUiThread(sendDataRunnable);
    }
}
