/*
 * Opens one camera when constructed and draws its live picture on this SurfaceView once the
 * surface exists. The surface callbacks start the preview when the surface is created and release
 * the camera through stop() when it is destroyed. getAngle combines the camera's mounted
 * orientation with the display rotation. If Camera.open fails, the error is logged and camera
 * stays null: getCameraInstance then returns null and the callbacks do nothing.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quavodor.school.common.MLog;

/** Live preview of one camera; the activity takes the picture on getCameraInstance(). */
public class CustomCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public enum LayoutMode {FitToParent, NoBlank}

    private final Activity activity;
    private final int cameraId;
    private Camera camera;

    public CustomCameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        this.activity = activity;
        this.cameraId = cameraId;
        try {
            // Camera.open throws a RuntimeException when the camera is busy or missing, which is
            // why it is caught and only logged.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            MLog.e("CustomCameraPreview", "camera " + cameraId + ": " + e.getMessage());
        }
        // Without this registration surfaceCreated and surfaceDestroyed are never called, and the
        // preview never starts.
        getHolder().addCallback(this);
    }

    public Camera getCameraInstance() {
        return camera;
    }

    /** Rotation of the picture (degrees) for the display's current orientation. */
    public int getAngle() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3, so the display rotation indexes the array
        // and degrees becomes 0, 90, 180 or 270.
        int degrees = 90 * new int[]{Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270}
                [activity.getWindowManager().getDefaultDisplay().getRotation()];
        // A front camera adds the display angle and a back camera subtracts it, with +360 keeping
        // the value non-negative. For example, a back camera at 90 with the display at 90 gives
        // (90 - 90 + 360) % 360 = 0, and a front camera at 270 gives (270 + 90) % 360 = 0.
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360;
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Nulling the field lets stop() run twice without harm, and getCameraInstance returns
            // null afterwards.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                // setPreviewDisplay can throw an IOException, which the catch below logs.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            MLog.e("CustomCameraPreview", "preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this the camera is null and nothing in this class opens it again, so a surface
        // created later shows no preview.
        stop();
    }
}
