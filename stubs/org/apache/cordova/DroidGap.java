// Stand-in for Cordova 2.x's DroidGap, which no registry serves: an activity that shows the app's
// pages in a WebView, with only the members that the app calls.
package org.apache.cordova;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;

public class DroidGap extends Activity implements CordovaInterface {
    protected WebView appView;

    @Override
    public Activity getActivity() {
        return this;
    }

    public void loadUrl(String url) {
        if (appView == null) {
            // A plain WebView, made on the first loadUrl; Cordova's DroidGap builds a bridged
            // CordovaWebView in init.
            appView = new WebView(this);
            appView.getSettings().setJavaScriptEnabled(true);
            setContentView(appView);
        }
        Log.d("DroidGap", "loadUrl " + url);
        appView.loadUrl(url);
    }

    /** Runs a JavaScript statement in the page; callable from any thread. */
    public void sendJavascript(final String statement) {
        runOnUiThread(new Runnable() {
            public void run() {
                appView.evaluateJavascript(statement, null);
            }
        });
    }
}
