package cn.garrilix.motu.image;

//控件的数据记录
public class ControlSnapshot
{
    public int index;   //控件的index
    /**
     * start and end are stored as new TouchPoint instances rather than the caller's objects.
     */
    public ControlSnapshot(int index, TouchPoint start, TouchPoint end, Boolean flag)
    {
        this.index = index;
        this.flag = flag;
        this.startPoint = new TouchPoint(start);
        this.endPoint = new TouchPoint(end);
    }

    public TouchPoint endPoint;
    public TouchPoint startPoint;
    public Boolean flag;

    public TouchPoint getStartPoint()
    {
        return this.startPoint;
    }

    public Boolean getFlag()
    {
        return this.flag;
    }
}
