/*
 * Image control that gestures can move, scale and rotate within scale limits taken from the view
 * and bitmap sizes. resetLayout centres the bitmap by calling onTouchMove. onTouchMove then
 * shrinks the bitmap around the view centre, recomputes the shared MAX_SCALE and MIN_SCALE, and
 * stores the ground image's current scale as baseScale. transformGestureFull compares the
 * control's scale against those limits, multiplied by how far the ground image has zoomed since
 * then.
 */
package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

public class ScaleRotateControl extends ImageControl
{
    /*
    自由缩放的操作类，其中限定了最大和最小的可缩小放大的区间
     */

    public ScaleRotateControl(ImageView imageView, Bitmap bitmap,
            Point point, ImageEditor screenControl)
    {
        super(imageView, bitmap, point, screenControl);    //父类的构造函数的初始化
    }

    public ScaleRotateControl(ImageView imageView, Bitmap bitmap, ImageEditor screenControl)
    {
        super(imageView, bitmap, screenControl);
    }


    private boolean rotateEnabled = true;     // 允许旋转
    /**
     * These limits are static, so all instances share them, and each onTouchMove overwrites them
     * from its own view and bitmap sizes.
     */
    private static float MAX_SCALE = 4.0F;      //最大伸缩
    private static float MIN_SCALE = 0.05F;     //最小伸缩
    private float baseScale;

    @Override
    public boolean onTouchMove(float dx, float dy)      //调用imagecontrol处理接触移动
    {
        // If the parent's layout reset fails, the move is abandoned and false is returned.
        if (!super.resetLayout())
        {
            return false;
        }
        matrix.postTranslate(dx, dy); //根据从onTouchMove得到的dx，dy偏移

        imageView.setImageMatrix(matrix);   //设置matrix，完成矩阵的变换

        // This shrinks the bitmap about the view centre by viewHeight/800 on every call, for
        // example 0.6 for a view 480 pixels tall.
        scaleAround(viewHeight / 800f);
        float minRatio = (float) viewHeight / bitmapHeight; //纵向比例
        float maxRatio = (float) viewWidth / bitmapWidth;   //横向比例
        float eps = 0.001F;
        // MAX_SCALE is the smaller of the height and width fit ratios, and MIN_SCALE is a
        // thousandth of it. For a 1080x1920 view and a 540x480 bitmap the ratios are 4 and 2,
        // giving MAX_SCALE 2 and MIN_SCALE 0.002.
        MAX_SCALE = minRatio < maxRatio ? minRatio : maxRatio;
        MIN_SCALE = minRatio < maxRatio ? (eps * minRatio) : (eps * maxRatio);
        float[] mapping = new float[9];
        layoutHost.getGroundImage().getImageMatrix().getValues(mapping);
        // baseScale is the ground image's x scale at this moment; later gestures divide by it to
        // measure how far the ground has zoomed since.
        baseScale = mapping[0];
        imageView.invalidate();
        return true;
    }

    @Override
    public boolean resetLayout()
    {
        // Integer offsets centre the bitmap in the view. For example, a view 1080 wide and a
        // bitmap 500 wide give dx 290.
        return onTouchMove((viewWidth - bitmap.getWidth()) / 2, (viewHeight - bitmap.getHeight()) / 2);
    }
    private Matrix scaleAround(float scale)     //进行缩放的变换
    {
        Matrix m = new Matrix();
        m.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
        concatMatrix(m);
        return m;
    }

