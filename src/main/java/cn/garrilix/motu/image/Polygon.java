package cn.garrilix.motu.image;

import android.graphics.Matrix;

/**
 * Four corners of a quadrilateral, such as a control's bitmap bounds after its matrix.
 */
public class Polygon {
    public TouchPoint topLeft;
    public TouchPoint topRight;
    public TouchPoint bottomRight;
    public TouchPoint bottomLeft;
    /** Middle of the diagonal topLeft-bottomRight: the centre of the mapped rectangle. */
    public TouchPoint center;

    /**
     * Returns a new polygon with every corner mapped through the matrix; this one is unchanged.
     */
    public Polygon transform(Matrix matrix) {
        Polygon result = new Polygon();
        result.topLeft = topLeft.transform(matrix);
        result.topRight = topRight.transform(matrix);
        result.bottomRight = bottomRight.transform(matrix);
        result.bottomLeft = bottomLeft.transform(matrix);
        result.center = new TouchPoint((result.topLeft.x + result.bottomRight.x) / 2.0F,
                (result.topLeft.y + result.bottomRight.y) / 2.0F);
        return result;
    }
}
