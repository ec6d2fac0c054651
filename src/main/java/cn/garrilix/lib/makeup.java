package cn.garrilix.lib;

import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

/**
 * The face model and pixel routines of the beauty effects (makeup, smile, auto beauty and the
 * one-key filters). Written like a native binding (static calls on one current face), but plain
 * Java.
 *
 * The face is set from its two eye centres ({@link #setFace}); every landmark (mouth, lips, eye
 * outlines, pupils, cheeks) is then placed by fixed face proportions measured in eye distances
 * d: across the face along the eye line, down perpendicular to it. The update calls move single
 * landmark groups afterwards (the user's fine adjustment); the renderers follow them.
 *
 * Pixel buffers are ARGB ints, row after row; in and out may be the same array.
 */
public final class makeup {

    /** Lips outline: left corner, three upper points, right corner, three lower points. */
    private static final int LIPS_NUM = 8;
    /** Each eye outline: outer corner, top, inner corner, bottom. */
    private static final int EYE_PARTS_NUM = 4;

    private static float[] sEyes = null;
    private static float sEyeDistance;
    private static final float[] sLips = new float[LIPS_NUM * 2];
    private static final float[] sLeftEye = new float[EYE_PARTS_NUM * 2];
    private static final float[] sRightEye = new float[EYE_PARTS_NUM * 2];
    private static final float[] sLeftPupil = new float[2];
    private static final float[] sRightPupil = new float[2];
    private static final float[] sLeftBlusher = new float[2];
    private static final float[] sRightBlusher = new float[2];

    private static final int MODE_NORMAL = 0;
    private static final int MODE_MULTIPLY = 1;

    private makeup() {
    }

    // ---------------------------------------------------------------- face model

    /**
     * Places every landmark from the eye centres (image pixels; given either way round, the left
     * eye is the one further left). Returns false, keeping the old face, when the eyes are less
     * than two pixels apart.
     */
    public static synchronized boolean setFace(float leftX, float leftY, float rightX, float rightY) {
        if (rightX < leftX) {
            // the left eye is the one on the left of the picture
            return setFace(rightX, rightY, leftX, leftY);
        }
        float dx = rightX - leftX;
        float dy = rightY - leftY;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        if (d < 2) {
            return false;
        }
        sEyes = new float[] { leftX, leftY, rightX, rightY };
        sEyeDistance = d;
        // unit vector across the face (left to right eye) and down the face
        float ux = dx / d, uy = dy / d;
        float vx = -uy, vy = ux;
        float mx = (leftX + rightX) / 2, my = (leftY + rightY) / 2;

        // mouth centre 1.1 d below the eyes' midpoint; lips 0.9 d wide, 0.36 d high
        float cx = mx + vx * 1.1f * d, cy = my + vy * 1.1f * d;
        float[] across = { -0.45f, -0.22f, 0f, 0.22f, 0.45f, 0.22f, 0f, -0.22f };
        float[] down = { 0f, -0.12f, -0.1f, -0.12f, 0f, 0.15f, 0.18f, 0.15f };
        for (int i = 0; i < LIPS_NUM; i++) {
            sLips[2 * i] = cx + (ux * across[i] + vx * down[i]) * d;
            sLips[2 * i + 1] = cy + (uy * across[i] + vy * down[i]) * d;
        }
        // eye outlines 0.5 d wide, 0.2 d high; the outer corner lies away from the nose
        placeEye(sLeftEye, leftX, leftY, -ux, -uy, vx, vy, d);
        placeEye(sRightEye, rightX, rightY, ux, uy, vx, vy, d);
        sLeftPupil[0] = leftX;
        sLeftPupil[1] = leftY;
        sRightPupil[0] = rightX;
        sRightPupil[1] = rightY;
        // cheeks 0.7 d below each eye and 0.1 d outwards
        sLeftBlusher[0] = leftX - ux * 0.1f * d + vx * 0.7f * d;
        sLeftBlusher[1] = leftY - uy * 0.1f * d + vy * 0.7f * d;
        sRightBlusher[0] = rightX + ux * 0.1f * d + vx * 0.7f * d;
        sRightBlusher[1] = rightY + uy * 0.1f * d + vy * 0.7f * d;
        return true;
    }

