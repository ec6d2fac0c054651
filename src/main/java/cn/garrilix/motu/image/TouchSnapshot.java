/*
 * Holds one two-finger touch reading (finger count, two points, and whether a finger is lifting)
 * that the screen control pans and zooms with.
 */
package cn.garrilix.motu.image;

//控件的数据记录
public class TouchSnapshot
{
    public int pointerCount;   //手指数
    public TouchSnapshot(int pointerCount, TouchPoint start, TouchPoint end, Boolean isUp)
    {
        this.pointerCount = pointerCount;
        this.isUp = isUp;
        // Copies both points, so later changes to the caller's points leave this snapshot
        // unchanged.
        this.firstPoint = new TouchPoint(start);
        this.secondPoint = new TouchPoint(end);
    }

    public TouchPoint secondPoint;
    public TouchPoint firstPoint;
    public Boolean isUp;

    public TouchPoint getStartPoint()
    {
        return this.firstPoint;
    }

    public Boolean getFlag()
    {
        return this.isUp;
    }
}
