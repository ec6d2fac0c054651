package cn.garrilix.motu.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.motu.material.activity.MaterialSecondaryActivity;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.PhotoWonder;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Issue 7 job 1: the editor's filter panel (list kt, strength bar kv) as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class EffectMenuLayoutTest {

    private static final int ORIGINAL = 0xFFC83232;

    private PhotoWonder activity;
    private EffectMenuLayout panel;

    /** Opens a plain red photo and the filter panel's Classic tab (black and white first). */
    @Before
    public void openPanel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "red.png");
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(ORIGINAL);
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.fromFile(file), "image/png");
        activity = Robolectric.buildActivity(PhotoWonder.class, intent).create().get();
        for (int i = 0; i < 500 && activity.findViewById(R.id.h4) == null; i++) {
            settle();
        }
        activity.findViewById(R.id.h4).performClick();
        settle();
        panel = (EffectMenuLayout) find(activity.getWindow().getDecorView());
        ((ViewGroup) panel.findViewById(R.id.ks)).getChildAt(1).performClick();
        settle();
    }

    /** Runs the main looper until the background filter tasks are done. */
    private static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && i > 2) {
                break;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view) {
        if (view instanceof EffectMenuLayout) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pick(int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) panel.findViewById(R.id.kt);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private int groundPixel() {
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    private void ok() throws Exception {
        ((TopBarLayout) activity.findViewById(R.id.mz)).getRightView().performClick();
        settle();
    }

    @Test
    public void theStrengthBarBlendsOriginalAndFiltered() throws Exception {
        pick(1);
        int preview = panel.getPreviewView().getBitmap().getPixel(5, 5);
        assertEquals(Color.red(preview), Color.blue(preview));
        assertEquals("100%", ((TextView) panel.findViewById(R.id.kw)).getText().toString());
        int grey = Color.red(preview);
        ((VerticalDegreeBarLayout) panel.findViewById(R.id.kv)).getSeekBar().setProgress(40);
        assertEquals("40%", ((TextView) panel.findViewById(R.id.kw)).getText().toString());
        assertEquals(0.4f, panel.getPreviewView().getImageView().getAlpha(), 0.001f);
        ok();
        // 60% of the original red channel, 40% of the filtered grey
        assertEquals(Math.round(0.6f * 200 + 0.4f * grey), Color.red(groundPixel()), 1);
    }

    @Test
    public void positionZeroOpensTheStoreForTheTab() throws Exception {
        pick(0);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, store.requestCode);
        assertEquals(MaterialSecondaryActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(ProductType.EFFECT_CLASSIC.getPath(), store.intent.getStringExtra("type"));
        ((TopBarLayout) activity.findViewById(R.id.mz)).getLeftView().performClick();
        settle();
        assertEquals(ORIGINAL, groundPixel());
    }
}
