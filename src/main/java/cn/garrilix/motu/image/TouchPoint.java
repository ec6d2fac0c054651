package cn.garrilix.motu.image;

import android.graphics.Matrix;
import android.graphics.Point;

import java.util.List;

/**
 * A point (or vector) in view or image coordinates, with the geometry the editor's controls use.
 */
public class TouchPoint {

    public float x;
    public float y;

    public TouchPoint() {
    }

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public TouchPoint(TouchPoint other) {
        this.x = other.x;
        this.y = other.y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(TouchPoint other) {
        this.x = other.x;
        this.y = other.y;
    }

    public void setPosition(float x, float y) {
        set(x, y);
    }

    public void offset(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /** This point rounded to whole pixels. */
    public Point toPoint() {
        return new Point(Math.round(x), Math.round(y));
    }

    /** This point mapped through the matrix, as a new point. */
    public TouchPoint transform(Matrix matrix) {
        float[] pts = {x, y};
        matrix.mapPoints(pts);
        return new TouchPoint(pts[0], pts[1]);
    }

    /** Same as transform(matrix). */
    public TouchPoint mapped(Matrix matrix) {
        return transform(matrix);
    }

    /**
     * This view point taken back through the matrix that drew the image, as a new point; the
     * point itself when the matrix can't be inverted.
     */
    public TouchPoint toImageCoords(Matrix matrix) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return new TouchPoint(this);
        }
        return transform(inverse);
    }

    /** This point taken back through the matrix, undoing a step made with it: toImageCoords. */
    public TouchPoint mapCopy(Matrix matrix) {
        return toImageCoords(matrix);
    }

    /** Distance between a and b. */
    public static float distance(TouchPoint a, TouchPoint b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    public static float distance(Point a, Point b) {
        return distance(new TouchPoint(a.x, a.y), new TouchPoint(b.x, b.y));
    }

    public static TouchPoint midpoint(TouchPoint a, TouchPoint b) {
        return new TouchPoint((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    /** How far apart a and b are along each axis (both parts zero or more). */
    public static TouchPoint difference(TouchPoint a, TouchPoint b) {
        return new TouchPoint(Math.abs(a.x - b.x), Math.abs(a.y - b.y));
    }

    /**
     * Sine (x) and cosine (y) of the angle between vectors v and direction, written to out and
     * returned: y times v's length is how far v reaches along direction. A zero vector gives
     * (0, 0).
     */
    public static TouchPoint intersect(TouchPoint v, TouchPoint direction, TouchPoint out) {
        double lengths = Math.hypot(v.x, v.y) * Math.hypot(direction.x, direction.y);
        if (lengths == 0) {
            out.set(0, 0);
            return out;
        }
        out.set((float) ((v.x * direction.y - v.y * direction.x) / lengths),
                (float) ((v.x * direction.x + v.y * direction.y) / lengths));
        return out;
    }

    /**
     * Sine (x) and cosine (y) of the turn about center that takes from toward start to toward
     * end, ready for Matrix.setSinCos. No turn (0, 1) when either point sits on the center.
     */
    public static TouchPoint getSinCos(TouchPoint start, TouchPoint end, TouchPoint center) {
        float ax = start.x - center.x;
        float ay = start.y - center.y;
        float bx = end.x - center.x;
        float by = end.y - center.y;
        double lengths = Math.hypot(ax, ay) * Math.hypot(bx, by);
        if (lengths == 0) {
            return new TouchPoint(0, 1);
        }
        return new TouchPoint((float) ((ax * by - ay * bx) / lengths),
                (float) ((ax * bx + ay * by) / lengths));
    }

    /**
     * Sine (x) and cosine (y) of the rotation in the matrix, with its scale taken out.
     */
    public static TouchPoint rotationSinCos(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float cos = values[Matrix.MSCALE_X];
        float sin = values[Matrix.MSKEW_Y];
        float scale = (float) Math.hypot(cos, sin);
        if (scale == 0) {
            return new TouchPoint(0, 1);
        }
        return new TouchPoint(sin / scale, cos / scale);
    }

    /** The point mapped through the matrix, rounded to whole pixels. */
    public static Point mapPoint(Point point, Matrix matrix) {
        float[] pts = {point.x, point.y};
        matrix.mapPoints(pts);
        return new Point(Math.round(pts[0]), Math.round(pts[1]));
    }

    /**
     * The point taken back through the matrix, rounded; the point itself when the matrix can't be
     * inverted.
     */
    public static Point unmapPoint(Point point, Matrix matrix) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return new Point(point);
        }
        return mapPoint(point, inverse);
    }

    /** Larger side of the box around the points; 0 for none. */
    public static float getSpan(List<Point> points) {
        if (points == null || points.isEmpty()) {
            return 0;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Point p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        return Math.max(maxX - minX, maxY - minY);
    }

    /** The points as x0, y0, x1, y1, ...; null for none. */
    public static int[] toIntArray(List<Point> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        int[] result = new int[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            result[2 * i] = points.get(i).x;
            result[2 * i + 1] = points.get(i).y;
        }
        return result;
    }
}
