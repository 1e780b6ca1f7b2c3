/*
 * Checks under Robolectric which asset page the activity's WebView loads for each screen, and how
 * the activity handles a launch URI, a rotation and a pushed event. Every test runs the activity
 * through its start lifecycle under its @Config qualifiers, then finds the WebView and its last
 * URL through the two helpers.
 */
package th.co.melmeto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MelmeToQRShopAndroidActivityTest {
    private static final String PHONE = "file:///android_asset/www/phone/index.html";
    private static final String TABLET = "file:///android_asset/www/tablet/index.html";

    /**
     * The cast holds because DroidGap.loadUrl hands its WebView to setContentView, which makes it
     * the content frame's first and only child.
     */
    private static WebView webView(MelmeToQRShopAndroidActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    /**
     * The shadow records loadUrl calls without rendering and gives only the last one, so a later
     * load would hide this one.
     */
    private static String pageOf(MelmeToQRShopAndroidActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
    public void phoneOpensPhonePage() {
        assertEquals(PHONE, pageOf(Robolectric.setupActivity(MelmeToQRShopAndroidActivity.class)));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-xhdpi")
    public void largeTabletOpensTabletPage() {
        assertEquals(TABLET, pageOf(Robolectric.setupActivity(MelmeToQRShopAndroidActivity.class)));
    }

    /** 600x1024 px at 160 dpi is 3.75 x 6.4 in, a 7.4 in diagonal. */
    @Test
    @Config(qualifiers = "w600dp-h1024dp-large-port-mdpi")
    public void sevenInchScreenOpensTabletPage() {
        assertEquals(TABLET, pageOf(Robolectric.setupActivity(MelmeToQRShopAndroidActivity.class)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
    public void launchUriIsLoggedAndPageStillOpens() {
        // The expected log line below holds 42, the last path segment of this URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("melmeto://shop/item/42"));
        MelmeToQRShopAndroidActivity activity =
                Robolectric.buildActivity(MelmeToQRShopAndroidActivity.class, intent).setup().get();
        assertEquals(PHONE, pageOf(activity));
        assertTrue(ShadowLog.getLogsForTag(MelmeToQRShopAndroidActivity.ME).stream()
                .anyMatch(l -> l.msg.equals("get param :42")));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
    public void rotationKeepsActivityAndPage() {
        ActivityController<MelmeToQRShopAndroidActivity> controller =
                Robolectric.buildActivity(MelmeToQRShopAndroidActivity.class).setup();
        MelmeToQRShopAndroidActivity activity = controller.get();
        WebView view = webView(activity);

        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric recreates the activity here unless its manifest entry lists the change in
        // configChanges, so the assertSame below shows the activity handles rotation itself.
        controller.configurationChange();

        assertSame(activity, controller.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE,
                activity.getResources().getConfiguration().orientation);
        // The same WebView and the same URL show that the page was neither rebuilt nor reloaded.
        assertSame(view, webView(activity));
        assertEquals(PHONE, pageOf(activity));
    }

    @Test
    public void pushedEventReachesPage() throws Exception {
        MelmeToQRShopAndroidActivity activity =
                Robolectric.setupActivity(MelmeToQRShopAndroidActivity.class);
        JSONObject event = new JSONObject().put("type", "order").put("id", 7);

        MelmeToQRShopAndroidActivity.sendJavascript(event);

        // On the main thread runOnUiThread runs at once, so no looper idling is needed; both sides
        // use event.toString(), so key order does not matter, e.g.
        // javascript:GCM_Event({"type":"order","id":7}).
        assertEquals("javascript:GCM_Event(" + event + ")",
                shadowOf(webView(activity)).getLastEvaluatedJavascript());
    }
}
