/*
 * Runs the legacy Android Camera preview into a SurfaceView and passes each NV21 preview frame to
 * a FrameCallback, together with a rotation code. startPublishVideo first probes the default
 * camera with checkPermission. It then opens the camera at cameraId, settles the preview size and
 * fps range, queues one reusable frame buffer and starts preview. stopPublishVideo hides the view
 * and releases the camera, so the two calls can be paired to restart, as exchangeCamera and
 * changePreview do. The SurfaceHolder callbacks stop the preview and restart it as the surface
 * goes away and comes back. Rotation is recomputed from the display rotation, the camera facing
 * and sensor orientation, and isLand.
 */
package com.lanberio.media.publisher;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class VideoPublisher implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "VideoPublisher";
    /**
     * These are static, so every instance shares them; startPublishVideo overwrites them with a
     * fallback size when the camera rejects the current one, and later starts begin from that
     * size.
     */
    public static int CURRENT_WIDTH = 320;
    public static int CURRENT_HEIGHT = 240;

    /**
     * Target area for the fallback size search: 176*144 = 25344 pixels.
     */
    private int minWidth = 176, minHeight = 144;


    private FrameCallback cb;
    private SurfaceView mCameraView;
    private Camera mCamera;
    private Context mcontext;
    private byte[] buffer;
    private int cameraId;
    private boolean isLand = true;
    private Camera.CameraInfo info;
    private WindowManager windowManager;
    /**
     * Camera fps ranges are scaled by 1000, so this means 15 fps.
     */
    private static final int PREVIEWFPS = 15 * 1000;
    private boolean ischange = false;

    public VideoPublisher(Context context) {
        // Camera index 1 until exchangeCamera changes it.
        cameraId = 1;
        this.mcontext = context;
        windowManager = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setFrameCallback(FrameCallback cb) {
        this.cb = cb;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        mCameraView = surfaceView;
        mCameraView.setVisibility(View.VISIBLE);
        mCameraView.getHolder().addCallback(this);
    }

    public void startPublishVideo() {

        // Already open means no-op; a restart has to call stopPublishVideo first so mCamera is
        // null.
        if (mCamera != null) {
            return;
        }
        if (mCameraView != null) {
            if (mCameraView.getVisibility() == View.GONE) {
                mCameraView.setVisibility(View.VISIBLE);
            }
        }
        // Opens and releases the default camera as a probe; on failure it has already called
        // cameraOpenFail.
        if(!checkPermission()){
            return;
        }
        int number = Camera.getNumberOfCameras();
        if (number < 1)
            return;

        try {
            mCamera = Camera.open(cameraId);
            // 判断当前宽高是否被摄像头支持，不支持则选取一个可用的预览分辨率
            Camera.Parameters parameters = mCamera.getParameters();
            // Camera.Size equality compares width and height, so contains checks the size by
            // value.
            Camera.Size size = mCamera.new Size(CURRENT_WIDTH, CURRENT_HEIGHT);
            if (!parameters.getSupportedPreviewSizes().contains(size)) {
                // If the camera reports no size list this stays null, the unsupported size is
                // kept, and setParameters may throw into the catch below.
                Camera.Size exceptSize = getExceptVideoSize();
                if (exceptSize != null) {
                    CURRENT_HEIGHT = exceptSize.height;
                    CURRENT_WIDTH = exceptSize.width;
                }
            }
            Log.e(TAG, "startPublishVideo: width=" + CURRENT_WIDTH + ",height=" + CURRENT_HEIGHT);

            parameters.setPreviewSize(CURRENT_WIDTH, CURRENT_HEIGHT);

            // NV21 uses 12 bits per pixel, e.g. 320*240*3/2 = 115200 bytes; the buffer is sized
            // after the final size is chosen so it matches each frame.
            buffer = new byte[CURRENT_WIDTH * CURRENT_HEIGHT * 3 / 2];
            parameters.setPreviewFormat(ImageFormat.NV21);
            int[] preFpsRange = getSuperPreFpsRange(parameters);
            Log.e(TAG, "preFpsRange: " + preFpsRange[0] + " " + preFpsRange[1]);
            parameters.setPreviewFpsRange(preFpsRange[0], preFpsRange[1]);
            // Only this one buffer is queued, so frames arrive only while onPreviewFrame keeps
            // re-adding it.
            mCamera.addCallbackBuffer(buffer);

            int displayOrientation = setCameraDisplayOrientation(cameraId);
            // Results between 0 and 180 force 90; otherwise 0 stays 0 and x becomes 360-x, e.g.
            // 270 gives 90 and 180 gives 180.
            if (displayOrientation > 0 && displayOrientation < 180) {
                mCamera.setDisplayOrientation(90);
            } else {
                mCamera.setDisplayOrientation(displayOrientation == 0 ? 0 : 360 - displayOrientation);
            }
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            stopPublishVideo();
            e.printStackTrace();

            if (cb != null) {
                cb.cameraOpenFail();
            }

            return;
        }

        mCamera.setPreviewCallbackWithBuffer(this);

        // An IOException is only logged and preview still starts; surfaceCreated attaches the
        // display later.
        try {
            if (mCameraView != null)
                mCamera.setPreviewDisplay(mCameraView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    /**
     * Exceptions are swallowed, and mCamera is nulled so startPublishVideo can open again.
     */
    public void stopPublishVideo() {
        if (mCameraView != null) {
            if (mCameraView.getVisibility() == View.VISIBLE) {
                mCameraView.setVisibility(View.GONE);
            }
        }
        try {
            if (mCamera != null) {
                // Clears the frame callback before the preview stops and the camera is released.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FrameCallback {
        /**
         * data is the single queued buffer, which is refilled once the callback returns, so a
         * consumer that keeps a frame must copy it; result is the rotation code built in the
         * preview callback.
         */
        void onPreviewFrame(byte[] data, int length, int result);

        void cameraOpenFail();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only acts while the camera is open: attaches the new surface and restarts preview.
        if (mCamera != null) {
            try {
                if (mCameraView != null) {
                    mCameraView.setVisibility(View.VISIBLE);
                    mCamera.setPreviewDisplay(mCameraView.getHolder());
                    mCamera.startPreview();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                // Stops preview but keeps the camera open, so surfaceCreated can resume it.
                mCamera.stopPreview();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (cb != null) {
            int length = data.length;
            // Recomputed per frame so rotation changes apply without a restart; e.g. 90 gives
            // 360-90 = 270, then "2701" becomes 2701, and 0 becomes 1.
            int displayOrientation = setCameraDisplayOrientation(cameraId);
            // 旋转角度后拼接 "1" 作为结果传出
            cb.onPreviewFrame(data, length, Integer.valueOf(displayOrientation == 0 ? "1" : 360 - displayOrientation + "1"));
        }

        // Re-queues the buffer; without this the preview stops delivering frames after the first.
        mCamera.addCallbackBuffer(buffer);
    }

    /**
     * Refreshes info for the given id before getDisplayOrientation reads it; nothing is set on the
     * camera here.
     */
    public int setCameraDisplayOrientation(int cameraId) {
        info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return getDisplayOrientation();
    }

    /**
     * Example: isLand, front camera with sensor orientation 270, rotation 0: (270+0)%360 = 270,
     * then (360-270)%360 = 90.
     */
    private int getDisplayOrientation() {
        // No window manager yields 0, i.e. no rotation.
        if (windowManager == null)
            return 0;
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        int result;
        if (isLand)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
                result = (360 - result) % 360;
            }
        else {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // This can go negative, e.g. orientation 90 with rotation 180 gives -90, and
                // (360+90)%360 = 90.
                result = (info.orientation - degrees) % 360;
                if (result == 0)
                    result = 0;
                else
                    result = (360 - result) % 360;
            } else {  // front-facing
                // Example: front camera with orientation 270 at rotation 0: (270-0+180)%360 = 90.
                result = (info.orientation - degrees + 180) % 360;
            }
        }
        return result;
    }

    /**
     * Reapplies the display orientation with the same mapping as startPublishVideo; preview size
     * and frames are not touched.
     */
    public void isLand(boolean isLand) {
        this.isLand = isLand;
        try {
            if (mCamera != null) {
                int displayOrientation = setCameraDisplayOrientation(cameraId);
                if (displayOrientation > 0 && displayOrientation < 180) {
                    mCamera.setDisplayOrientation(90);
                } else {
                    mCamera.setDisplayOrientation(displayOrientation == 0 ? 0 : 360 - displayOrientation);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restarts with the new id; if the open fails, cameraOpenFail is called.
     */
    public void exchangeCamera(int cameraId) {
        this.cameraId = cameraId;
        stopPublishVideo();
        startPublishVideo();
    }

    /**
     * Flips ischange and restarts the camera.
     */
    public void changePreview() {
        ischange = !ischange;
        stopPublishVideo();
        startPublishVideo();
    }

    /*
     * 从摄像头支持的预览分辨率中选取一个可用的尺寸
     * */
    private Camera.Size getExceptVideoSize() {
        // Reads parameters from the open camera, so mCamera must be non-null.
        List<Camera.Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
        if (previewSizes == null)
            return null;
        // Picks the landscape size whose area is closest to 25344, e.g. 176x144 scores 0 and beats
        // 320x240 at 51456; the first entry is used if none is landscape.
        int pixel = minWidth * minHeight;
        int index = -1;
        int minAbsPixel = Integer.MAX_VALUE;
        for (Camera.Size size : previewSizes) {
            int abs = Math.abs(size.width * size.height - pixel);
            if (abs < minAbsPixel && size.width > size.height) {
                minAbsPixel = abs;
                index = previewSizes.indexOf(size);
            }
        }
        if (index < 0)
            return previewSizes.get(0);
        return previewSizes.get(index);
    }

    /**
     * 检查摄像头是否异常
     *
     * @return true 正常    false 异常
     */
    public boolean checkPermission() {
        Camera camera = null;
        boolean result = true;
        try {
            // Opens the default camera and round-trips its parameters as a probe; the finally
            // block releases it so the real open can succeed.
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
        } catch (Exception e) {
            result = false;
            if (cb != null) {
                cb.cameraOpenFail();
            }
        } finally {
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Returns an exact [15000,15000] range if one is listed; otherwise the range whose max is
     * nearest 15000, e.g. [7000,30000] and [15000,20000] give diffs 15000 and 5000, so the second
     * wins; ties keep the earlier one.
     */
    private int[] getSuperPreFpsRange(Camera.Parameters para) {
        int[] rate = new int[2];
        int index = 0;
        int absVal = Integer.MAX_VALUE;
        List<int[]> range = para.getSupportedPreviewFpsRange();
        Log.d(TAG, "range:" + range.size());
        for (int i = 0; i < range.size(); i++) {
            int[] each = range.get(i);
            for (int n = 0; n < each.length; n++) {
                if (each[0] == PREVIEWFPS && each[1] == PREVIEWFPS) {
                    rate[0] = each[0];
                    rate[1] = each[1];
                    return rate;
                }
                int abs = Math.abs(each[1] - PREVIEWFPS);
                if (abs < absVal) {
                    absVal = abs;
                    index = i;
                }
            }
        }
        return range.get(index);
    }
}
