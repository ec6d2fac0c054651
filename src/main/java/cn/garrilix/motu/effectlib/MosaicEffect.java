/*
 * Implements the mosaic brush tool on top of DrawEffect: strokes go onto a mask view over the
 * photo, and a brush can carry a prepared bitmap for its strokes. Choosing a brush starts a
 * BrushTask that shows a loading dialog and builds that bitmap for the brush type. It then hands
 * the brush to the ink canvas, the menu and the width seek bar. Each prepared bitmap is the ground
 * image with the current ink bitmap drawn over it. By brush type it is then pixelated in 12-pixel
 * blocks, Gaussian-blurred, or kept as a plain composite. mMosaicBitmap is shared by two brush
 * types and replaced on each build.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.filters.GaussianBlurFilter;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.cache.AsyncTask;
import cn.garrilix.motu.layout.BottomItemLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.material.model.DrawBrush;

import com.baidu.photowonder.R;

public class MosaicEffect extends DrawEffect {

    /**
     * Side length in pixels of the square blocks mosaic() averages; blocks at the right and bottom
     * edges may be smaller.
     */
    private static final int MOSAIC_RANGE = 12;

    private Bitmap mMosaicBitmap;
    private Bitmap mPaintingBitmap;

    public MosaicEffect(EditLayoutController lc) {
        super(lc);
        eventNode = "美化马赛克画笔选择";
        // These fields are assigned after super(lc) returns, so the base constructor still sees
        // the inherited eventNode and INITIAL_PEN_WIDTH.
        INITIAL_PEN_WIDTH = 25;
    }

    @Override
    protected void addInkCanvas() {
        inkCanvas = getScreenControl().createMaskView();
    }

    @Override
    protected void addCheckPoint() {
        // A saved brush id is mapped to its adapter position; without one, position 1 is used.
        if (defaultBrushId >= 0) { // set default brush
            defaultBrushPosition = mAdapter.indexOfProduct(defaultBrushId);
        } else {
            defaultBrushPosition = 1;
        }

        // If that position holds no brush, nothing is selected and no checkpoint is recorded.
        if (mAdapter.getBrush(defaultBrushPosition) != null) {
            chooseBrush(mAdapter.getBrush(defaultBrushPosition));
            mAdapter.setSelectedId(defaultBrushPosition);
            // Records the current ink bitmap as the starting checkpoint in the mosaic controller.
            getLayoutController().getMosaicController().addCheckPoint(inkCanvas.bitmap, false);
        }

    }

    @Override
    protected void saveBrush(DrawBrush newBrush) {
        AppSettings.setMosaicBrushId(newBrush.getProductId());
    }

    @Override
    protected void drawInkCanvas() {
        getScreenControl().drawOnGround(inkCanvas.bitmap);
    }

    @Override
    protected void chooseBrush(DrawBrush newBrush) {
        if (newBrush != null) {
            // Each choice starts a new task on the thread pool, so quick repeated choices can run
            // several tasks together, all writing the same shared bitmap fields.
            new BrushTask(newBrush).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * doInBackground prepares what the brush needs; onPostExecute dismisses the dialog that
     * onPreExecute showed and applies the brush.
     */
    private class BrushTask extends AsyncTask {

        private Dialog progressDialog;
        private DrawBrush brush;

        public BrushTask(DrawBrush brush) {
            super();
            this.brush = brush;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = getLayoutController().createLoadingDialog();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A type 8 brush is not applied when its pixelated bitmap could not be built, so the
            // previous brush stays active.
            if (brush.getBrushType() == 8 && mMosaicBitmap == null) {
                return;
            }
            inkCanvas.setPenBrush(brush);

            mMenuLayout.setCurrentBrush(brush);
            // The canvas gets mPenWidth scaled by PEN_WIDTH_FACTOR while the seek bar shows
            // mPenWidth minus MIN_PEN_WIDTH, keeping both tied to one stored width.
            inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
            mMenuLayout.getDegreeBarLayout().getSeekBar()
                    .setProgress(mPenWidth - MIN_PEN_WIDTH);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            // Types 8 and 11 get the pixelated or blurred bitmap as the brush's data bitmap; type
            // 10 sets the plain composite as the canvas's ground base; other types need no
            // preparation.
            if (brush.getBrushType() == 8) {
                updateMosaicBitmap();
                brush.setDataBitmap(mMosaicBitmap);
                if (mMosaicBitmap == null) {
                }
            } else if (brush.getBrushType() == 11) {
                updateMosaicBlurBitmap();
                brush.setDataBitmap(mMosaicBitmap);
                if (mMosaicBitmap == null) {
                }
            } else if (brush.getBrushType() == 10) {
                updatePaintingBitmap();
                if (mPaintingBitmap != null) {
                    inkCanvas.setmGroundBaseBitmap(mPaintingBitmap);
                }
            }

            return null;
        }

    }

    /**
     * Builds the unfiltered composite at the ground image's size; errors are only logged.
     */
    private void updatePaintingBitmap() {
        try {

            if (getGroundImage() != null && getGroundImage().getBitmap() != null) {

                mPaintingBitmap = Bitmap.createBitmap(getGroundImage().getBitmap().getWidth(),
                        getGroundImage().getBitmap()
                                .getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(mPaintingBitmap);

                AlphaPaint paint = new AlphaPaint();

                canvas.drawBitmap(getGroundImage().getBitmap(), new Matrix(), paint);
                // Drawing the ink bitmap on top bakes the strokes made so far into the result.
                canvas.drawBitmap(inkCanvas.bitmap, new Matrix(), paint);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Any exception or out-of-memory sets mMosaicBitmap to null, which onPostExecute treats as a
     * failed type 8 brush.
     */
    private void updateMosaicBitmap() {
        try {
            if (getGroundImage() != null && getGroundImage().getBitmap() != null) {

                mMosaicBitmap = Bitmap.createBitmap(getGroundImage().getBitmap().getWidth(),
                        getGroundImage().getBitmap()
                                .getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(mMosaicBitmap);

                AlphaPaint paint = new AlphaPaint();

                canvas.drawBitmap(getGroundImage().getBitmap(), new Matrix(), paint);
                canvas.drawBitmap(inkCanvas.bitmap, new Matrix(), paint);

                final int w = mMosaicBitmap.getWidth();
                final int h = mMosaicBitmap.getHeight();
                final int pixelCount = w * h;
                int[] pixels = new int[pixelCount];
                mMosaicBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                // mosaic works in place on the array and returns that same array.
                int[] pixels2 = mosaic(pixels, w, h, MOSAIC_RANGE);
                mMosaicBitmap.setPixels(pixels2, 0, w, 0, 0, w, h);

            }
        } catch (Exception e) {
            e.printStackTrace();
            mMosaicBitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mMosaicBitmap = null;
        }
    }

    /**
     * Swaps mMosaicBitmap for the output of GaussianBlurFilter.blur with 50; errors are only
     * logged and the field is not reset here.
     */
    private void updateMosaicBlurBitmap() {
        try {
            if (getGroundImage() != null && getGroundImage().getBitmap() != null) {

                mMosaicBitmap = Bitmap.createBitmap(getGroundImage().getBitmap().getWidth(),
                        getGroundImage().getBitmap().getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(mMosaicBitmap);

                AlphaPaint paint = new AlphaPaint();

                canvas.drawBitmap(getGroundImage().getBitmap(), new Matrix(), paint);
                canvas.drawBitmap(inkCanvas.bitmap, new Matrix(), paint);
                mMosaicBitmap = GaussianBlurFilter.blur(mMosaicBitmap, 50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each mosaicRange-square block of the ARGB array with the integer average of its
     * channels; m and n are one less than the block's height and width. With w = 30 and range 12,
     * columns start at 0, 12 and 24; at j = 24, 24 + 11 exceeds wC = 29, so n = 5 and the last
     * block is 6 wide.
     */
    private int[] mosaic(int[] bmpArr, int w, int h, int mosaicRange) {
        // With exactly w * h pixels in the array, hC is h - 1 and wC is w - 1, the last row and
        // column index.
        int hC = bmpArr.length / w - 1;// 高度
        int wC = bmpArr.length / h - 1;// 宽度
        int m;

        for (int i = 0; i <= hC; i = i + m + 1) {
            m = (i + mosaicRange - 1) <= hC ? mosaicRange - 1 : hC - i;
            int n;
            for (int j = 0; j <= wC; j = j + n + 1) {
                n = (j + mosaicRange - 1) <= wC ? mosaicRange - 1 : wC - j;
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                for (int x = 0; x <= m; x++) {
                    for (int y = 0; y <= n; y++) {
                        int location = (i + x) * w + j + y;
                        a += bmpArr[location] >> 24 & 0xFF;
                        r += bmpArr[location] >> 16 & 0xFF;
                        g += bmpArr[location] >> 8 & 0xFF;
                        b += bmpArr[location] & 0xFF;
                    }
                }
                // Integer division rounds each channel average down.
                int count = (m + 1) * (n + 1);
                a = a / count;
                r = r / count;
                g = g / count;
                b = b / count;
                for (int x = 0; x <= m; x++) {
                    for (int y = 0; y <= n; y++) {
                        // Alpha is averaged too, so a block that includes transparent pixels
                        // becomes partly transparent.
                        bmpArr[(i + x) * w + j + y] = a << 24 | r << 16 | g << 8 | b;
                    }
                }
            }
        }
        return bmpArr;
    }

    @Override
    protected void setNewStateBack() {
        AppSettings.setMosaicNewShowed(true);
        try {
            if (AppSettings.isMosaicNewShowed()) {
                ((BottomItemLayout) getLayoutController().getBottomMenu()
                        .findViewById(R.id.h1))
                        .setNew(false);
            }
            getLayoutController().showMenuList(
                    getLayoutController().getBottomMenu().findViewById(R.id.h1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
