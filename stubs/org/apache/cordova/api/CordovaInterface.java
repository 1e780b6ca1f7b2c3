// Stand-in for Cordova 2.x's CordovaInterface, which no registry serves: only what the app calls.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
