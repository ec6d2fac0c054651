/*
 * Renders a nine-patch-style frame from a FrameTemplate: four corners scaled to a given corner
 * size, four edges repeated along the sides, and a centre filled with a bitmap or a solid colour.
 * createFrameBitmap allocates an ARGB_8888 bitmap and hands it to drawFrame. drawFrame clears the
 * canvas, scales every piece with a Matrix and lays the edges and fill out with tileBitmap. Tiles
 * are stretched so that whole tiles cover each strip, with the last one reaching its end.
 */
package cn.garrilix.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import cn.garrilix.motu.image.AlphaPaint;

public class BitmapFrameRenderer {

    /**
     * Non-positive sizes become 1 because Bitmap.createBitmap rejects dimensions below 1.
     */
    public static Bitmap createFrameBitmap(FrameTemplate frameTemplates, int cornerSize[], int width, int height) {
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        Bitmap output = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        drawFrame(canvas, frameTemplates, cornerSize, width, height);

        return output;
    }

    /**
     * cornerSize must be {corner width, corner height} in pixels; a null or invalid template, any
     * other array length or a non-positive size leaves the canvas untouched.
     */
    public static void drawFrame(Canvas canvas, FrameTemplate frameTemplates, int cornerSize[], int width, int height) {
        if (null == frameTemplates || null == cornerSize
                || !frameTemplates.isValid())
            return;
        if (cornerSize.length != 2)
            return;
        if (height <= 0 || width <= 0)
            return;

        // Needed because later draws blend over existing pixels, and the tiled areas need not
        // cover the whole canvas.
        clearCanvas(canvas, width, height);
        final int size = 8;
        Bitmap newBitMaps[] = null;
        int newCornerWidth[] = new int[size - 1];
        int newCornerHeight[] = new int[size - 1];
        float width1, height1;
        float scale1, scale2;
        Matrix matrix[] = null;
        // Slots 0–3 hold the corners (top-left, top-right, bottom-right, bottom-left, by where
        // they are drawn), then 4 top, 5 left, 6 bottom and 7 right; bottom and right reuse
        // matrices 4 and 5.
        newBitMaps = new Bitmap[size];
        matrix = new Matrix[size - 2];
        for (int i = 0; i < size - 2; i++) {
            matrix[i] = new Matrix();
        }
        // the four corners
        for (int i = 0; i < 4; i++) {
            height1 = frameTemplates.getCorner(i).getHeight();
            width1 = frameTemplates.getCorner(i).getWidth();
            // Each axis is scaled independently to hit cornerSize exactly, e.g. a 40x30 corner
            // with {20, 20} gets x scale 0.5 and y scale about 0.667.
            scale1 = cornerSize[1] / height1;
            scale2 = cornerSize[0] / width1;
            matrix[i].setScale(scale2, scale1);
            newBitMaps[i] = Bitmap.createBitmap(frameTemplates.getCorner(i), 0, 0,
                    (int) width1, (int) height1, matrix[i], false);
            newCornerWidth[i] = newBitMaps[i].getWidth();
            newCornerHeight[i] = newBitMaps[i].getHeight();
        }

        //horizontal
        height1 = cornerSize[1];
        // The top edge is scaled uniformly to the corner height; tmpH counts how many scaled tiles
        // fit between the corners, and tmpRes is the leftover width per tile.
        scale2 = height1 / frameTemplates.topEdge.getHeight();

        float tmpH = (width - cornerSize[0] * 2) / (frameTemplates.topEdge.getWidth() * scale2);
        float tmpRes = tmpH == 0 ? 0 : (width - cornerSize[0] * 2) % (frameTemplates.topEdge.getWidth() * scale2) / tmpH;
        // E.g. width 110, corner {20, 20} and a 10x10 edge give scale2 2, tiles 20 wide, a gap of
        // 70, tmpH 3.5, tmpRes 10/3.5 ≈ 2.86 and scale1 ≈ 1.14, so tiles are about 22.9 wide. The
        // tmpH == 0 guard avoids a 0/0 that would make the scale NaN.
        scale1 = 1.0f + tmpRes / (frameTemplates.topEdge.getWidth() * scale2);
        matrix[4].setScale(scale1 * scale2, scale2);
        newBitMaps[4] = Bitmap.createBitmap(frameTemplates.topEdge, 0, 0,
                frameTemplates.topEdge.getWidth(), frameTemplates.topEdge.getHeight(),
                matrix[4], false);

        newBitMaps[6] = Bitmap.createBitmap(frameTemplates.bottomEdge, 0, 0,
                frameTemplates.bottomEdge.getWidth(), frameTemplates.bottomEdge.getHeight(),
                matrix[4], false);

        //Vertical
        width1 = cornerSize[0];
        // Same scheme vertically: the left edge is scaled to the corner width, and scale2
        // lengthens its tiles by the leftover height.
        scale1 = width1 / frameTemplates.leftEdge.getWidth();
        tmpH = (height - cornerSize[1] * 2) / (frameTemplates.leftEdge.getHeight() * scale1);
        tmpRes = tmpH == 0 ? 0 : (height - cornerSize[1] * 2) % (frameTemplates.leftEdge.getHeight() * scale1) / tmpH;
        scale2 = 1.0f + tmpRes / (frameTemplates.leftEdge.getHeight() * scale1);
        matrix[5].setScale(scale1, scale1 * scale2);
        newBitMaps[5] = Bitmap.createBitmap(frameTemplates.leftEdge, 0, 0,
                frameTemplates.leftEdge.getWidth(), frameTemplates.leftEdge.getHeight(),
                matrix[5], false);

        newBitMaps[7] = Bitmap.createBitmap(frameTemplates.rightEdge, 0, 0,
                frameTemplates.rightEdge.getWidth(), frameTemplates.rightEdge.getHeight(),
                matrix[5], false);

        canvas.drawBitmap(newBitMaps[0], null, new Rect(0, 0, cornerSize[0], cornerSize[1]), null);
        canvas.drawBitmap(newBitMaps[1], null, new Rect(width - cornerSize[0], 0, width, cornerSize[1]), null);
        canvas.drawBitmap(newBitMaps[2], null, new Rect(width - cornerSize[0], height - cornerSize[1], width, height), null);
        canvas.drawBitmap(newBitMaps[3], null, new Rect(0, height - cornerSize[1], cornerSize[0], height), null);

        // Edge strips run between neighbouring corners using the scaled corner sizes, e.g. the top
        // strip runs from the top-left corner's right side to the top-right corner's left side.
        tileBitmap(canvas, newBitMaps[4], new Rect(newCornerWidth[0], 0,
                width - newCornerWidth[1], newCornerHeight[1]));
        tileBitmap(canvas, newBitMaps[6], new Rect(newCornerWidth[0], height
                - newCornerHeight[3], width - newCornerWidth[2], height));
        tileBitmap(canvas, newBitMaps[5], new Rect(0, newCornerHeight[0],
                newCornerWidth[0], height - newCornerHeight[3]));
        tileBitmap(canvas, newBitMaps[7], new Rect(width
                - newCornerWidth[1], newCornerHeight[1], width, height
                - newCornerHeight[2]));

        // The centre is inset by the top-left and bottom-right corner sizes; without fillBitmap it
        // is painted with fillColor.
        if (frameTemplates.fillBitmap == null) {
            AlphaPaint paint = new AlphaPaint();
            paint.setColor(frameTemplates.fillColor);
            canvas.drawRect(new Rect(newCornerWidth[0], newCornerHeight[0], width - newCornerWidth[2], height - newCornerHeight[2]), paint);
        } else {
            tileBitmap(canvas, frameTemplates.fillBitmap, new Rect(newCornerWidth[0], newCornerHeight[0], width - newCornerWidth[2], height - newCornerHeight[2]));
        }
    }

