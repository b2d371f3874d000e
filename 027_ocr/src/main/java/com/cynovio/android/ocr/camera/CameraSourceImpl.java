/*
 * Drives a legacy android.hardware.Camera preview and passes each preview frame to a replaceable
 * PreviewFrameProcessor on a dedicated worker thread. start() builds and configures the camera
 * through createCamera(), which registers four pooled callback buffers, and then launches the
 * worker. Camera callbacks feed onPreviewFrame() into offerFrame(); the worker's run() loop takes
 * the newest frame, processes it under processorLock and gives the buffer back to the camera.
 * stop() ends and joins the worker before the camera is released and the pool cleared, and
 * release() also stops and drops the processor. The torch flag is kept across restarts and applied
 * again in createCamera().
 */
package com.cynovio.android.ocr.camera;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.cynovio.android.ocr.CameraAutoFocus;
import com.cynovio.android.ocr.CameraSource;
import com.cynovio.android.ocr.CaptureListener;
import com.cynovio.android.ocr.FrameMetaData;
import com.cynovio.android.ocr.LensFacing;
import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.PreviewFrameProcessor;
import com.cynovio.android.ocr.Range;
import com.cynovio.android.ocr.Size;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraSourceImpl implements CameraSource, Camera.PreviewCallback {

    private static final String TAG = "CameraSource";

    /**
     * Used both to configure the camera and to size each callback buffer; at 12 bits per pixel a
     * 640x480 preview needs 460,801-byte buffers (see PreviewBufferPool).
     */
    private static final int PREVIEW_FORMAT = ImageFormat.NV21;

    @NonNull
    private final Context context;

    @NonNull
    private final PreviewBufferPool bufferPool = new PreviewBufferPool();

    @NonNull
    private final FrameProcessingRunnable frameProcessingRunnable;

    /**
     * Guards frameProcessor: the worker holds it for the whole process() call, so
     * setPreviewFrameProcessor() cannot stop or replace a processor in the middle of a frame.
     */
    @NonNull
    private final Object processorLock = new Object();

    @Nullable
    private Camera camera;

    @NonNull
    private final Size pictureSize;

    @NonNull
    private final Size previewSize;

    @NonNull
    private final Range previewFpsRange;

    @NonNull
    private final LensFacing facing;

    /**
     * Computed in createCamera() and reported with each frame; stays 0 until the first start().
     */
    private int rotationDegree;

    /**
     * Written by the camera's auto-focus move callback and read by the worker when it builds each
     * CameraAutoFocus.
     */
    private boolean autoFocusMoving;

    /**
     * Remembered so that createCamera() applies the last requested torch state when the camera is
     * reopened.
     */
    private boolean torchModeEnabled;

    /**
     * Single-slot hand-off between the camera callback thread and the worker: only the newest
     * unprocessed frame is kept, and older ones go back to the camera unprocessed.
     */
    private class FrameProcessingRunnable implements Runnable {

        @NonNull
        private final Object lock = new Object();

        private boolean active = true;

        @Nullable
        private ByteBuffer pendingFrame;

        /**
         * Clearing pendingFrame and waking the waiter lets run() see the new state at once; with
         * false, the loop returns even if a frame was waiting.
         */
        void setActive(boolean isActive) {
            synchronized (lock) {
                active = isActive;
                pendingFrame = null;
                lock.notifyAll();
            }
        }

        void offerFrame(@NonNull byte[] data, @NonNull Camera camera) {
            synchronized (lock) {
                // A frame still waiting is superseded, and its buffer goes straight back to the
                // camera so the camera does not run short of its four callback buffers.
                if (pendingFrame != null) {
                    camera.addCallbackBuffer(pendingFrame.array());
                    pendingFrame = null;
                }

                // Arrays not registered in the pool, for instance after clear(), are dropped here
                // and not returned to the camera.
                if (!bufferPool.contains(data)) {
                    Logger.d(TAG, "Skipping frame.");
                    return;
                }

                pendingFrame = bufferPool.getBuffer(data);
                lock.notifyAll();
            }
        }

        /**
         * Each pass waits for a frame or deactivation and takes the frame under lock, then
         * processes it outside lock so offerFrame() is never blocked by a slow processor.
         */
        @Override
        public void run() {
            ByteBuffer data;
            while (true) {
                synchronized (lock) {
                    while (active && pendingFrame == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            Logger.d(TAG, "Frame processing loop terminated.", e);
                            return;
                        }
                    }

                    if (!active) {
                        return;
                    }

                    data = pendingFrame;
                    pendingFrame = null;
                }

                // Processor failures are logged and the loop continues; the finally block returns
                // the buffer to the camera so it can be filled again.
                try {
                    synchronized (processorLock) {
                        if (frameProcessor != null) {
                            frameProcessor.process(data,
                                    new FrameMetaData(previewSize.getWidth(), previewSize.getHeight(), rotationDegree),
                                    new CameraAutoFocus(autoFocusMoving));
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Exception thrown from processor.", e);
                } finally {
                    if (camera != null) {
                        camera.addCallbackBuffer(data.array());
                    }
                }
            }
        }
    }

    @Nullable
    private Thread processingThread;

    @Nullable
    private PreviewFrameProcessor frameProcessor;

    public CameraSourceImpl(@NonNull Context context,
                            @NonNull Size pictureSize,
                            @NonNull Size previewSize,
                            @NonNull Range previewFpsRange,
                            @NonNull LensFacing facing) {
        frameProcessingRunnable = new FrameProcessingRunnable();
        this.context = context.getApplicationContext();
        this.pictureSize = pictureSize;
        this.previewSize = previewSize;
        this.previewFpsRange = previewFpsRange;
        this.facing = facing;
    }

    /**
     * Applies picture size, preview size, fps range, NV21 format, rotation, continuous-video focus
     * when supported and the remembered torch state in one setParameters() call, then registers
     * this object as the buffered preview callback. On a RuntimeException the camera is released
     * and the pool cleared before rethrowing.
     */
    @NonNull
    private Camera createCamera() throws IOException {

        int cameraId = CameraHelper.getIdForRequestedCamera(facing);
        Logger.v(TAG, "Camera id: " + cameraId);

        Camera camera = CameraHelper.openCamera(cameraId);
        try {
            Camera.Parameters parameters = camera.getParameters();

            Logger.v(TAG, "Camera picture size: " + pictureSize);
            parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());

            Logger.v(TAG, "Camera preview size: " + previewSize);
            parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());

            Logger.v(TAG, "Camera preview fps range: " + previewFpsRange);
            parameters.setPreviewFpsRange(previewFpsRange.getLower(), previewFpsRange.getUpper());

            Logger.v(TAG, "Camera preview format: " + PREVIEW_FORMAT);
            parameters.setPreviewFormat(PREVIEW_FORMAT);

            Camera.CameraInfo cameraInfo = CameraHelper.getCameraInfo(cameraId);

            // degree feeds the frame metadata and the JPEG rotation, while the on-screen preview
            // uses the value mirrored for front cameras.
            int degree = CameraHelper.getDisplayOrientation(context, cameraInfo);
            this.rotationDegree = degree;
            int displayOrientation = CameraHelper.mirrorIfFront(cameraInfo, degree);
            Logger.v(TAG, "Camera display orientation: " + displayOrientation);
            camera.setDisplayOrientation(displayOrientation);

            Logger.v(TAG, "Camera rotation degree: " + degree);
            parameters.setRotation(degree);

            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                Logger.v(TAG, "Camera auto focus enabled.");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                    @Override
                    public void onAutoFocusMoving(boolean start, @NonNull Camera camera) {
                        Logger.v(TAG, "Auto focus moving: " + start);
                        autoFocusMoving = start;
                    }
                });
            } else {
                Logger.i(TAG, "Camera auto focus is not supported on this device.");
            }

            CameraHelper.setTorchMode(parameters, torchModeEnabled);

            camera.setParameters(parameters);

            camera.setPreviewCallbackWithBuffer(this);
            camera.addCallbackBuffer(bufferPool.allocate(previewSize, PREVIEW_FORMAT));
            camera.addCallbackBuffer(bufferPool.allocate(previewSize, PREVIEW_FORMAT));
            camera.addCallbackBuffer(bufferPool.allocate(previewSize, PREVIEW_FORMAT));
            camera.addCallbackBuffer(bufferPool.allocate(previewSize, PREVIEW_FORMAT));
        } catch (RuntimeException e) {
            camera.release();
            bufferPool.clear();
            throw e;
        }

        return camera;
    }

    /**
     * Does nothing while a camera is open. setActive(true) must come before the thread starts:
     * after an earlier stop() the flag is false, and the new worker would otherwise exit at once.
     */
    @Override
    @RequiresPermission(Manifest.permission.CAMERA)
    public synchronized void start(@NonNull SurfaceHolder surfaceHolder)
            throws IOException {
        if (camera != null) {
            return;
        }

        camera = createCamera();
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            camera.release();
            camera = null;
            bufferPool.clear();
            throw e;
        }

        processingThread = new Thread(frameProcessingRunnable);
        frameProcessingRunnable.setActive(true);
        processingThread.start();
    }

    /**
     * The worker is stopped and joined first, so no process() call or buffer hand-back runs while
     * the camera is being released; with no camera or thread this only clears the pool.
     */
    @Override
    public synchronized void stop() {

        frameProcessingRunnable.setActive(false);
        if (processingThread != null) {
            try {
                processingThread.join();
            } catch (InterruptedException e) {
                Logger.e(TAG, "Preview frame processing thread interrupted on release.");
            }
            processingThread = null;
        }

        if (camera != null) {

            // Clear preview
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                Logger.e(TAG, "Failed to clear camera preview: " + e);
            }

            camera.release();
            camera = null;
        }

        bufferPool.clear();
    }

    /**
     * Unlike stop(), also stops and discards the current processor, so after a later start()
     * frames reach no processor until a new one is set.
     */
    @Override
    public void release() {
        stop();
        if (frameProcessor != null) {
            frameProcessor.stop();
            frameProcessor = null;
        }
    }

    @NonNull
    @Override
    public Size getPreviewSize() {
        return previewSize;
    }

    @NonNull
    @Override
    public LensFacing getLensFacing() {
        return facing;
    }

    @Override
    public int getRotationDegree() {
        return rotationDegree;
    }

    /**
     * The previous processor is stopped while holding processorLock, so it is never stopped while
     * the worker is inside its process(); passing null stops the old one and leaves none.
     */
    @Override
    public void setPreviewFrameProcessor(@Nullable PreviewFrameProcessor processor) {
        synchronized (processorLock) {
            if (frameProcessor != null) {
                frameProcessor.stop();
            }

            frameProcessor = processor;
        }
    }

    /**
     * Ignored while no camera is open. The camera halts the preview for the capture, so the
     * callback restarts it before delivering the JPEG bytes.
     */
    @Override
    public void takeJpegPicture(@NonNull CaptureListener callback) {
        if (camera != null) {
            camera.takePicture(null, null, (data, camera) -> {
                // Only a camera still in use restarts; stop() may have released it meanwhile.
                if (camera == this.camera) {
                    camera.startPreview();
                }
                callback.onCompleted(data);
            });
        }
    }

    /**
     * Takes effect immediately when a camera is open; otherwise only the stored flag changes and
     * is applied on the next start().
     */
    @Override
    public void setTorchModeEnabled(boolean enabled) {
        torchModeEnabled = enabled;

        if (camera != null) {
            CameraHelper.setTorchMode(camera, enabled);
        }
    }

    /**
     * Runs on the camera's callback thread and only hands the buffer to the worker.
     */
    @Override
    public void onPreviewFrame(@NonNull byte[] data, @NonNull Camera camera) {
        frameProcessingRunnable.offerFrame(data, camera);
    }
}
