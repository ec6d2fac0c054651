package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.material.model.DrawBrush;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;
import cn.garrilix.motu.share.activity.MaterialShareActivity;
import cn.garrilix.motu.share.activity.SendShareActivity;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Issue 16, job 4: a locked brush in the editor, the share-to-unlock page, the share through the
 * send_share link, and the brush is unlocked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class ShareUnlockTest {

    @Test
    public void sharingUnlocksALockedBrush() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.init(context);
        File file = new File(context.getCacheDir(), "unlock.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(file), "image/png");
        PhotoWonder editor = Robolectric.buildActivity(PhotoWonder.class, edit).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        DrawBrush brush = new DrawBrush("{\"brushtype\":1,\"brushcolor\":\"#ff0000\"}");
        brush.setLocked(true);
        editor.showShareUnlock(brush);

        // the unlock page: its button picks the channel
        ShadowActivity shadowEditor = shadowOf(editor);
        Intent page = shadowEditor.getNextStartedActivityForResult().intent;
        assertEquals(MaterialShareActivity.class.getName(), page.getComponent().getClassName());
        MaterialShareActivity share = Robolectric.buildActivity(MaterialShareActivity.class, page).setup().get();
        share.findViewById(R.id.fd).performClick();
        assertTrue(share.isFinishing());
        shadowEditor.receiveResult(page, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());

        // the editor's share task opens the send_share link for the chosen channel
        Intent link = null;
        for (int i = 0; i < 500 && link == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowEditor.getNextStartedActivityForResult();
            link = next == null ? null : next.intent;
            Thread.sleep(10);
        }
        assertEquals("motulite://motu.baidu.com/send_share", link.getDataString());
        SendShareActivity send = Robolectric.buildActivity(SendShareActivity.class, new Intent(link)).setup().get();
        assertTrue(send.isFinishing());

        assertTrue(brush.isLocked());
        shadowEditor.receiveResult(link, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        assertFalse(brush.isLocked());
    }
}
