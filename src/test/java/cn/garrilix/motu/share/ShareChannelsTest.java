/*
 * Checks, for each share channel id, what SendShareActivity starts when the send_share deep link
 * carries a saved PNG. The test writes a small bitmap to the cache directory and registers
 * packages and resolve entries in the shadow package manager. For each row of the expected table
 * it builds the link, confirms it resolves to SendShareActivity, starts that activity and compares
 * a one-line description of its first started intent. describe flattens a chooser to its inner
 * intent, so one string format covers both kinds of start.
 */
package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;
import cn.garrilix.motu.share.activity.SendShareActivity;
import cn.garrilix.motu.share.activity.TwitterLoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The send_share deep link hands a photo to each channel, which sends the intent
 * it builds (Facebook's dialog is a stand-in that shows nothing; Twitter signs in first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class ShareChannelsTest {

    /**
     * Registers pkg as installed in the shadow package manager, with an ApplicationInfo that
     * carries the same package name.
     */
    private static void install(ShadowPackageManager pm, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
    }

    /** Action, package (or started class), type and picture of what was started; a chooser's inner intent. */
    private static String describe(Intent started) {
        // A null intent means the activity started nothing, which the table expects for channel 7.
        if (started == null) {
            return "nothing";
        }
        String chooser = "";
        if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
            // The chooser's target is its EXTRA_INTENT, and the rest of the description is built
            // from that inner intent.
            started = started.getParcelableExtra(Intent.EXTRA_INTENT);
            chooser = "chooser ";
        }
        // An explicit intent is described by its component class name, any other by its package,
        // which may be null.
        String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getPackage();
        // Some channels put the picture in the data, others in EXTRA_STREAM. For example, channel
        // 16 has a line URI as data, while channel 10 sends the photo URI as the stream.
        Object picture = started.getData() != null ? started.getData() : started.getParcelableExtra(Intent.EXTRA_STREAM);
        // String concatenation prints null parts as "null", and the expected table relies on that.
        return chooser + started.getAction() + " " + target + " " + started.getType() + " " + picture;
    }

    @Test
    public void aPhotoSharedToEachChannelSendsItsIntent() throws Exception {
        AppSettings.init(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        FileOutputStream out = new FileOutputStream(file);
        // An 8 by 8 ARGB bitmap compressed to PNG gives a real image file for the share code to
        // read.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Uri photo = Uri.fromFile(file);

        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install(pm, "com.instagram.android");
        ResolveInfo kakao = new ResolveInfo();
        kakao.activityInfo = new android.content.pm.ActivityInfo();
        kakao.activityInfo.packageName = "com.kakao.talk";
        // Two ACTION_SEND resolve entries, one for the kakaolink URI and one for the storylink URI
        // limited to com.kakao.story, both answer with a ResolveInfo whose package is
        // com.kakao.talk.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, Uri.parse("kakaolink://sendurl")), kakao);
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, Uri.parse("storylink://posting"))
                .setPackage("com.kakao.story"), kakao);

        String send = Intent.ACTION_SEND;
        // Each row pairs a ShareID with the expected describe() output. For example, row 10
        // expects ACTION_SEND to com.kakao.talk with type image/png and the photo URI.
        String[][] expected = {
                {"7", "nothing"},
                {"8", "null " + TwitterLoginActivity.class.getName() + " null null"},
                {"9", "chooser " + send + " null image/* " + photo},
                {"10", send + " com.kakao.talk image/png " + photo},
                {"11", send + " com.kakao.story image/png " + photo},
                {"12", "chooser " + send + " null message/rfc822 " + photo},
                {"16", Intent.ACTION_VIEW + " null null line://msg/image/" + file.getPath()},
                {"20", "chooser " + send + " com.instagram.android image/* " + photo},
        };
        for (String[] channel : expected) {
            // A new link is built for each channel, so extras from the previous round do not carry
            // over.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("motulite://motu.baidu.com/send_share"));
            link.putExtra("ShareType", 3);
            link.putExtra("ShareID", Integer.parseInt(channel[0]));
            link.putExtra("ShareURI", photo.toString());
            link.putExtra("ShareText", "hello");
            // the deep link reaches the send-share screen
            assertEquals(SendShareActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

            // Each channel gets a fresh SendShareActivity whose shadow records only its own
            // starts, so the next started activity belongs to this channel.
            SendShareActivity activity = Robolectric.buildActivity(SendShareActivity.class, link).setup().get();
            // The message names the channel id, so a mismatch shows which row failed.
            assertEquals("channel " + channel[0], channel[1], describe(shadowOf(activity).getNextStartedActivity()));
        }
    }
}
