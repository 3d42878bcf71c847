/*
 * Shows a camera preview in a SurfaceView whose height is the screen width times 4/3. Every camera
 * open and release runs on one background thread, so they happen in the order requested.
 * surfaceChanged opens the camera and registers a screen on/off receiver, and surfaceDestroyed
 * closes it and unregisters; the receiver closes on screen off and reopens on screen on. Opening
 * turns the display and chooses preview and picture sizes near 4:3, and the listener is told on
 * that thread. Taps on the back camera go to FocusDrawer, and focusOnTouch maps a tap into the
 * camera's focus and metering areas.
 */
package com.lanlatra.him.camera;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({"deprecation"})
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    // Set in surfaceCreated and used as the preview display when open runs.
    private SurfaceHolder mHolder;
    // Assigned and released on the executor thread, and null while closed; setFlashMode and
    // focusOnTouch read it from the caller's thread.
    private Camera camera;
    // Index of the camera to open: the first back-facing one at start, or -1 when there is none;
    // reverse swaps it.
    private int mCameraId;
    // Single-thread executor, so a queued close always finishes before a later queued open starts.
    private ExecutorService mExecutorService;
    private CameraReceiver mReceiver;

    // Parameter key and values used to set orientation below Froyo instead of
    // setDisplayOrientation.
    private static final String CAMERA_PARAM_ORIENTATION = "orientation";
    private static final String CAMERA_PARAM_LANDSCAPE = "landscape";
    private static final String CAMERA_PARAM_PORTRAIT = "portrait";

    private Camera.Size mPreviewSize;
    private Camera.Size mPictureSize;

    // Serves as height over width for the view and as width over height when matching camera
    // sizes.
    private final float RATIO = 4.0f / 3.0f;
    private FocusDrawer mFocusDrawer;

    // Handed to FocusDrawer; it adds nothing to the default message handling.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    // Set by reverse and cleared by open once the new camera has its display, so toggles in
    // between are ignored.
    private boolean isReversing;
    private Context mContext;

    public CameraView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private OnCameraToggleListener listener;

    public void setListener(OnCameraToggleListener listener) {
        this.listener = listener;
    }

    public Camera getCamera() {
        return camera;
    }

    // Returns the camera index in use instead of the view's id.
    @Override
    public int getId() {
        return mCameraId;
    }

    // Shared by all three constructors.
    private void init() {
        mExecutorService = Executors.newSingleThreadExecutor();
        getHolder().addCallback(this);
        mCameraId = getBackCameraID();
        mFocusDrawer = new FocusDrawer(this, mHandler);
        mReceiver = new CameraReceiver();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the holder is kept here; the camera opens in surfaceChanged, once the surface has a
        // size.
        mHolder = holder;
    }

    private void regBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("CameraView", "surfaceChanged");
        // open does nothing while a camera is held, so a repeated surfaceChanged does not reopen
        // it.
        open();
        regBroadcast();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("CameraView", "surfaceDestroyed");
        // The release is queued, while the receiver is unregistered right away.
        close();
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is not attached again (ShareFragment builds a new one). The close that
        // surfaceDestroyed queued still runs, then the thread ends.
        mExecutorService.shutdown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The focus indicator is drawn after the view's own content, so it sits on top.
        mFocusDrawer.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch focus is handled only while the back camera is in use.
        if (mCameraId == getBackCameraID()) mFocusDrawer.touch(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h;
        // Height ignores heightMeasureSpec and follows the screen width: 1080 pixels wide gives
        // 1440 high.
        int w = getResources().getDisplayMetrics().widthPixels;
        h = (int) (w * RATIO);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int getFrontCameraID() {
        int numbers = Camera.getNumberOfCameras();
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numbers; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        return id;
    }

    private int getBackCameraID() {
        int numbers = Camera.getNumberOfCameras();
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numbers; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        return id;
    }

    public void reverse() {
        // The flag ignores further toggles until the queued open clears it. Without a front camera
        // there is nothing to turn to, and the back camera stays open.
        if (!isReversing && getFrontCameraID() != -1) {
            isReversing = true;
            // The id swaps between back and front; close and open are queued in that order on the
            // one executor thread, so the old camera is released before the new one opens.
            if (mCameraId == getBackCameraID()) {
                mCameraId = getFrontCameraID();
            } else {
                mCameraId = getBackCameraID();
            }
            close();
            open();
        }
    }

    public void open() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Opens only when no camera is held. Below Gingerbread the default camera opens
                // and mCameraId is ignored.
                if (camera == null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        camera = android.hardware.Camera.open();
                    } else {
                        camera = android.hardware.Camera.open(mCameraId);
                    }

                    // Orientation and sizes are set before the preview display is attached and
                    // before startPreview.
                    setOrientation(camera);
                    try {
                        camera.setPreviewDisplay(mHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // No preview without a display: the camera goes, so isCameraBad tells.
                        camera.release();
                        camera = null;
                        return;
                    }

                    isReversing = false;

                    camera.startPreview();
                    // Called on the executor thread, not the UI thread.
                    if (listener != null) listener.opened();
                }
            }
        });
    }

    public void close() {
        // Focus stops at once on the calling thread; the release itself waits its turn on the
        // executor.
        mFocusDrawer.stopFocus();
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    camera.release();
                    camera = null;
                    if (listener != null) listener.closed();
                }
            }
        });
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void setOrientation(Camera camera) {
        Camera.Parameters cameraParams = camera.getParameters();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            if (isPortrait()) {
                cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_PORTRAIT);
            } else {
                cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_LANDSCAPE);
            }
        } else {
            // From Froyo on, the display is turned 90 degrees whatever the device orientation or
            // camera facing.
            camera.setDisplayOrientation(90);
        }

        // Sizes must be chosen before they are set. When no supported size matches, mPreviewSize
        // and mPictureSize keep their earlier values, and before any match the camera keeps its
        // own size.
        chooseSizes();

        if (mPreviewSize != null) cameraParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        if (mPictureSize != null) cameraParams.setPictureSize(mPictureSize.width, mPictureSize.height);

        // The orientation key and the chosen sizes are applied in one setParameters call.
        camera.setParameters(cameraParams);
    }

    private void choosePreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previews = parameters.getSupportedPreviewSizes();

        // The search starts at the middle index, e.g. 3 of 7 sizes, and walks toward whichever end
        // is wider, judged by the first and last widths. It takes the first size whose
        // width/height is within 0.05 of 4/3, so 640x480 (1.333) matches and 1280x720 (1.778) does
        // not.
        int i = previews.size() / 2;

        // 从中间开始查找最接近 4:3 的尺寸
        if (previews.get(0).width > previews.get(previews.size() - 1).width) {
            for (; i >= 0; i--) {
                Camera.Size size = previews.get(i);
                float r = (float) size.width / size.height;
                if (Math.abs(RATIO - r) < 0.05) {
                    mPreviewSize = size;
                    break;
                }
            }
        } else {
            for (; i < previews.size(); i++) {
                Camera.Size size = previews.get(i);
                float r = (float) size.width / size.height;
                if (Math.abs(RATIO - r) < 0.05) {
                    mPreviewSize = size;
                    break;
                }
            }
        }
    }

    // Same search as choosePreviewSize, over the supported picture sizes.
    private void choosePictureSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> pictures = parameters.getSupportedPictureSizes();

        int i = pictures.size() / 2;

        if (pictures.get(0).width > pictures.get(pictures.size() - 1).width) {
            for (; i >= 0; i--) {
                Camera.Size size = pictures.get(i);
                float r = (float) size.width / size.height;
                if (Math.abs(RATIO - r) < 0.05) {
                    mPictureSize = size;
                    break;
                }
            }
        } else {
            for (; i < pictures.size(); i++) {
                Camera.Size size = pictures.get(i);
                float r = (float) size.width / size.height;
                if (Math.abs(RATIO - r) < 0.05) {
                    mPictureSize = size;
                    break;
                }
            }
        }
    }

    private void chooseSizes() {
        choosePreviewSize();
        choosePictureSize();
    }

    // Modes 0 to 4 select auto, off, on, red-eye and torch. A mode the camera lacks, or any other
    // number, leaves the flash setting as it was, yet the parameters are still written back.
    public void setFlashMode(int mode ) {
        Camera.Parameters params;

        try {
            // A null camera throws here and is caught, as is a failure from a released one.
            params = camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        List<String> flashModes = params.getSupportedFlashModes();

        // A null list means the camera offers no flash modes, so nothing changes.
        if (flashModes == null) return;

        switch (mode) {
            case 0:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case 1:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case 2:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case 3:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE))
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                break;
            case 4:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                break;
            default:
                break;
        }

        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void focusOnTouch(MotionEvent event, Camera.AutoFocusCallback callback) {
        // The tap as 0..1000 of the view, turned as setOrientation turns the display (90
        // degrees): the view's y runs along the camera's x, and its x against the camera's y.
        float x = event.getY() * 1000f / getHeight();
        float y = 1000f - event.getX() * 1000f / getWidth();
        // The focus area is 300 wide and the metering area 1.5 times that, both centred on the
        // tap; both are computed before the null check below.
        Rect focusRect = calculateTapArea(x, y, 1f);
        Rect meteringRect = calculateTapArea(x, y, 1.5f);

        if (camera == null) return;

        // The executor thread may release or drop the camera meanwhile, as setFlashMode allows for.
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        // Each area is set only when the camera supports at least one; weight 1000 is the highest
        // a Camera.Area allows.
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 1000));
            parameters.setFocusAreas(focusAreas);
        }

        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            parameters.setMeteringAreas(meteringAreas);
        }

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // autoFocus reports to the callback; a failure here is only logged.
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // Maps 0..1000 to the camera's -1000..1000 area space and clamps it. Left and top are clamped
    // first and right and bottom follow from them, so at the far edge the area shrinks: x 1000
    // gives centre 1000, left 850, right 1000, only 150 wide, while x 0 gives left -1000, right
    // -700, the full 300.
    private Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 300f;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (x / 1000f * 2000f - 1000f);
        int centerY = (int) (y / 1000f * 2000f - 1000f);
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    private int clamp(int x, int min, int max) {
        Integer temp = x;
        if (temp > max) {
            temp = max;
        } else if (temp < min) {
            temp = min;
        }
        return temp;
    }

    // Both callbacks run on the executor thread: opened after the preview starts, closed after the
    // camera is released.
    public interface OnCameraToggleListener {
        void opened();
        void closed();
    }

    private class CameraReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off queues a close and screen on queues an open of the same camera index as
            // before.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                open();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                close();
            }
        }
    }
}
