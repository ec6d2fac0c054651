package cn.garrilix.motu.collage;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;

import cn.garrilix.motu.material.utils.ProductType;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图用到的几何工具：顶点解析、中心、裁剪路径，以及模板列表格子的尺寸。
 */
public class CollageUtils {
    /** 模板列表每行的格子数 */
    private static final int COLUMNS = 2;
    /** 格子之间及两侧的间距，dp */
    private static final int GAP_DP = 8;

    /**
     * Pairs of ints (x0, y0, x1, y1, ...) become points; an odd last value is ignored.
     */
    public static ArrayList<Point> toPoints(int[] values) {
        ArrayList<Point> points = new ArrayList<Point>();
        if (values != null) {
            for (int i = 0; i + 1 < values.length; i += 2) {
                points.add(new Point(values[i], values[i + 1]));
            }
        }
        return points;
    }

    /**
     * The "vertex" list of a type 2 cell, as points. A null list gives no points.
     */
    public static ArrayList<Point> parsePoints(List<Integer> values) {
        if (values == null) {
            return new ArrayList<Point>();
        }
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return toPoints(array);
    }

    /**
     * The mean of the points (integer); (0, 0) for none.
     */
    public static Point computeCenter(List<Point> points) {
        if (points == null || points.isEmpty()) {
            return new Point(0, 0);
        }
        long x = 0;
        long y = 0;
        for (Point p : points) {
            x += p.x;
            y += p.y;
        }
        return new Point((int) (x / points.size()), (int) (y / points.size()));
    }

    public static Point getCenter(List<Point> points) {
        return computeCenter(points);
    }

    /**
     * Closed polygon through points (template units), clamped to width x height and moved so that
     * origin becomes (0, 0). Each vertex is pulled towards center by inset + shadow, leaving room
     * for the gap and the shadow around the cell; a cornerRadius above 0 rounds every corner,
     * limited to half of the shorter neighbouring edge.
     */
    public static Path buildPath(List<Point> points, Point center, Point origin, int width, int height,
                                 int inset, int shadow, int cornerRadius) {
        Path path = new Path();
        int n = points != null ? points.size() : 0;
        if (n < 3) {
            return path;
        }
        float[] xs = new float[n];
        float[] ys = new float[n];
        float pull = inset + shadow;
        for (int i = 0; i < n; i++) {
            Point p = points.get(i);
            float x = Math.max(0, Math.min(width, p.x));
            float y = Math.max(0, Math.min(height, p.y));
            if (pull > 0) {
                float dx = center.x - x;
                float dy = center.y - y;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                if (d > 0) {
                    float move = Math.min(pull, d);
                    x += dx / d * move;
                    y += dy / d * move;
                }
            }
            xs[i] = x - origin.x;
            ys[i] = y - origin.y;
        }

        if (cornerRadius <= 0) {
            path.moveTo(xs[0], ys[0]);
            for (int i = 1; i < n; i++) {
                path.lineTo(xs[i], ys[i]);
            }
            path.close();
            return path;
        }

        for (int i = 0; i < n; i++) {
            int prev = (i + n - 1) % n;
            int next = (i + 1) % n;
            float inLength = distance(xs[prev], ys[prev], xs[i], ys[i]);
            float outLength = distance(xs[i], ys[i], xs[next], ys[next]);
            float r = Math.min(cornerRadius, Math.min(inLength, outLength) / 2);
            float startX = inLength > 0 ? xs[i] + (xs[prev] - xs[i]) / inLength * r : xs[i];
            float startY = inLength > 0 ? ys[i] + (ys[prev] - ys[i]) / inLength * r : ys[i];
            float endX = outLength > 0 ? xs[i] + (xs[next] - xs[i]) / outLength * r : xs[i];
            float endY = outLength > 0 ? ys[i] + (ys[next] - ys[i]) / outLength * r : ys[i];
            if (i == 0) {
                path.moveTo(startX, startY);
            } else {
                path.lineTo(startX, startY);
            }
            path.quadTo(xs[i], ys[i], endX, endY);
        }
        path.close();
        return path;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
    }

    /**
     * Size of one cell of a template grid with two columns across the screen: 3:4 templates and
     * joined (long) templates are 3:4 upright, the others square.
     */
    public static Point getItemSize(Context context, ProductType type) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int gap = (int) (GAP_DP * metrics.density + 0.5f);
        int width = (metrics.widthPixels - gap * (COLUMNS + 1)) / COLUMNS;
        int height = width;
        if (type == ProductType.JIGSAW_SIMPLE_3_4 || type == ProductType.JIGSAW_JOINT) {
            height = width * 4 / 3;
        }
        return new Point(width, height);
    }
}
