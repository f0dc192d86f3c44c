/*
 * SurfaceView that holds the camera for as long as its surface exists: surfaceCreated opens and
 * configures the camera and starts the preview, and surfaceDestroyed stops and releases it. Both
 * the preview and the saved JPEG are rotated 90 degrees. The flash mode is kept in the view, so
 * the chosen mode is reapplied when the camera reopens, and it reaches the camera only if the
 * device lists it as supported. takePicture ignores new shots until the previous picture callback
 * has run.
 */
package com.landatro.chaoyangmrb.common.view;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.landatro.chaoyangmrb.common.AppConfig;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机预览：显示后置相机的竖屏预览；takePicture拍照存为拍照缓存目录下的jpg后回调saveFile；
 * turnLight按 自动→打开→关闭→自动 切换闪光灯并回调flashSwitch
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private SaveFileCallBack fileCallBack;
    /**
     * The requested flash mode, kept apart from what the camera actually accepted; it starts at
     * auto.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
    /**
     * True while a capture is pending so that repeated taps are ignored; the picture callback
     * clears it.
     */
    private boolean isTaking;

    public CameraPreview(Activity activity) {
        super(activity);
        getHolder().addCallback(this);
    }

    public void setFileCallBack(SaveFileCallBack fileCallBack) {
        this.fileCallBack = fileCallBack;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            // setRotation affects the JPEG output and setDisplayOrientation affects only the
            // preview; both are fixed at 90.
            parameters.setRotation(90);
            mCamera.setParameters(parameters);
            // Reapplies the stored flash mode each time the surface is created.
            applyFlashMode();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            ToastUtils.showToast("相机打开失败");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Nulling the field turns later takePicture and applyFlashMode calls into no-ops until
            // the surface is created again.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void turnLight() {
        if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
            flashMode = Camera.Parameters.FLASH_MODE_ON;
        } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
        } else {
            flashMode = Camera.Parameters.FLASH_MODE_AUTO;
        }
        applyFlashMode();
        // The callback receives the requested mode even when the device does not support it and
        // the camera setting stayed unchanged.
        if (fileCallBack != null) {
            fileCallBack.flashSwitch(flashMode);
        }
    }

    private void applyFlashMode() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // getSupportedFlashModes returns null on devices without a flash, so nothing is set there.
        if (modes != null && modes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            mCamera.setParameters(parameters);
        }
    }

    public void takePicture() {
        if (mCamera == null || isTaking) {
            return;
        }
        isTaking = true;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Cleared first so that a failed save still allows the next shot.
                isTaking = false;
                File file = new File(AppConfig.getCameraFileCache(), "IMG_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    ToastUtils.showToast("照片保存失败");
                    return;
                } finally {
                    // The preview stops after a capture, so it is restarted here whether or not
                    // the save worked.
                    camera.startPreview();
                }
                // Reached only when the write succeeded; the failure path returns before the
                // callback.
                if (fileCallBack != null) {
                    fileCallBack.saveFile(file.getAbsolutePath());
                }
            }
        });
    }

    public interface SaveFileCallBack {
        void saveFile(String filePath);

        /**
         * Receives the requested flash mode string after every turnLight call.
         */
        void flashSwitch(String flashModel);
    }
}
