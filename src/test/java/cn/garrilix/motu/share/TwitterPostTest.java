/*
 * Exercises the Twitter share path against a local StandInServer. A sign-in result passed to
 * Twitter.onActivityResult stores the account; SendMsgActivity then posts a photo with text, and
 * the test checks that the server counted one post and that the result code is 101. A second test
 * runs WeiboTopicLoader and polls AppSettings until the topic JSON is stored. Both tests start a
 * server, point UrlConstants at it and init AppSettings first; tearDown stops whichever server was
 * started.
 */
package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;
import cn.garrilix.motu.share.activity.TwitterLoginActivity;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;
import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With a signed-in Twitter account, a post written in the compose screen reaches
 * the (stand-in) status update endpoint signed with OAuth, and the screen reports success (101).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class TwitterPostTest {
    /**
     * The server path that receives the post; count(UPDATE, "posted") reads how many posts arrived
     * there.
     */
    private static final String UPDATE = "/twitter/1.1/statuses/update_with_media.json";
    private StandInServer server;

    @After
    public void tearDown() {
        // server stays null if a test failed before starting it.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aComposedPostReachesTheEndpointAndReportsSuccess() throws Exception {
        server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        AppSettings.init(RuntimeEnvironment.getApplication());

        // the sign-in screen's result stores the account
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Carries the login flag, the token and the token secret under the extra keys that
        // TwitterLoginActivity defines.
        Intent login = new Intent().putExtra("login", true)
                .putExtra(TwitterLoginActivity.EXTRA_TOKEN, "standin-access-token")
                .putExtra(TwitterLoginActivity.EXTRA_TOKEN_SECRET, "standin-access-secret");
        // After REQUEST_LOGIN with RESULT_OK, a new Twitter instance reports the account as
        // available, so the account is stored beyond the instance that received the result.
        new Twitter(host).onActivityResult(host, Twitter.REQUEST_LOGIN, Activity.RESULT_OK, login);
        assertTrue(new Twitter(host).isAvailable());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The compose intent carries the photo URI as data, plus categoryId 8 and the text.
        Intent compose = new Intent().setData(Uri.fromFile(file)).putExtra("categoryId", 8)
                .putExtra(Intent.EXTRA_TEXT, "hello");
        SendMsgActivity activity = Robolectric.buildActivity(SendMsgActivity.class, compose).setup().get();
        ((TopBarLayout) activity.findViewById(R.id.mw)).getRightView().performClick();

        // Up to 1000 rounds: each round advances the looper by 50 ms of clock time and sleeps 10
        // ms of real time, and the loop stops once the activity finishes.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(1, server.count(UPDATE, "posted"));
        // 101 is the result code that the activity sets after a successful post.
        assertEquals(101, shadowOf(activity).getResultCode());
    }

    /** The topic list is fetched from the (stand-in) topic server and stored. */
    @Test
    public void topicsAreLoadedAndStored() throws Exception {
        server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        AppSettings.init(RuntimeEnvironment.getApplication());
        new WeiboTopicLoader(RuntimeEnvironment.getApplication()).loadTopics();
        // Polls AppSettings for up to 500 rounds of 10 ms, until the stored topic string is no
        // longer empty.
        for (int i = 0; i < 500 && AppSettings.getShareTopic().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The stored value is JSON text, so the check looks for the topic_name entry as text
        // instead of parsing it.
        assertTrue(AppSettings.getShareTopic().contains("\"topic_name\":\"#MotuPhoto#\""));
    }
}