    private static void placeEye(float[] eye, float x, float y, float outX, float outY, float vx, float vy,
            float d) {
        float[] out = { 0.25f, 0f, -0.25f, 0f };
        float[] down = { 0f, -0.1f, 0f, 0.1f };
        for (int i = 0; i < EYE_PARTS_NUM; i++) {
            eye[2 * i] = x + (outX * out[i] + vx * down[i]) * d;
            eye[2 * i + 1] = y + (outY * out[i] + vy * down[i]) * d;
        }
    }

    public static synchronized boolean hasFace() {
        return sEyes != null;
    }

    /** Forgets the face: the getters give zeros and the renderers leave the pixels. */
    public static synchronized void clearFace() {
        sEyes = null;
    }

    /** Left x, left y, right x, right y of the eye centres, rounded; zeros without a face. */
    public static synchronized void GetEyeCenterPoints(int[] points) {
        for (int i = 0; i < 4; i++) {
            points[i] = sEyes == null ? 0 : Math.round(sEyes[i]);
        }
    }

    /** The lips' centre (mean of the lips landmarks) into points[0], points[1]. */
    public static synchronized void GetMouthCenterPoints(int[] points) {
        if (sEyes == null) {
            points[0] = 0;
            points[1] = 0;
            return;
        }
        float x = 0, y = 0;
        for (int i = 0; i < LIPS_NUM; i++) {
            x += sLips[2 * i];
            y += sLips[2 * i + 1];
        }
        points[0] = Math.round(x / LIPS_NUM);
        points[1] = Math.round(y / LIPS_NUM);
    }

    public static int getLipsLandmarkNum() {
        return LIPS_NUM;
    }

    public static int getEyePartsLandmarkNum() {
        return EYE_PARTS_NUM;
    }

    /** Copies num points (2 * num floats) out; no face gives no points. */
    public static synchronized void getLipsLandmarks(float[] points, int num) {
        copyPoints(sLips, points, num);
    }

    public static synchronized void updateLipsLandmarks(float[] points, int num) {
        copyPoints(points, sLips, num);
    }

    public static synchronized void getLeftEyePartsLandmarks(float[] points, int num) {
        copyPoints(sLeftEye, points, num);
    }

    public static synchronized void getRightEyePartsLandmarks(float[] points, int num) {
        copyPoints(sRightEye, points, num);
    }

    public static synchronized void updateLeftEyePartsLandmarks(float[] points, int num) {
        copyPoints(points, sLeftEye, num);
    }

    public static synchronized void updateRightEyePartsLandmarks(float[] points, int num) {
        copyPoints(points, sRightEye, num);
    }

    /**
     * The control point (one per side) goes to out. The template point the callers pass (where
     * the point sits on the asset image) does not change where it sits on the face.
     */
    public static synchronized void getLeftPupilCtrlPt(float[] templatePoint, float[] out) {
        copyPoints(sLeftPupil, out, 1);
    }

    public static synchronized void getRightPupilCtrlPt(float[] templatePoint, float[] out) {
        copyPoints(sRightPupil, out, 1);
    }

    public static synchronized void updateLeftPupilCtrlPt(float[] templatePoint, float[] point) {
        copyPoints(point, sLeftPupil, 1);
    }

    public static synchronized void updateRightPupilCtrlPt(float[] templatePoint, float[] point) {
        copyPoints(point, sRightPupil, 1);
    }

    public static synchronized void getLeftBlusherCtrlPt(float[] templatePoint, float[] out) {
        copyPoints(sLeftBlusher, out, 1);
    }

    public static synchronized void getRightBlusherCtrlPt(float[] templatePoint, float[] out) {
        copyPoints(sRightBlusher, out, 1);
    }

    public static synchronized void updateLeftBlusherCtrlPt(float[] templatePoint, float[] point) {
        copyPoints(point, sLeftBlusher, 1);
    }

    public static synchronized void updateRightBlusherCtrlPt(float[] templatePoint, float[] point) {
        copyPoints(point, sRightBlusher, 1);
    }

    /** Copies at most num points and never past either array; nothing without a face. */
    private static void copyPoints(float[] from, float[] to, int num) {
        if (sEyes == null || from == null || to == null) {
            return;
        }
        int n = Math.min(num * 2, Math.min(from.length, to.length));
        System.arraycopy(from, 0, to, 0, Math.max(0, n));
    }

