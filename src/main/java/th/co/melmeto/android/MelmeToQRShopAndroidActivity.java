package th.co.melmeto.android;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;

public class MelmeToQRShopAndroidActivity extends DroidGap {

	public final static String ME = "MelmeToQRShopAndroidActivity";
	// Name of the JavaScript function invoked by sendJavascript.
	public final static String jsCB = "GCM_Event";

	private static DroidGap gActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri data = getIntent().getData();
		// Path segments of the launch URI are only logged, not used.
		if (data != null) {
			List<String> params = data.getPathSegments();
			if (params != null && params.size() > 0) {

				for (String p : params) {
					Log.d(ME, "get param :" + p);
				}
			}
		}

		// Stored before loading the page so the static sendJavascript can reach the most recently
		// created activity.
		gActivity = this;
		if (isTablet()) {
			super.loadUrl("file:///android_asset/www/tablet/index.html");
		} else {
			super.loadUrl("file:///android_asset/www/phone/index.html");
		}
	}

	private boolean isTablet() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d(ME, "width :" + dm.widthPixels);
		Log.d(ME, "height :" + dm.heightPixels);

		Log.d(ME, "densityDpi :" + dm.densityDpi);

		// Each side in inches, kept fractional so that the diagonal is not cut short.
		double realWidth = (double) dm.widthPixels / dm.densityDpi;
		double realHeight = (double) dm.heightPixels / dm.densityDpi;
		Log.d(ME, "realWidth :" + realWidth);
		Log.d(ME, "realHeight :" + realHeight);

		double screenDiagonal = Math.sqrt(realWidth * realWidth + realHeight * realHeight);
		Log.d(ME, "screenDiagonal :" + screenDiagonal);

		Log.d(ME, "density :" + dm.density);
		int smallestWidthDp;
		if (dm.widthPixels < dm.heightPixels) {
			smallestWidthDp = (int) (dm.widthPixels / dm.density);
		} else {
			smallestWidthDp = (int) (dm.heightPixels / dm.density);
		}
		Log.d(ME, "smallestWidthDp :" + smallestWidthDp);
				
		boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ;
		boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ;

		Log.d(ME, "xlarge :" + xlarge);
		Log.d(ME, "large :" + large);
 

		// Only the diagonal decides tablet versus phone; smallestWidthDp, xlarge and large are only logged.
		if (screenDiagonal >= 7)
			return true;

		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// A destroyed activity is let go, so that it is not kept and gets no later events.
		if (gActivity == this) {
			gActivity = null;
		}
		super.onDestroy();
	}

	public static void sendJavascript(JSONObject _json) {
		String statement = "javascript:" + jsCB + "(" + _json.toString() + ")";
		Log.d(ME + ":sendJavascript", statement);
		// Before any activity has been created, or after it is destroyed, the event is only logged
		// and dropped.
		if (gActivity != null) {
			Log.d(ME, "Exist gActivity");
			gActivity.sendJavascript(statement);
		} else
			Log.d(ME, "not Open App!!!");
	}
}
