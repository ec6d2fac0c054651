/*
 * Applies one-tap beautification to a mutable copy of the current picture at one of five levels.
 * perform copies the ground bitmap, shows it, restores the saved level and starts a background
 * task. On its first run that task stores eye and mouth centres from the face handler, then it
 * filters the blur source bitmap and writes the result into the copy. Picking another level reruns
 * the task with the stored face points. Holding the compare view shows the unprocessed bitmap
 * until release. onOk saves the level; onCancel puts back the screen snapshot and frees the copy.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.onekey.OneKeyFilters;
import cn.garrilix.lib.makeup;
import cn.garrilix.motu.layout.AutoBeautyLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;

import com.baidu.photowonder.R;

public class GlobalAutoBeautyEffect extends GlobalEffect implements View.OnTouchListener, AutoBeautyLayout.OnLevelChangeListener {
    private static boolean sPerforming = false;
    // 屏幕快照
    private Bitmap snapshotBitmap;
    /**
     * Face points filled by the first background run and reused by later level changes.
     */
    private Point leftEye = new Point();
    private Point rightEye = new Point();
    private Point mouthCenter = new Point();
    private boolean hasFacePoints = false;
    /**
     * True until the first level change, so face detection runs only on the opening pass.
     */
    private boolean needsDetection = true;
    /**
     * Row index into levelParams, 0 to 4; perform replaces it with the saved level.
     */
    private int levelIndex = 3;
    /**
     * Each row feeds applyAutoBeauty: the first two values go to the one-key face filter and the
     * fourth sets brightness. Level 3 (55) gives brightness 55*30/100+40 = 56.
     */
    public int[][] levelParams = {
            {20, 20, 50, 13},
            {25, 25, 60, 25},
            {35, 35, 80, 33},
            {50, 50, 90, 55},
            {70, 70, 100, 70}
    };
    // 自动变美MenuLayout
    private AutoBeautyLayout autoBeautyLayout = null;

    // 查看原图
    protected TextView beautyTouchView;

    public GlobalAutoBeautyEffect(EditLayoutController layoutController) {
        super(layoutController);
    }

    /*
     * (non-Javadoc)
     * @see cn.garrilix.motu.effectlib.BaseEffect#perform()
     */
    @Override
    public void perform() {
        super.perform();
        getGroundImage().setSnapshotMode(true);
        getGroundImage().setTopLayerHidden(true);

        // The copy is mutable ARGB_8888 because the background task writes pixels into it with
        // setPixels.
        try {
            // 全屏截图
            snapshotBitmap = getScreenControl().getGroundBitmap().copy(Bitmap.Config.ARGB_8888, true);

            // 设置全屏截图为底图
            getScreenControl().setGroundBitmap(snapshotBitmap);

            //设置记录的档位
            levelIndex = AppSettings.getAutoBeautyLevel();

            // autoBeautyLayout的布局添加到菜单布局
            autoBeautyLayout = new AutoBeautyLayout(getLayoutController().getActivity(), null);
            autoBeautyLayout.setOnLevekChangeListener(this);
            // Highlights the button for the restored level.
            autoBeautyLayout.setButtonState(levelIndex);
            addMenuLayout(autoBeautyLayout);

            // 找到对比按钮并设置触摸事件
            beautyTouchView = (TextView) autoBeautyLayout.findViewById(R.id.gd);
            beautyTouchView.setVisibility(View.VISIBLE);
            beautyTouchView.setOnTouchListener(this);

        } catch (OutOfMemoryError oom) {
            // Out of memory is reported as a crash. Either failure cancels the effect and returns
            // before the background task starts.
            oom.printStackTrace();
            CrashHandler.reportCrash(getScreenControl());
            onCancel();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            onCancel();
            return;
        }

        // 开启后台处理
        new BeautifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, blurSourceBitmap);
    }

    /*
     * (non-Javadoc)
     * @see cn.garrilix.motu.effectlib.BaseEffect#onOk()
     */
    @Override
    public boolean onOk() {
        // The level is saved for next time and reported 1-based, so index 3 is reported as 4.
        sPerforming = false;
        //记录当前档位
        AppSettings.setAutoBeautyLevel(levelIndex);
        UmengCount.onEvent(getLayoutController().getActivity(),
                "美化一键变美档位使用",
                "" + (levelIndex + 1));
        releaseMenuLayout();
        return super.onOk();
    }

    /*
     * (non-Javadoc)
     * @see cn.garrilix.motu.effectlib.BaseEffect#onCancel()
     */
    @Override
    public boolean onCancel() {
        sPerforming = false;
        // Puts back the snapshot taken before the effect, then recycles the copy, which the ground
        // image no longer shows.
        getGroundImage().setBitmap(screenSnapshot);
        if (snapshotBitmap != null) {
            // 释放全屏截图
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
        releaseMenuLayout();
        return super.onCancel();
    }

    /**
     * The null check makes repeat calls harmless.
     */
    private void releaseMenuLayout() {
        if (autoBeautyLayout != null) {
            removeMenuLayout(autoBeautyLayout);
            autoBeautyLayout.release();
            autoBeautyLayout = null;
        }
    }

    /**
     * Empty: levels arrive through onLevelChanged instead of the slider.
     */
    @Override
    public void stopUpdate(int pos, boolean isCircle) {
    }

    @Override
    public void update(int alpha) {
    }

    /**
     * The filter works from blurSourceBitmap and writes into snapshotBitmap, and the result
     * reaches the screen through that field rather than through the returned value.
     */
    private class BeautifyTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        private Dialog progressDialog = null;

        @Override
        protected Bitmap doInBackground(Bitmap... values) {
            return detectAndBeautify(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyResult(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = getLayoutController().createLoadingDialog();
            progressDialog.show();
        }

        protected Bitmap detectAndBeautify(Bitmap... values) {
            try {
                // 人脸检测
                if (needsDetection) {
                    if (getScreenControl().getHandler().hasFace()) {
                        // 保存眼睛和嘴唇位置信息
                        int[] centerPos = new int[4];
                        makeup.GetEyeCenterPoints(centerPos);
                        leftEye.x = centerPos[0];
                        leftEye.y = centerPos[1];
                        rightEye.x = centerPos[2];
                        rightEye.y = centerPos[3];
                        makeup.GetMouthCenterPoints(centerPos);
                        mouthCenter.x = centerPos[0];
                        mouthCenter.y = centerPos[1];
                        hasFacePoints = true;
                    } else {
                        hasFacePoints = false;
                    }
                }

                // 在子线程中调底层缓存
                Bitmap srcBitmap = BitmapFilterCache.getInstance().filterKeepCache(getLayoutController().getActivity(), blurSourceBitmap);
                // levelParams[levelIndex] is read here on the worker thread, so each task uses
                // whatever row is current when it runs.
                applyAutoBeauty(getLayoutController().getActivity(), srcBitmap, snapshotBitmap, levelParams[levelIndex], leftEye, rightEye, mouthCenter, hasFacePoints);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                CrashHandler.reportCrash(getScreenControl());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
            // Always returns null. Errors, including a missing native library, are logged, and the
            // screen then shows whatever the copy holds.
            return null;
        }

        protected void applyResult(Bitmap bitmap) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {
                // The copy written by applyAutoBeauty is set again and refreshed even when the
                // background step failed.
                getGroundImage().setBitmap(snapshotBitmap);
                getGroundImage().refresh();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads src pixels, adjusts brightness and saturation, applies the one-key face filter when
     * face points exist, and always writes the pixels into bmp. bmp must be mutable and at least
     * src's size. Returns true only when the face filter ran.
     */
    public boolean applyAutoBeauty(Context context, Bitmap src, Bitmap bmp, int[] params, Point eyePos1, Point eyePos2, Point roulePos, boolean hasFacePoints) {
        // 负值参数时按符号随机生成参数
        if (params[0] < 0) {
            int sign_x = 1;
            int sign_y = -1;

            // -4 gives signs (+,+), -3 (+,-), -2 (-,+) and -1 (-,-); any other negative keeps the
            // defaults (+,-).
            switch (params[0]) {
                case -4:
                    sign_x = 1;
                    sign_y = 1;
                    break;
                case -3:
                    sign_x = 1;
                    sign_y = -1;
                    break;
                case -2:
                    sign_x = -1;
                    sign_y = 1;
                    break;
                case -1:
                    sign_x = -1;
                    sign_y = -1;
                    break;
            }
            // A fresh array is built, so the caller's row is left unchanged. Magnitudes fall in
            // 120 to 169 after truncation, and brightness value 2 gives 2*30/100+40 = 40.
            params = new int[4];
            params[0] = sign_x * (int) (120.0 + 50.0 * Math.random());//radio:120-170
            params[1] = sign_y * (int) (120.0 + 50.0 * Math.random());//radio:120-170
            params[2] = 40;
            params[3] = 2;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        boolean bHasFacePoints = false;
        int[] srcPixels = new int[w * h];
        src.getPixels(srcPixels, 0, w, 0, 0, w, h);

        // A zero fourth value skips both the brightness step and the -10 saturation step. Level 0
        // (13) gives 13*30/100+40 = 43.
        if (params[3] != 0) {
            // [0,100] 区间内 ==> 在 [40,70] 区间内
            CMTProcessor.brightEffect(srcPixels, w, h, params[3] * 30 / 100 + 40);
            BitmapFilters.adjustSaturation(srcPixels, w, h, -10);
        }
        if (hasFacePoints) {
            if (params[1] != 0 || params[0] != 0) {
                // params[1] is passed before params[0]. When both are zero the filter is skipped,
                // but the adjusted pixels are still written.
                OneKeyFilters.applyOneKey(srcPixels, w, h, eyePos1, eyePos2, roulePos, params[1], params[0]);
                bmp.setPixels(srcPixels, 0, w, 0, 0, w, h);
                bHasFacePoints = true;
            } else {
                bmp.setPixels(srcPixels, 0, w, 0, 0, w, h);
            }
        } else {
            bmp.setPixels(srcPixels, 0, w, 0, 0, w, h);
        }
        return bHasFacePoints;
    }

    @Override
    public void onLevelChanged(int index) {
        // 档位未变时不重复处理
        if (index != levelIndex) {
            // Detection is turned off so the new run reuses the first run's face points; each
            // change starts its own task.
            levelIndex = index;
            needsDetection = false;
            new BeautifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, blurSourceBitmap);
        }
    }

    // View.OnTouchListener
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the compare view is handled, and it consumes every event it gets; any other view
        // returns false.
        switch (v.getId()) {
            case R.id.gd:
                gestureTracker.setEvent(event);
                int gestureAction = gestureTracker.getAction();
                effectMode = gestureTracker.getPointerCount();
                // Multi-touch gestures are consumed without switching images.
                if (effectMode == 1) {
                    switch (gestureAction) {
                        // 按下
                        case 0:
                            // On press, the currently shown result is kept in snapshotBitmap and
                            // the unprocessed blur source is shown in its place.
                            UmengCount.onCompareButtonClick(getClass().getName(), getLayoutController());
                            getScreenControl().hideControls();
                            // 保存当前效果图
                            snapshotBitmap = getScreenControl().getGroundBitmap();
                            // 显示处理前的图像
                            getScreenControl().setGroundBitmap(blurSourceBitmap);
                            getLayoutController().setTitleRes(R.string.nc);
                            return true;
                        // 抬起
                        case 1:
                        case MotionEvent.ACTION_CANCEL:
                            // Release or cancel puts the kept result back.
                            restoreOriginal();
                            return true;
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Relies on snapshotBitmap still holding the result saved on press or by perform.
     */
    public void restoreOriginal() {
        getScreenControl().setGroundBitmap(snapshotBitmap);
        getLayoutController().setTitleRes(R.string.bw);
    }
}
