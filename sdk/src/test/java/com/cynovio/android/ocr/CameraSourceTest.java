package com.cynovio.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.HandlerThread;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.camera.CameraSourceImpl;
import com.cynovio.android.ocr.camera2.Camera2PreviewFpsRangeSelector;
import com.cynovio.android.ocr.camera2.Camera2SourceImpl;
import com.cynovio.android.ocr.image.YuvPlanes;
import com.cynovio.android.ocr.scheduler.DocumentRecognitionScheduler;
import com.cynovio.android.ocr.scheduler.DocumentRecognitionSchedulerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Camera sources (027, 022) on Robolectric's cameras, from the source builder to the recognition scheduler. */
@RunWith(RobolectricTestRunner.class)
public class CameraSourceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A back camera as camera2 shows it, at the given hardware level; the same camera for the legacy API. */
    private void addBackCamera(int hardwareLevel) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, hardwareLevel);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new android.util.Size(1280, 720))
                .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, new android.util.Size(1920, 1080))
                .build());
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new android.util.Range[]{new android.util.Range<>(15, 30)});
        shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", characteristics);

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The preview view as a CameraPreview (the OCR previews of 014 and 029 wrap it the same way). */
    private static CameraPreview previewOf(CameraSourcePreview view) {
        return new CameraPreview() {
            @Override
            public void start(@NonNull CameraSource cameraSource) throws java.io.IOException, CameraUnavailableException {
                view.start(cameraSource);
            }

            @Override
            public void stop() {
                view.stop();
            }

            @Override
            public void release() {
                view.release();
            }
        };
    }

    /** Hands each frame to the scheduler as a recognition task, as the card processors do. */
    private static final class SchedulingProcessor implements PreviewFrameProcessor {
        final DocumentRecognitionScheduler scheduler = new DocumentRecognitionSchedulerImpl();
        final CountDownLatch recognized = new CountDownLatch(1);
        volatile FrameMetaData frame;

        @Override
        public void process(@NonNull ByteBuffer data, @NonNull FrameMetaData metaData, @NonNull CameraAutoFocus autoFocus) {
            if (!scheduler.isFull()) {
                scheduler.add(() -> {
                    frame = metaData;
                    recognized.countDown();
                });
            }
        }

        @Override
        public void process(@NonNull YuvPlanes planes, @NonNull FrameMetaData metaData, @NonNull CameraAutoFocus autoFocus) {
        }

        @Override
        public void stop() {
            scheduler.stop();
        }
    }

    @Test
    public void legacyCameraSourceDeliversPreviewFramesToTheScheduler() throws Exception {
        addBackCamera(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        OcrCameraSourceFactory sources = new OcrCameraSourceFactory(app);
        CameraSource[] created = new CameraSource[1];
        CameraManager camera = CameraManagerFactoryProvider.get(() -> created[0] = sources.create()).create();
        CameraSourcePreview view = new CameraSourcePreview(app, null);
        SchedulingProcessor processor = new SchedulingProcessor();
        processor.scheduler.start();

        camera.start(previewOf(view), processor);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder();
        holder.emitSurfaceChanged(ImageFormat.NV21, 1280, 720);

        assertTrue(created[0] instanceof CameraSourceImpl);
        Field field = CameraSourceImpl.class.getDeclaredField("camera");
        field.setAccessible(true);
        ShadowCamera shadowCamera = shadowOf((Camera) field.get(created[0]));
        assertTrue(shadowCamera.isPreviewing());
        shadowCamera.invokePreviewCallback(shadowCamera.getAddedCallbackBuffers().get(0));

        assertTrue(processor.recognized.await(10, TimeUnit.SECONDS));
        assertEquals(created[0].getPreviewSize().getWidth(), processor.frame.getWidth());
        assertEquals(90, processor.frame.getRotation());

        // Stopping closes the camera (release would also free the view's surface, which
        // Robolectric's surface holder does not have).
        camera.stop();
        assertTrue(shadowCamera.isReleased());

        // The surface comes back at the preview size before the next start, which opens the camera.
        holder.getCallbacks().forEach(callback -> callback.surfaceDestroyed(holder));
        holder.emitSurfaceChanged(ImageFormat.NV21, created[0].getPreviewSize().getWidth(), created[0].getPreviewSize().getHeight());
        camera.start(previewOf(view), processor);
        assertTrue(shadowOf((Camera) field.get(created[0])).isPreviewing());
        camera.stop();
    }

    @Test
    public void camera2SourceStartsOnAFullLevelCamera() throws Exception {
        addBackCamera(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        CameraSource source = new OcrCameraSourceFactory(app).create();
        assertTrue(source instanceof Camera2SourceImpl);
        assertEquals(new Size(1280, 720), source.getPreviewSize());

        CameraSourcePreview view = new CameraSourcePreview(app, null);
        view.start(source);
        shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(ImageFormat.PRIVATE, 1280, 720);
        assertEquals(90, source.getRotationDegree());
        source.setTorchModeEnabled(true);
        view.stop();
        source.release();
    }

    @Test
    public void camera2FpsRangeClosestToTheDesiredFpsIsChosen() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new android.util.Range[]{new android.util.Range<>(15, 15), new android.util.Range<>(30, 30)});
        assertEquals(new Range(30, 30), Camera2PreviewFpsRangeSelector.getBestPreviewFpsRange(characteristics, 30));
    }

    @Test
    public void aDisconnectAfterTheCamera2SourceStartedThrowsNothingOnTheCameraThread() throws Exception {
        addBackCamera(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        CameraSource source = new OcrCameraSourceFactory(app).create();
        CameraSourcePreview view = new CameraSourcePreview(app, null);
        view.start(source);
        shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(ImageFormat.PRIVATE, 1280, 720);
        Field field = Camera2SourceImpl.class.getDeclaredField("cameraThread");
        field.setAccessible(true);
        HandlerThread thread = (HandlerThread) field.get(source);
        Throwable[] escaped = new Throwable[1];
        thread.setUncaughtExceptionHandler((t, e) -> escaped[0] = e);

        shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
        // Handled before release, so the device is not closed from two threads at once.
        shadowOf(thread.getLooper()).idle();
        source.release();
        thread.join();
        assertNull(escaped[0]);
    }

    @Test
    public void unavailableCameraIsReported() throws Exception {
        addBackCamera(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraManager camera = CameraManagerFactoryProvider.get(new OcrCameraSourceFactory(app)).create();
        try {
            camera.start(previewOf(new CameraSourcePreview(app, null)), new SchedulingProcessor());
            fail();
        } catch (CameraUnavailableException e) {
            assertEquals(CameraUnavailableError.CAMERA_PERMISSION_DENIED, e.getError());
        }

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        try {
            new CameraSourcePreview(app, null).start(new OcrCameraSourceFactory(app).create());
            fail();
        } catch (CameraUnavailableException e) {
            assertEquals(CameraUnavailableError.HARDWARE_NOT_SUPPORTED, e.getError());
        }
    }
}
