/*
 * A SurfaceView that can be built from layout XML and sets its own surface holder to the
 * push-buffer type.
 */
package cn.garrilix.lib.livefilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView
{

    public CameraPreview(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * This is assigned after super() returns and before the constructor body runs, so the setType
     * call finds it set.
     */
    protected SurfaceHolder holder = getHolder();

}
