/*
 * Surface view that shows the live preview of a camera passed in by its creator, which keeps
 * ownership of that camera. The preview starts when the surface is created and restarts on every
 * surface change. Destroying the surface leaves the camera untouched, because
 * CameraCorrectActivity releases it in onPause.
 */
package cn.garrilix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        holder = getHolder();
        holder.addCallback(this);
        // The push-buffer type is what camera previews needed on older platform versions; newer
        // versions ignore it.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("CameraCorrectPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }

        try {
            // The preview is stopped before reattaching, so the changed surface is picked up on a
            // fresh start.
            camera.stopPreview();
        } catch (Exception e) {
            // the preview may not have been running
        }

        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("CameraCorrectPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

}
