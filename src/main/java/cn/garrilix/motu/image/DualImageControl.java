/*
 * Extends the toggle overlay with two fixed handles built from drawable resources. One is centred
 * on the target control's top-right corner and the other on its bottom-left corner. Both handles
 * share the parent's content layout and stay invisible until updateOverlays places them, so their
 * hit tests report nothing before then. hide lets the parent clear its own overlays first, then
 * sets both handles to GONE.
 */
package cn.garrilix.motu.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.photowonder.R;

public class DualImageControl extends ToggleImageControl
{
    ImageControl bottomControl;
    ImageControl rightControl;
    public DualImageControl(ImageView imageView, //唯一的构造函数
            Bitmap bitmap,
            ImageView secondaryView,
            Bitmap secondaryBitmap,
            ImageEditor screenControl)
    {
        super(imageView, bitmap, secondaryView, secondaryBitmap, screenControl);  //调用的父类的构造函数
        // -2 is WRAP_CONTENT for both dimensions, and both handle views share this one params
        // object.
        ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(-2, -2);
        Context context = imageView.getContext();
        // The parent constructor also assigns container; both handles are added to this same
        // layout.
        container = screenControl.getContentLayout();

        ImageView rightImageView = new ImageView(context);
        rightImageView.setLayoutParams(params);              //创建rightImage的ImageView
        rightImageView.setScaleType(ImageView.ScaleType.MATRIX);

        //创建ImageControl，并添加到容器中

        Bitmap rightBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.o_)).getBitmap();
        rightControl = new ImageControl(rightImageView, rightBitmap, screenControl);
        // With rotation and scaling locked, each handle keeps its drawable size and only ever
        // moves by translation.
        rightControl.setRotatable(false);
        rightControl.setScalable(false);
        container.addView(rightControl.imageView);
        // INVISIBLE hides the handle, and hitTestRight returns false until updateRightControl
        // makes it VISIBLE.
        rightControl.imageView.setVisibility(View.INVISIBLE);     //设置为不可见

        ImageView bottomImageView = new ImageView(context);
        bottomImageView.setLayoutParams(params);
        bottomImageView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bottomBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.oa)).getBitmap();
        bottomControl = new ImageControl(bottomImageView, bottomBitmap, screenControl);
        bottomControl.setRotatable(false);
        bottomControl.setScalable(false);
        container.addView(bottomControl.imageView);
        bottomControl.imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * While the handle is not VISIBLE, including after hide sets it to GONE, this returns false
     * without any geometry check. Otherwise containsPoint decides, using the given pressure.
     */
    public boolean hitTestRight(TouchPoint pos, int pressure)   //判断是否在右侧控件上按下
    {
        if (rightControl.getImageView().getVisibility() == View.VISIBLE)
        {
            return rightControl.containsPoint(pos, pressure).booleanValue();
        }
        return false;
    }

    public boolean hitTestBottom(TouchPoint pos, int pressure)  //判断是否在底部控件上按下
    {
        if (bottomControl.getImageView().getVisibility() == View.VISIBLE)
        {
            return bottomControl.containsPoint(pos, pressure).booleanValue();
        }
        return false;
    }

    @Override
    protected void updateOverlays(ImageControl control)
    {
        // The parent places the border and the secondary handle first, so these two handles are
        // brought to front after them and draw above.
        super.updateOverlays(control);
        updateRightControl(control);
        updateBottomControl(control);
    }

    private void updateBottomControl(ImageControl control)
    {
        float[] values = new float[9];       //定义9元素数组
        control.getImageMatrix().getValues(values);
        //左下角在View中的坐标
        Point point = TouchPoint.mapPoint(new Point(0, control.bitmapHeight), control.getImageMatrix());
        Matrix matrix = new Matrix();
        // Subtracting half the handle's size centres it on the corner. For example, corner (120,
        // 400) with a 40x40 handle gives a translation of (100, 380).
        matrix.postTranslate(point.x - bottomControl.bitmapWidth / 2, point.y - bottomControl.bitmapHeight / 2);//以该点为中心放置
        bottomControl.setMatrix(matrix);                               //设置bottomControl的Matrix
        bottomControl.imageView.bringToFront();            //底部图
        bottomControl.imageView.setVisibility(View.VISIBLE);   //设置可见
    }

    private void updateRightControl(ImageControl control)
    {
        float[] values = new float[9];
        control.getImageMatrix().getValues(values);
        //右上角在View中的坐标
        Point point = TouchPoint.mapPoint(new Point(control.bitmapWidth, 0), control.getImageMatrix());
        Matrix matrix = new Matrix();
        matrix.postTranslate(point.x - rightControl.bitmapWidth / 2, point.y - rightControl.bitmapHeight / 2);//以该点为中心放置
        rightControl.setMatrix(matrix);            //设置imagecontrol的matrix
        rightControl.imageView.bringToFront();     //放到最前面
        rightControl.imageView.setVisibility(View.VISIBLE);//设置可见
    }

    @Override
    public void hide()
    {
        // The parent hides its view, border and secondary handle first; then both extra handles go
        // GONE, and null checks skip any handle not yet built.
        super.hide();
        hideBottomControl();
        hideRightControl();
    }

    private void hideBottomControl()
    {
        if (bottomControl != null)
        {
            bottomControl.imageView.setVisibility(View.GONE);
        }
    }

    private void hideRightControl()
    {
        if (rightControl != null)
        {
            rightControl.imageView.setVisibility(View.GONE);
        }
    }




}
