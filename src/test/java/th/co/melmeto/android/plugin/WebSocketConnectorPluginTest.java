/*
 * Drives the plugin's execute against a local ChatServer that sends every text message back, and
 * checks both the PluginResult returned at once and the answer that follows. Plugin.success and
 * error only log under the plugin's TAG, so answerFor polls the log; WebSocketConnection posts its
 * callbacks to the main looper, so the poll must also idle that looper. Each test gets a fresh
 * server on a free port and gives the plugin an activity as its cordova host before execute.
 */
package th.co.melmeto.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import chatserver.ChatServer;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import th.co.melmeto.android.MelmeToQRShopAndroidActivity;

@RunWith(RobolectricTestRunner.class)
public class WebSocketConnectorPluginTest {
    private ChatServer server;
    private WebSocketConnectorPlugin plugin;

    @Before
    public void setUp() {
        // Port 0 lets the system choose, and start() waits until the server listens, so getPort()
        // is real and the client is not refused.
        server = new ChatServer(0);
        server.start();
        plugin = new WebSocketConnectorPlugin();
        // The host's part: the plugin reaches the activity through its cordova field.
        plugin.cordova = Robolectric.setupActivity(MelmeToQRShopAndroidActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the plugin logs an answer for the callback id, for 5 s at most. */
    private String answerFor(String callbackId) throws InterruptedException {
        // For answers like "success: callbackId=cb1 status=OK ...", the leading colon and trailing
        // space match success and error alike, yet keep cb1 from matching cb10.
        String prefix = ": callbackId=" + callbackId + " ";
        for (int i = 0; i < 100; i++) {
            // Socket callbacks are posted here from another thread and run only when the looper
            // idles; 100 rounds of 50 ms make the 5 s.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WebSocketConnectorPlugin.TAG)) {
                if (item.msg.contains(prefix)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static JSONArray args(JSONObject object) {
        return new JSONArray().put(object);
    }

    @Test
    public void sendDataAnswersWithServerReply() throws Exception {
        String url = "ws://127.0.0.1:" + server.getPort() + "/TP/chat";
        JSONObject data = new JSONObject().put("wsurl", url).put("shop", "S1").put("qr", "QR-42");

        // The answer arrives later through success, so execute returns at once with NO_RESULT and
        // keeps the callback.
        PluginResult result = plugin.execute(WebSocketConnectorPlugin.SEND_DATA, args(data), "cb1");
        assertEquals(PluginResult.Status.NO_RESULT, result.getStatus());
        assertTrue(result.getKeepCallback());

        String answer = answerFor("cb1");
        assertNotNull(answer);
        String prefix = "success: callbackId=cb1 status=OK message=";
        assertTrue(answer, answer.startsWith(prefix));
        // ChatServer sends the message back unchanged, so the reply must carry the same three
        // fields.
        JSONObject reply = new JSONObject(answer.substring(prefix.length()));
        assertEquals(url, reply.getString("wsurl"));
        assertEquals("S1", reply.getString("shop"));
        assertEquals("QR-42", reply.getString("qr"));
    }

    @Test
    public void errorsAreAnswered() throws Exception {
        assertEquals(PluginResult.Status.INVALID_ACTION,
                plugin.execute("unknown", args(new JSONObject()), "cb2").getStatus());
        // Without wsurl the call fails at once with JSON_EXCEPTION, before any connection.
        assertEquals(PluginResult.Status.JSON_EXCEPTION, plugin.execute(
                WebSocketConnectorPlugin.SEND_DATA, args(new JSONObject().put("shop", "S1")), "cb3")
                .getStatus());

        JSONObject notWs = new JSONObject().put("wsurl", "http://127.0.0.1:1/");
        plugin.execute(WebSocketConnectorPlugin.SEND_DATA, args(notWs), "cb4");
        // WebSocketConnection.connect throws for the http scheme, and the answer is an error whose
        // message is null, as the one-argument PluginResult constructor leaves it.
        assertEquals("error: callbackId=cb4 status=ERROR message=null", answerFor("cb4"));

        // Nothing listens on port 1: the refused connection closes before any reply.
        JSONObject refused = new JSONObject().put("wsurl", "ws://127.0.0.1:1/");
        plugin.execute(WebSocketConnectorPlugin.SEND_DATA, args(refused), "cb5");
        // WebSocketConnection's onError only logs, so the failed connect reaches the handler
        // through onClose, which must answer with an error.
        assertEquals("error: callbackId=cb5 status=ERROR message=null", answerFor("cb5"));
    }
}
