/*
 * Builds a one-key filter recipe from JSON that uses operations 1 through 7, then writes the curve
 * and texture files that the recipe names into the recipe's own folder. It runs CustomOneKeyFilter
 * over a small generated bitmap and checks only that at least one pixel changed. The recipe has to
 * exist before the files are written, because its getPath gives the folder, and the files have to
 * be there before apply reads them.
 */
package cn.garrilix.lib.filters.onekey;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.motu.material.model.ImageFilters;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomOneKeyFilterTest {

    @Test
    public void recipeRunsEveryStepKind() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a curve, a texture in each of the eleven blend modes and layouts, then tone steps 3-7
        StringBuilder steps = new StringBuilder("{\"operation\":1,\"params\":[\"c.dat\",\"128\"]}");
        // Eleven texture steps, one for each mode 1..11: the second param cycles 2, 3, 1 as mode %
        // 3 + 1 (mode 1 gives 2, mode 3 gives 1), and the last param is 160 except for mode 3,
        // which gets -1.
        for (int mode = 1; mode <= 11; mode++) {
            steps.append(",{\"operation\":2,\"params\":[\"t.png\",\"").append(mode % 3 + 1).append("\",\"")
                    .append(mode).append("\",\"").append(mode == 3 ? -1 : 160).append("\"]}");
        }
        steps.append(",{\"operation\":3,\"params\":[\"20\"]},{\"operation\":4,\"params\":[\"-30\"]}")
                .append(",{\"operation\":5,\"params\":[\"40\"]},{\"operation\":6,\"params\":[\"12\"]}")
                .append(",{\"operation\":7,\"params\":[\"90\"]}");
        ImageFilters recipe = new ImageFilters("{\"name\":{\"en\":\"Test\"},\"tag\":\"t1\",\"type\":91,"
                + "\"smooth\":true,\"step\":[" + steps + "]}", true, context);
        // mkdirs creates the recipe's folder if it is not there yet, so the two FileOutputStreams
        // below can open files in it.
        File dir = new File(recipe.getPath());
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "c.dat"));
        // The content of c.dat, the file that the operation 1 step names.
        out.write("RGB 0:40 255:200\n".getBytes("UTF-8"));
        out.close();
        Bitmap texture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        texture.eraseColor(0xff3080c0);
        out = new FileOutputStream(new File(dir, "t.png"));
        texture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        CustomOneKeyFilter filter = new CustomOneKeyFilter();
        filter.setFilters(recipe);
        int w = 8, h = 6;
        int[] before = new int[w * h];
        for (int i = 0; i < before.length; i++) {
            // For i in 0..47, red is i*5 (0..235), green is 200 - i*3 (200..59) and blue is fixed
            // at 120, so every channel stays within a byte; i = 10 gives 0xff32aa78.
            before[i] = 0xff000000 | (i * 5 << 16) | (200 - i * 3 << 8) | 120;
        }
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.setPixels(before, 0, w, 0, 0, w, h);
        // apply works on the bitmap in place, so the result is read back from the same photo and
        // compared with before.
        filter.apply(context, photo);
        int[] after = new int[w * h];
        photo.getPixels(after, 0, w, 0, 0, w, h);
        assertFalse(Arrays.equals(before, after));
    }
}
