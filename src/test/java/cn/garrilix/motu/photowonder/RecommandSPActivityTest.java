/*
 * Serves files from the working directory through StandInServer, points UrlConstants at it, and
 * opens RecommandSPActivity on one of its pages with the share extra set. The test first fetches
 * the page directly to confirm the server answers, then checks that the WebView loaded that URL
 * without the PhotoWonder JavaScript interface. It clicks the top bar's right view and waits for a
 * ResultPageActivity intent carrying the URL and a non-empty screenshot file. The server is
 * stopped after the test even when an assertion fails.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.photonow.ResultPageActivity;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;
import com.baidu.photowonder.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class RecommandSPActivityTest {

    /**
     * Held in a field so tearDown can stop it; it stays null when the test fails before starting
     * it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void loadsTheServedPageAndSharesAScreenshot() throws Exception {
        AppSettings.init(RuntimeEnvironment.getApplication());
        ToastUtils.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with room, so the screenshot can be written to the card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Port 0 is passed, and the address is read back through baseUrl instead of assuming a
        // port.
        server = StandInServer.start(new File(System.getProperty("user.dir")), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        String url = UrlConstants.baseUrl() + "/pages/tips.html";
        InputStream page = new URL(url).openStream();
        // The \A delimiter reads the whole stream as one token; finding the page text here means a
        // server problem fails this line rather than surfacing later inside the WebView.
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Photo tips"));
        page.close();

        // The extra keys are spelled both recommend and recommand and must match the activity's
        // keys exactly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommandSPActivity.class)
                .putExtra("sp_recommend_type", 2)
                .putExtra("sp_recommand_url", url)
                .putExtra("sp_recommend_title", "Tips")
                .putExtra("sp_recommend_share", true);
        RecommandSPActivity activity = Robolectric.buildActivity(RecommandSPActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.qs);
        // Robolectric's WebView does not fetch pages, so this checks only the URL handed to it.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The JS bridge is only for the operations pages.
        assertNull(shadowOf(webView).getJavascriptInterface("PhotoWonder"));

        // The click lock is static: clear what an earlier test (with its own clock) left in it.
        java.lang.reflect.Field lastClick = UiLockManager.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // A static field is set with a null receiver; 0 makes the last click look long past, so
        // the next click is not locked out.
        lastClick.setLong(null, 0);
        ((TopBarLayout) activity.findViewById(R.id.qy)).getRightView().performClick();
        Intent result = null;
        // Up to 200 rounds of a 20 ms sleep then an idle, since the result page can start only
        // after the screenshot is written.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(ResultPageActivity.class, shadowOf(result).getIntentClass());
        assertEquals(url, result.getStringExtra("share_url"));
        // The test pins 5 for activity_enter; 0 is only the default returned when the extra is
        // missing.
        assertEquals(5, result.getIntExtra("activity_enter", 0));
        // The share_uri string is parsed back to a file path, and a length above zero shows the
        // screenshot was actually written.
        assertTrue(new File(Uri.parse(result.getStringExtra("share_uri")).getPath()).length() > 0);
    }
}