    private static void clearCanvas(Canvas canvas, int width, int height) {

        AlphaPaint paint = new AlphaPaint();
        paint.setAntiAlias(true);
        // CLEAR sets every covered pixel to fully transparent rather than painting over it.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(xfermode);

        canvas.drawRect(new Rect(0, 0, width, height), paint);

    }

    public static void tileBitmap(Canvas canvas, Bitmap fill, Rect rect) {
        if (fill == null || canvas == null) {
            return;
        }

        AlphaPaint paint = new AlphaPaint();

        float bitmapWidth = fill.getWidth();
        float bitmapHeight = fill.getHeight();

        float tempH;
        float scaleCalW;
        float scaleCalH;
        tempH = rect.width() / bitmapWidth;
        // tempH is first the fractional tile count, then the integer remainder spread over it.
        // E.g. a 10-wide bitmap in a 25-wide rect gives 2.5, remainder 5 and 5/2.5 = 2, so tiles
        // are 12 wide and there are two columns, the second widened to end at rect.right.
        tempH = (rect.width() % (int) bitmapWidth) / tempH;
        scaleCalW = bitmapWidth + tempH;
        tempH = rect.height() / bitmapHeight;
        tempH = (rect.height() % (int) bitmapHeight) / tempH;
        scaleCalH = bitmapHeight + tempH;

        int horizontalTileNum = (int) (rect.width() / scaleCalW);
        // A rect narrower than one tile still gets one column, squeezed or stretched to fit. Rows
        // have no such floor, so a rect shorter than one tile gets zero rows and nothing is drawn.
        if (rect.width() < scaleCalW) {
            horizontalTileNum = 1;
        }
        int verticalTileNum = (int) (rect.height() / scaleCalH);

        Rect desRect;
        Rect srcRect;
        for (int i = 0; i < horizontalTileNum; i++) {
            for (int j = 0; j < verticalTileNum; j++) {

                desRect = new Rect();
                srcRect = new Rect();
                desRect.left = (int) (rect.left + i * scaleCalW);
                desRect.top = (int) (rect.top + j * scaleCalH);
                desRect.right = (int) (rect.left + (i + 1) * scaleCalW);
                desRect.bottom = (int) (rect.top + (j + 1) * scaleCalH);

                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = fill.getWidth();
                srcRect.bottom = fill.getHeight();

                // Snapping the last tile to the rect's edge absorbs the truncation of tile
                // positions and any leftover.
                if (i == horizontalTileNum - 1) {
                    desRect.right = rect.right;
                }
                if (j == verticalTileNum - 1) {
                    desRect.bottom = rect.bottom;
                }

                canvas.drawBitmap(fill, srcRect, desRect, paint);

            }
        }
    }
}
