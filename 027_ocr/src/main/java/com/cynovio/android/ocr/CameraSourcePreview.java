/*
 * Shows a camera preview inside a view group by hosting one SurfaceView and starting a
 * CameraSource on its holder once two conditions are met: start() has been called and the surface
 * has reported a usable size. start() pins the surface buffer to the source's preview size and
 * sets startRequested. The surface callback sets surfaceReady and calls startIfReady, which starts
 * the source, requests a layout and clears the request. stop() and surface destruction stop the
 * source, and release() drops it. onLayout sizes the SurfaceView by mapping the preview frame,
 * swapped for portrait, into this view's bounds.
 */
package com.cynovio.android.ocr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.camera2.Camera2Helper;
import com.cynovio.android.ocr.scaler.ImageLayoutScalers;
import com.cynovio.android.ocr.scaler.Scaler;
import com.cynovio.android.ocr.utils.ResourcesUtils;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";
    @NonNull
    private final SurfaceView surfaceView;
    @Nullable
    private CameraSource cameraSource;
    /**
     * Set by start() and cleared by stop() or by a successful start, so a surface change only
     * starts the source while a start is pending.
     */
    private boolean startRequested;
    /**
     * True from a qualifying surfaceChanged until surfaceDestroyed, so the source is only started
     * on a surface that exists.
     */
    private boolean surfaceReady;

    public CameraSourcePreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
            // Do nothing.
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
            // Cleared before stopping, so a later start() waits for the next surfaceChanged
            // instead of using the destroyed surface.
            surfaceReady = false;
            if (cameraSource != null) {
                cameraSource.stop();
            }
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
            // A change before start() marks the surface ready only at the source's preview size,
            // for which setFixedSize in start() brings no later surfaceChanged; any other size
            // waits for the surfaceChanged that setFixedSize causes.
            if (!startRequested) {
                if (cameraSource != null && width == cameraSource.getPreviewSize().getWidth()
                        && height == cameraSource.getPreviewSize().getHeight()) {
                    surfaceReady = true;
                }
                return;
            }
            surfaceReady = true;
            try {
                startIfReady();
            } catch (IOException | SecurityException e) {
                Logger.e(TAG, "Could not start camera source.", e);
            }
        }
    }

    /**
     * Starts only when all three hold: a source, a pending request and a ready surface. It is
     * called from both start() and surfaceChanged, so whichever of the two comes last triggers the
     * start. requestLayout makes onLayout re-read the preview size, and clearing startRequested
     * keeps later surface changes from starting the source again.
     */
    private void startIfReady() throws SecurityException, IOException {
        if (cameraSource != null && startRequested && surfaceReady) {
            cameraSource.start(surfaceView.getHolder());
            requestLayout();
            startRequested = false;
        }
    }

    private boolean isPortrait() {
        return ResourcesUtils.isPortrait(getContext());
    }

    /**
     * {@link CameraSource}를 시작하고 화면에 표시합니다.
     *
     * @param cameraSource 카메라 소스
     * @throws IOException          카메라를 열 수 없는 경우
     * @throws CameraUnavailableException 카메라를 사용할 수 없는 경우
     */
    public void start(@NonNull CameraSource cameraSource) throws IOException, CameraUnavailableException {
        // The availability check runs first, so if it throws, the previous source and both flags
        // are left untouched.
        Camera2Helper.checkAvailability(getContext(), cameraSource.getLensFacing());
        this.cameraSource = cameraSource;
        Size previewSize = cameraSource.getPreviewSize();
        // Fixes the surface buffer to the camera's preview size whatever the view's own size is;
        // onLayout then scales the view around it.
        surfaceView.getHolder().setFixedSize(previewSize.getWidth(), previewSize.getHeight());
        startRequested = true;
        startIfReady();
    }

    /**
     * {@link CameraSource}를 정지하고 프리뷰를 멈춥니다.
     */
    public void stop() {
        // Clearing the request means a surfaceChanged that arrives after stop() won't restart the
        // source.
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * {@link CameraSource}를 해제하고 리소스를 정리합니다.
     */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            // After this, onLayout falls back to its 320x240 default, and start() must be given a
            // source again.
            cameraSource = null;
        }
        surfaceView.getHolder().getSurface().release();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback frame size while no source is set, before the first start() or after release().
        int previewWidth = 320;
        int previewHeight = 240;
        if (cameraSource != null) {
            Size previewSize = cameraSource.getPreviewSize();
            previewWidth = previewSize.getWidth();
            previewHeight = previewSize.getHeight();
        }

        // Example: a 640x480 preview in portrait is laid out as 480 wide and 640 tall.
        if (isPortrait()) {
            // Swap width and height sizes when in portrait, since it will be rotated 90 degrees.
            int temp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = temp;
        }

        int layoutWidth = right - left;
        int layoutHeight = bottom - top;

        // The surface view's bounds are the frame's corners (0,0) and (previewWidth,
        // previewHeight) passed through the image-to-layout scaler and rounded to whole pixels.
        Scaler scaler = ImageLayoutScalers.centerCrop(previewWidth, previewHeight, layoutWidth, layoutHeight).getImageToLayoutScaler();

        int childLeft = Math.round(scaler.translateX(0));
        int childTop = Math.round(scaler.translateY(0));
        int childRight = Math.round(scaler.translateX(previewWidth));
        int childBottom = Math.round(scaler.translateY(previewHeight));

        surfaceView.layout(childLeft, childTop, childRight, childBottom);
    }
}
