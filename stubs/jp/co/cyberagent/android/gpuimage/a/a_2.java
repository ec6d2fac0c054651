// Stand-in for the GPUImage fork (jp.co.cyberagent.android.gpuimage), class a_2: no OpenGL, filters run on the CPU.
package jp.co.cyberagent.android.gpuimage.a;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.FilterFactory;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.lib.filters.SmoothSkinProcessor;

import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.h;

/**
 * Stand-in for the GPUImage fork's filter factory: the camera's filters by name. The colour looks
 * are shaders this stand-in does not have, so each is done on the CPU by the app's own one-key
 * filter of that look (LOOKS), and "meibai" (whitening) by brightening; names with "smooth" in
 * them smooth the skin first. Any other name ("original") gives the plain filter.
 */
public class a_2 {

    /** A part of a look's name and the one-key filter (cn.garrilix.lib.filters.onekey) doing it. */
    private static final String[][] LOOKS = {
            {"hei_bai", "HeiBai"}, {"hui_yi", "HuiYi"}, {"fu_gu", "FuGu"}, {"qiu_se", "KaFei"},
            {"lomo", "DianaPath"}, {"diana", "DianaPath"}, {"tianmei", "FenNen"}, {"qingxin", "DanYa"},
            {"rixi", "ChenGuang"}, {"clfugu", "GuangYin"}, {"weimei", "HuaBu"}, {"vivid", "BanLan"}};

    public static d bi(final Context context, String name) {
        String look = name != null ? name.toLowerCase() : "";
        final boolean smooth = look.contains("smooth");
        final boolean whiten = look.contains("meibai");
        OneKeyFilter oneKey = null;
        for (String[] entry : LOOKS) {
            if (oneKey == null && look.contains(entry[0])) {
                oneKey = FilterFactory.createFilter(entry[1]);
            }
        }
        if (oneKey == null && !whiten) {
            return smooth ? new h(context) : new d();
        }
        final OneKeyFilter filter = oneKey;
        return new d() {
            @Override
            public void applyOnCpu(int[] pixels, int width, int height) {
                if (smooth) {
                    SmoothSkinProcessor.smooth(pixels, width, height);
                }
                if (whiten) {
                    CMTProcessor.brightEffect(pixels, width, height, 65);
                }
                if (filter != null) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    filter.apply(context, bitmap).getPixels(pixels, 0, width, 0, 0, width, height);
                }
            }
        };
    }
}
