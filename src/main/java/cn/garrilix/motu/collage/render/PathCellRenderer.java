/*
 * Clips a cell's bitmap to a polygon taken from the template cell's vertices. prepare moves the
 * vertices into template coordinates and enlarges the polygon by one unit. It then builds a clip
 * path at view scale plus a region in canvas pixels for hit testing. draw rescales that path to
 * the current draw size and clips to it, and buildClipPath later replaces the path with an inset
 * one that leaves room for a border.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import cn.garrilix.motu.collage.CollageUtils;
import cn.garrilix.motu.collage.model.template.ShapedElement;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchPoint;

import java.util.ArrayList;

public class PathCellRenderer implements CellRenderer {
    private Path          clipPath    = null;
    private Region        clipRegion  = null;
    /**
     * Top-left of the cell in template units; paths are built relative to it.
     */
    private Point         origin;
    private float         scale;
    /**
     * Vertices in template units, shared by prepare and buildClipPath.
     */
    private ArrayList<Point> points   = new ArrayList<Point>();
    private Point         center;
    private ShapedElement cell;
    /**
     * Scales template units to view pixels by the factor passed to prepare.
     */
    private Matrix        scaleMatrix;

    @Override
    public void prepare(Context context, ShapedElement cell, TouchPoint tl, float scale, int alpha) {
        this.cell = cell;
        this.scale = scale;

        this.scaleMatrix = new Matrix();
        this.scaleMatrix.postScale(this.scale, this.scale);

        // Float division keeps the half unit of odd sizes until the origin is truncated to int.
        float oy = cell.getCenterY() - cell.getHeight() / 2.0f;
        float ox = cell.getCenterX() - cell.getWidth() / 2.0f;
        this.origin = new Point((int)ox, (int)oy);

        ArrayList<Point> ps = CollageUtils.parsePoints(cell.getVertices());

        // Each parsed point is copied before it is offset, so the outward push below changes only
        // the points list.
        for (int i = 0; i < ps.size(); i++) {
            Point p = new Point(ps.get(i));
            p.offset(this.origin.x, this.origin.y);
            this.points.add(p);
        }
        this.center = CollageUtils.computeCenter(this.points);

        // push every vertex one pixel outwards from the center
        for (int i = 0; i < this.points.size(); i++) {
            Point p = this.points.get(i);

            // A vertex lying on the center line keeps that coordinate; with center (100,100), the
            // point (50,100) becomes (49,100).
            if (p.x < this.center.x) {
                p.x -= 1;
            } else if (p.x > this.center.x) {
                p.x += 1;
            }

            if (p.y < this.center.y) {
                p.y -= 1;
            } else if (p.y > this.center.y) {
                p.y += 1;
            }
        }
        // template coordinates span 1020 units
        Path path = CollageUtils.buildPath(this.points, this.center, this.origin, 1020, 1020, 0, 0, 0);

        // Copying before scaling leaves the path from buildPath untouched.
        this.clipPath = new Path(path);
        this.clipPath.transform(this.scaleMatrix);

        RectF rect = new RectF();
        // The clip path is relative to the cell, so a copy shifted by the scaled origin puts the
        // region at its canvas position, and hitTest can compare raw canvas coordinates.
        Path offsetPath = new Path(this.clipPath);
        offsetPath.offset((int) (ox * scale), (int) (oy * scale));
        offsetPath.computeBounds(rect, true);

        this.clipRegion = new Region();
        // Region.setPath limits the region to the clip passed in, here the path's bounds truncated
        // to whole pixels.
        this.clipRegion.setPath(offsetPath, new Region((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom));
    }

    @Override
    public Bitmap processBitmap(Context context, Bitmap bmp) {
        return bmp;
    }

    /**
     * The renderer and index arguments are not used. The answer is false once release has cleared
     * the region, and buildClipPath does not rebuild the region.
     */
    @Override
    public boolean hitTest(CollageRenderer2 collageRenderer, int index, int x, int y) {
        return this.clipRegion != null ? this.clipRegion.contains(x, y) : false;
    }

    @Override
    public void draw(Canvas canvas, Bitmap bmp, Rect src, Rect dst, AlphaPaint paint, float scale) {
        // save and restore keep the clip local to this one cell.
        canvas.save();

        // A scaled copy keeps the stored path at prepare scale across draws, so this scale
        // multiplies the prepare factor.
        Path clipPath = new Path(this.clipPath);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        clipPath.transform(scaleMatrix);

        // The path is relative to the cell, so it is moved to dst's top-left to line up with the
        // drawn bitmap.
        clipPath.offset(dst.left, dst.top);
        canvas.clipPath(clipPath);

        canvas.drawBitmap(bmp, src, dst, paint);

        canvas.restore();
    }

    @Override
    public CollageItemView createEffect(Context context) {
        // Passes the current path, which is the one from the last buildClipPath call if there was
        // one.
        return new CollageItemView(context, this.clipPath);
    }

    @Override
    public boolean isClipEnabled() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void release() {
        // Only the hit-test region is dropped; the paths remain usable.
        this.clipRegion = null;
    }

    /**
     * Needs prepare to have run, for points, origin and scaleMatrix. The map scales about 0 and
     * then shifts by lineWidth: with lineWidth 10 the factor is 1000/1020, so 0 maps to 10 and
     * 1020 maps to 1010. shadow and cornerRadius go straight to buildPath.
     */
    public Path buildClipPath(int lineWidth, int shadow, int cornerRadius) {
        // shrink the template area so that a border of lineWidth remains on each side
        float scale = (1020 - 2 * lineWidth * 1.0f) / 1020;

        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(lineWidth, lineWidth);

        ArrayList<Point> ps = new ArrayList<Point>();

        for (int i = 0; i < this.points.size(); i++) {
            ps.add(TouchPoint.mapPoint(this.points.get(i), matrix));
        }

        Point center = CollageUtils.computeCenter(ps);

        // relative to the unshifted top-left, where the cell is drawn, so the border stays in the path
        Path path = CollageUtils.buildPath(ps, center, this.origin, 1020, 1020, 0, shadow, cornerRadius);
        // Scaled the same way as prepare's path and stored, so draw and createEffect use the inset
        // shape from now on.
        this.clipPath = new Path(path);
        this.clipPath.transform(this.scaleMatrix);

        return this.clipPath;
    }
}