    // ---------------------------------------------------------------- makeup renderers

    /**
     * Lipstick: tints the lips outline with the colour (given as blue, green, red bytes) keeping
     * the lips' shading, at alpha 0..1. Blend modes follow MakeupConstants.ENHANCE_NAMES: 1 moist
     * and 2 watery add the highlight texture (2 stronger), 3 matte darkens a little and adds none,
     * 4 bitten fades from the middle of the lips out; 0 is the plain tint.
     */
    public static void makeupLipGlosscolo(int[] in, int[] out, int width, int height, int[] highlight,
            int highlightWidth, int highlightHeight, byte blue, byte green, byte red, float alpha,
            int blendMode) {
        copy(in, out, width, height);
        float[] lips;
        synchronized (makeup.class) {
            if (sEyes == null) {
                return;
            }
            lips = sLips.clone();
        }
        int cr = red & 0xff, cg = green & 0xff, cb = blue & 0xff;
        float[] box = bounds(lips);
        float feather = Math.max(1, (box[3] - box[1]) / 6);
        int x0 = Math.max(0, (int) box[0]), x1 = Math.min(width - 1, (int) Math.ceil(box[2]));
        int y0 = Math.max(0, (int) box[1]), y1 = Math.min(height - 1, (int) Math.ceil(box[3]));
        float mx = (box[0] + box[2]) / 2, my = (box[1] + box[3]) / 2;
        float hw = Math.max(1, (box[2] - box[0]) / 2), hh = Math.max(1, (box[3] - box[1]) / 2);
        float gloss = blendMode == 1 ? 0.35f : blendMode == 2 ? 0.6f : 0f;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float inside = coverage(lips, x + 0.5f, y + 0.5f, feather);
                if (inside <= 0) {
                    continue;
                }
                float a = alpha * inside;
                if (blendMode == 4) {
                    float ex = (x - mx) / hw, ey = (y - my) / hh;
                    a *= Math.max(0, 1 - (ex * ex + ey * ey) * 0.7f);
                }
                int i = y * width + x;
                int c = out[i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                int lum = (r * 77 + g * 150 + b * 29) >> 8;
                // the colour at the pixel's lightness: mid grey gives the colour itself
                float shade = (blendMode == 3 ? 0.85f : 1f) * lum / 128f;
                float tr = Math.min(255, cr * shade), tg = Math.min(255, cg * shade), tb = Math.min(255, cb * shade);
                if (gloss > 0 && highlight != null && highlightWidth > 0 && highlightHeight > 0) {
                    int hx = (int) ((x - box[0]) * highlightWidth / Math.max(1, box[2] - box[0]));
                    int hy = (int) ((y - box[1]) * highlightHeight / Math.max(1, box[3] - box[1]));
                    int h = highlight[Math.max(0, Math.min(highlightHeight - 1, hy)) * highlightWidth + Math.max(0, Math.min(highlightWidth - 1, hx))];
                    float add = gloss * ((h >>> 24) / 255f) * (((h >> 16) & 0xff) * 77 + ((h >> 8) & 0xff) * 150 + (h & 0xff) * 29 >> 8);
                    tr = Math.min(255, tr + add);
                    tg = Math.min(255, tg + add);
                    tb = Math.min(255, tb + add);
                }
                out[i] = (c & 0xff000000) | (mix(r, tr, a) << 16) | (mix(g, tg, a) << 8) | mix(b, tb, a);
            }
        }
    }

    /** Blush: the image (one cheek's) laid over each cheek point, mirrored on the right. */
    public static void makeupBlusher(int[] in, int[] out, int width, int height, int[] image, int imageWidth,
            int imageHeight, float alpha) {
        copy(in, out, width, height);
        float d;
        float[] left, right;
        synchronized (makeup.class) {
            if (sEyes == null) {
                return;
            }
            d = sEyeDistance;
            left = sLeftBlusher.clone();
            right = sRightBlusher.clone();
        }
        drawImage(out, width, height, image, imageWidth, imageHeight, left[0], left[1], 0.6f * d, 0.45f * d,
                false, alpha, MODE_NORMAL);
        drawImage(out, width, height, image, imageWidth, imageHeight, right[0], right[1], 0.6f * d, 0.45f * d,
                true, alpha, MODE_NORMAL);
    }

    /**
     * Eye shadow: the left image over the left eye, the other (right) image over the right one,
     * each 1.6 eye widths wide and raised a little above the eye; multiplied into the skin. Both
     * images are imageWidth x imageHeight.
     */
    public static void makeupEyeShadow(int[] in, int[] out, int width, int height, int[] rightImage,
            int[] leftImage, int imageWidth, int imageHeight, float alpha) {
        copy(in, out, width, height);
        float[] left, right;
        synchronized (makeup.class) {
            if (sEyes == null) {
                return;
            }
            left = bounds(sLeftEye.clone());
            right = bounds(sRightEye.clone());
        }
        drawOverEye(out, width, height, leftImage, imageWidth, imageHeight, left, 1.6f, -0.25f, false, alpha,
                MODE_MULTIPLY);
        drawOverEye(out, width, height, rightImage != null ? rightImage : leftImage, imageWidth, imageHeight, right,
                1.6f, -0.25f, rightImage == null, alpha, MODE_MULTIPLY);
    }

    /**
     * Coloured pupils: a disc of 0.09 eye distances around each pupil point takes the image's
     * colours (left image left, overlay image right), multiplied with the eye's own shading.
     */
    public static void makeupPupil(int[] in, int[] out, int width, int height, int[] leftImage, int leftWidth,
            int leftHeight, int[] rightImage, int rightWidth, int rightHeight, float alpha) {
        copy(in, out, width, height);
        float d;
        float[] left, right;
        synchronized (makeup.class) {
            if (sEyes == null) {
                return;
            }
            d = sEyeDistance;
            left = sLeftPupil.clone();
            right = sRightPupil.clone();
        }
        float size = 0.18f * d;
        drawDisc(out, width, height, leftImage, leftWidth, leftHeight, left[0], left[1], size, alpha);
        drawDisc(out, width, height, rightImage, rightWidth, rightHeight, right[0], right[1], size, alpha);
    }

    /** Eyelash or eye line: the image over the left eye, mirrored over the right one. */
    public static void makeupEyeParts(int[] in, int[] out, int width, int height, int[] image, int imageWidth,
            int imageHeight, float alpha) {
        copy(in, out, width, height);
        float[] left, right;
        synchronized (makeup.class) {
            if (sEyes == null) {
                return;
            }
            left = bounds(sLeftEye.clone());
            right = bounds(sRightEye.clone());
        }
        drawOverEye(out, width, height, image, imageWidth, imageHeight, left, 1.3f, -0.1f, false, alpha,
                MODE_NORMAL);
        drawOverEye(out, width, height, image, imageWidth, imageHeight, right, 1.3f, -0.1f, true, alpha,
                MODE_NORMAL);
    }

    // ---------------------------------------------------------------- smile and adjustments

    /**
     * Lifts both mouth corners up and outwards by factor * 0.15 eye distances (factor 0..1; 0
     * leaves the picture), within a third of an eye distance around each corner.
     */
    public static void warpSmile(int[] in, int[] out, int width, int height, float factor) {
        copy(in, out, width, height);
        float d;
        float[] lips, eyes;
        synchronized (makeup.class) {
            if (sEyes == null) {
                return;
            }
            d = sEyeDistance;
            lips = sLips.clone();
            eyes = sEyes.clone();
        }
        float ux = (eyes[2] - eyes[0]) / d, uy = (eyes[3] - eyes[1]) / d;
        // up the face is -v; v = (-uy, ux)
        float upX = uy, upY = -ux;
        float lift = factor * 0.15f * d;
        int radius = Math.max(2, (int) (d / 3));
        int[][] corners = { { (int) lips[0], (int) lips[1], -1 }, { (int) lips[8], (int) lips[9], 1 } };
        for (int[] c : corners) {
            int toX = Math.round(c[0] + (upX + c[2] * ux * 0.3f) * lift);
            int toY = Math.round(c[1] + (upY + c[2] * uy * 0.3f) * lift);
            CMTProcessor.thinEffect(out, width, height, c[0], c[1], toX, toY, radius, 0.3f, 0);
        }
    }

    /** Overlay blend of the layer (same size as the picture) at 0..100 percent. */
    public static void overlayEffect(int[] in, Bitmap overlay, int[] out, int width, int height, int percent) {
        copy(in, out, width, height);
        CMTProcessor.overlayAlphaEffect(out, overlay, width, height, percent);
    }

    /** Brightness -100..100, 0 neutral: every channel moves by value * 1.28 levels. */
    public static void adjustBrightness(int[] in, int[] out, int width, int height, int value) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp255(i + Math.round(value * 1.28f));
        }
        applyTable(in, out, width, height, table);
    }

    /** Saturation -100..100, 0 neutral, -100 grey (the tone routine). */
    public static void adjustSaturation(int[] in, int[] out, int width, int height, int value) {
        copy(in, out, width, height);
        cn.garrilix.lib.filters.BitmapFilters.applyTone(out, width, height, value);
    }

    /** Contrast -100..100, 0 neutral: channels spread from mid grey by (100 + value) / 100. */
    public static void adjustContrast(int[] in, int[] out, int width, int height, int value) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp255(128 + Math.round((i - 128) * (100 + value) / 100f));
        }
        applyTable(in, out, width, height, table);
    }

    /** Lightness -100..100, 0 neutral: towards white above 0, towards black below. */
    public static void adjustLightness(int[] in, int[] out, int width, int height, int value) {
        int v = Math.max(-100, Math.min(100, value));
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = v >= 0 ? i + Math.round((255 - i) * v / 100f) : Math.round(i * (100 + v) / 100f);
        }
        applyTable(in, out, width, height, table);
    }

    /** Hue rotation by value degrees (0 neutral), keeping the lightness (YIQ rotation). */
    public static void adjustHue(int[] in, int[] out, int width, int height, int value) {
        copy(in, out, width, height);
        if (value % 360 == 0) {
            return;
        }
        double rad = Math.toRadians(value);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        int n = width * height;
        for (int k = 0; k < n; k++) {
            int c = out[k];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float y = 0.299f * r + 0.587f * g + 0.114f * b;
            float i = 0.596f * r - 0.274f * g - 0.322f * b;
            float q = 0.211f * r - 0.523f * g + 0.312f * b;
            float i2 = i * cos - q * sin;
            float q2 = i * sin + q * cos;
            int nr = clamp255(Math.round(y + 0.956f * i2 + 0.621f * q2));
            int ng = clamp255(Math.round(y - 0.272f * i2 - 0.647f * q2));
            int nb = clamp255(Math.round(y - 1.106f * i2 + 1.703f * q2));
            out[k] = (c & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void copy(int[] in, int[] out, int width, int height) {
        if (in != out) {
            System.arraycopy(in, 0, out, 0, width * height);
        }
    }

    private static void applyTable(int[] in, int[] out, int width, int height, int[] table) {
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = in[i];
            out[i] = (c & 0xff000000) | (table[(c >> 16) & 0xff] << 16) | (table[(c >> 8) & 0xff] << 8)
                    | table[c & 0xff];
        }
    }

    private static int clamp255(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    private static int mix(int from, float to, float a) {
        return clamp255(Math.round(from + (to - from) * Math.max(0, Math.min(1, a))));
    }

    /** left, top, right, bottom of the points. */
    private static float[] bounds(float[] pts) {
        float[] b = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        for (int i = 0; i + 1 < pts.length; i += 2) {
            b[0] = Math.min(b[0], pts[i]);
            b[1] = Math.min(b[1], pts[i + 1]);
            b[2] = Math.max(b[2], pts[i]);
            b[3] = Math.max(b[3], pts[i + 1]);
        }
        return b;
    }

    /**
     * 1 well inside the polygon, falling to 0 over feather pixels at its edge, 0 outside.
     */
    private static float coverage(float[] poly, float x, float y, float feather) {
        int n = poly.length / 2;
        boolean inside = false;
        float minDist = Float.MAX_VALUE;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = poly[2 * i], yi = poly[2 * i + 1], xj = poly[2 * j], yj = poly[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
            minDist = Math.min(minDist, segmentDistance(x, y, xi, yi, xj, yj));
        }
        if (!inside) {
            return 0;
        }
        return Math.min(1, minDist / feather);
    }

    private static float segmentDistance(float px, float py, float ax, float ay, float bx, float by) {
        float dx = bx - ax, dy = by - ay;
        float len2 = dx * dx + dy * dy;
        float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len2));
        float ex = ax + t * dx - px, ey = ay + t * dy - py;
        return (float) Math.sqrt(ex * ex + ey * ey);
    }

    private static void drawOverEye(int[] px, int width, int height, int[] image, int iw, int ih, float[] eyeBox,
            float widen, float raise, boolean mirror, float alpha, int mode) {
        if (image == null || iw <= 0 || ih <= 0) {
            return;
        }
        float boxW = (eyeBox[2] - eyeBox[0]) * widen;
        float boxH = boxW * ih / iw;
        float cx = (eyeBox[0] + eyeBox[2]) / 2;
        float cy = (eyeBox[1] + eyeBox[3]) / 2 + raise * boxH;
        drawImage(px, width, height, image, iw, ih, cx, cy, boxW, boxH, mirror, alpha, mode);
    }

    /**
     * Lays the image, scaled to boxW x boxH and centred on (cx, cy), over the pixels; each image
     * pixel counts by its own alpha times alpha.
     */
    private static void drawImage(int[] px, int width, int height, int[] image, int iw, int ih, float cx, float cy,
            float boxW, float boxH, boolean mirror, float alpha, int mode) {
        if (image == null || iw <= 0 || ih <= 0 || boxW < 1 || boxH < 1 || image.length < iw * ih) {
            return;
        }
        int x0 = Math.max(0, (int) (cx - boxW / 2)), x1 = Math.min(width - 1, (int) (cx + boxW / 2));
        int y0 = Math.max(0, (int) (cy - boxH / 2)), y1 = Math.min(height - 1, (int) (cy + boxH / 2));
        for (int y = y0; y <= y1; y++) {
            int iy = (int) ((y - (cy - boxH / 2)) * ih / boxH);
            if (iy < 0 || iy >= ih) {
                continue;
            }
            for (int x = x0; x <= x1; x++) {
                int ix = (int) ((x - (cx - boxW / 2)) * iw / boxW);
                if (ix < 0 || ix >= iw) {
                    continue;
                }
                if (mirror) {
                    ix = iw - 1 - ix;
                }
                int t = image[iy * iw + ix];
                float a = alpha * ((t >>> 24) / 255f);
                if (a <= 0) {
                    continue;
                }
                blendPixel(px, y * width + x, t, a, mode);
            }
        }
    }

    private static void drawDisc(int[] px, int width, int height, int[] image, int iw, int ih, float cx, float cy,
            float size, float alpha) {
        if (image == null || iw <= 0 || ih <= 0 || size < 1 || image.length < iw * ih) {
            return;
        }
        float r = size / 2;
        int x0 = Math.max(0, (int) (cx - r)), x1 = Math.min(width - 1, (int) (cx + r));
        int y0 = Math.max(0, (int) (cy - r)), y1 = Math.min(height - 1, (int) (cy + r));
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float dx = x - cx, dy = y - cy;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                if (dist > r) {
                    continue;
                }
                int ix = Math.min(iw - 1, Math.max(0, (int) ((dx + r) * iw / size)));
                int iy = Math.min(ih - 1, Math.max(0, (int) ((dy + r) * ih / size)));
                int t = image[iy * iw + ix];
                // soft rim over the outer fifth of the disc
                float a = alpha * ((t >>> 24) / 255f) * Math.min(1, (r - dist) / Math.max(1, r / 5));
                if (a > 0) {
                    blendPixel(px, y * width + x, t, a, MODE_MULTIPLY);
                }
            }
        }
    }

    private static void blendPixel(int[] px, int i, int t, float a, int mode) {
        int c = px[i];
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        int tr = (t >> 16) & 0xff, tg = (t >> 8) & 0xff, tb = t & 0xff;
        if (mode == MODE_MULTIPLY) {
            tr = tr * r / 255;
            tg = tg * g / 255;
            tb = tb * b / 255;
        }
        px[i] = (c & 0xff000000) | (mix(r, tr, a) << 16) | (mix(g, tg, a) << 8) | mix(b, tb, a);
    }
}
