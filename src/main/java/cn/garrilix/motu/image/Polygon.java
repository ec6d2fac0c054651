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
    /**
     * The point the scale/rotate handle is centred on: the mapped bottom-right corner, so the
     * handle stays off the middle that its drag scales and turns the control about.
     */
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
        result.center = result.bottomRight;
        return result;
    }
}