    // 读取相应的角度和相应的缩放比例，后面的是旋转需要的定点数据，两个Pointer的起点和终点，是否是对角缩放模式，对角的角度。
    @Override
    public void transformGestureFull(float dx, float dy, float scalePar,
                                     boolean isTwoPointer, TouchPoint startPoint, TouchPoint endPoint, boolean oppositeCorners, double rotation)
    {
        Matrix m1 = new Matrix();   //平移矩阵
        Matrix m2 = new Matrix();   //放缩矩阵
        Matrix m3 = new Matrix();   //旋转矩阵
        Matrix m4 = this.matrix;

        TouchPoint origin = new TouchPoint();
        origin.set(bitmapWidth / 2, bitmapHeight / 2);
        TouchPoint imgCenter = origin.transform(m4);//图片中心在View中的坐标

        // 求解控件当前的缩放比例
        float[] arrayOfFloat = new float[9];
        matrix.getValues(arrayOfFloat);
        // The scale is the length of the matrix's first row, which rotation does not change. Scale
        // 2 rotated 90° gives entries 0 and -2, so the length is still 2.
        float fz = (float) Math.sqrt(arrayOfFloat[0] * arrayOfFloat[0] + arrayOfFloat[1] * arrayOfFloat[1]);

        float[] mapping = new float[9];
        layoutHost.getGroundImage().getImageMatrix().getValues(mapping);
        // gz scales the limits with the ground image. If the ground has doubled since the last
        // onTouchMove, the upper limit becomes 2 * MAX_SCALE.
        float gz = mapping[0] / baseScale;
        boolean flag2 = true;

        if (rotatable && isTwoPointer)  //可旋转，可能是两个指针伸缩的品字形
        {

            float a = TouchPoint.distance(imgCenter, startPoint);   //缩放前的bitmap的中心点到第一个指针的距离
            float b = TouchPoint.distance(imgCenter, endPoint);     //缩放前的bitmap的中心点到第二个指针的距离
            // c is the ratio of the two touch distances from the image centre; distances 100 and
            // 150 give c = 1.5.
            float c = b / a;    //当品字型的指针后的缩放倍数

            if (oppositeCorners) //是对角线模式，那么就直接用以缩放倍数
                c = scalePar;

            float d = fz * c;   //判断是不是放得太大或者缩得太小

            //下面是判断应该取c的值是多少
            //缩放后放大，c的值为指针的倍数比例
            //所缩的太小或者太大，c的值直接为1，相当于放弃了这次的缩放
            if ((d > MAX_SCALE * gz) && (c > 1.0F) || (d < MIN_SCALE * gz) && (c < 1.0F))
                c = 1.0F;
            // Besides the limits, any step that would leave the resulting scale above 3 is
            // dropped, shrinking steps included.
            if (d > 3.0F)
                c = 1.0F;
            // m2 collects this scale and the scalePar scale applied below, both about the image
            // centre, so the two multiply together.
            m2.postScale(c, c, imgCenter.x, imgCenter.y);
            //以imgCenter旋转
            TouchPoint sinCos = TouchPoint.getSinCos(startPoint, endPoint, imgCenter);
            if (rotateEnabled)      //计算旋转矩阵
            {
                if (oppositeCorners)    //旋转一个角度
                {
                    m3.setRotate((float) rotation, imgCenter.x, imgCenter.y);
                    // flag2 is cleared in every branch here, so a two-pointer gesture translates
                    // only in corner mode.
                    flag2 = false;
                } else
                {
                    m3.setSinCos(sinCos.x, sinCos.y, imgCenter.x, imgCenter.y);
                    flag2 = false;
                }
            } else
            {
                flag2 = false;
            }
        }

        // 平移
        if (oppositeCorners || flag2)
        {
            // Translation applies to single-pointer gestures or corner mode, and only when the
            // control is translatable.
            if (translatable)
                m1.postTranslate(dx, dy);
        }

        // 缩放
        if ((dx = scalePar * fz) > MAX_SCALE * gz && scalePar > 1.0F || dx < MIN_SCALE * gz && scalePar < 1.0F)
        {
            scalePar = 1.0F;
        }
        if (dx > 3.0F) //缩放比例不能超过3
        {
            scalePar = 1.0F;
        }
        m2.postScale(scalePar, scalePar, imgCenter.x, imgCenter.y);
        transformUnchecked(m1, m2, m3);
    }

    //以图片中心缩放，ratio为缩放的比例因子
    public void zoomBy(float ratio)
    {
        // Integer halves give the bitmap centre, which is mapped through the matrix so the zoom
        // keeps the visible centre fixed. No scale limits apply here.
        TouchPoint origin = new TouchPoint(bitmapWidth / 2, bitmapHeight / 2);
        TouchPoint imgCenter = origin.transform(matrix);
        matrix.postScale(ratio, ratio, imgCenter.x, imgCenter.y);
    }

    public void setRotateEnabled(boolean enabled)
    {
        this.rotateEnabled = enabled;
    }
}
