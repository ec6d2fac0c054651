/*
 * Sizes a GL surface to the width and height given to setFixedSize, ignoring the parent's measure
 * specs.
 */
package cn.garrilix.gpucamera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GPUCameraGLSurfaceView extends GLSurfaceView {

    private int mFixedWidth = 0;
    private int mFixedHeight = 0;
    private boolean mRenderWhenDirty = false;

    public GPUCameraGLSurfaceView(final Context context) {
        super(context);
        // Only this constructor sets the flag; views inflated through the attribute constructor
        // keep the default continuous rendering.
        mRenderWhenDirty = true;
    }

    @Override
    public void setRenderer(final Renderer renderer) {
        // GLSurfaceView lets the render mode be set only after a renderer exists, so the mode is
        // switched after the super call.
        super.setRenderer(renderer);
        if (mRenderWhenDirty) {
            this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
    }

    public GPUCameraGLSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        // Reports 0 by 0 until setFixedSize is called.
        setMeasuredDimension(mFixedWidth, mFixedHeight);
    }

    public void setFixedSize(final int width, final int height) {
        mFixedWidth = width;
        mFixedHeight = height;
        requestLayout();
    }
}
