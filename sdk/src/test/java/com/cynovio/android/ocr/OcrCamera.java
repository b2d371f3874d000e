package com.cynovio.android.ocr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.view.SurfaceView;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BiConsumer;

/** Robolectric's back camera, and camera frames that show a card in the scan guide (credit-card and ID-card tests). */
public final class OcrCamera {

    private OcrCamera() {
    }

    /** A back camera (camera2 sees a legacy-level one, so the legacy camera API runs it), allowed. */
    public static void install(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new android.util.Size(1280, 720)).build());
        shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", characteristics);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Lets the preview's surface appear, which opens the camera. */
    public static void showSurface(CameraSourcePreview preview) {
        shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder()
                .emitSurfaceChanged(ImageFormat.NV21, 1280, 720);
    }

    /** The camera a recognition service opened (service, camera manager, camera source). */
    public static Camera cameraOf(Object service) throws ReflectiveOperationException {
        Object cameraSource = field(field(service, "cameraManager"), "cameraSource");
        return (Camera) field(cameraSource, "camera");
    }

    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * An NV21 frame of the camera's preview size: dark, with a light card that fills scanRect
     * (given in the upright image, the frame turned a quarter clockwise), on which print writes in
     * black (it is given the card's place).
     */
    public static byte[] cardFrame(Camera camera, Rect scanRect, BiConsumer<Graphics2D, Rect> print) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        BufferedImage upright = new BufferedImage(height, width, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = upright.createGraphics();
        graphics.setColor(new Color(0x20, 0x24, 0x28));
        graphics.fillRect(0, 0, height, width);
        int inset = Math.min(scanRect.width(), scanRect.height()) / 20;
        Rect card = new Rect(scanRect.left + inset, scanRect.top + inset, scanRect.right - inset, scanRect.bottom - inset);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(card.left, card.top, card.width(), card.height());
        graphics.setColor(Color.BLACK);
        print.accept(graphics, card);
        graphics.dispose();

        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = upright.getRGB(height - 1 - y, x);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                frame[y * width + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = width * height + (y / 2) * width + x;
                    frame[chroma] = (byte) Math.round(128 + 0.5 * r - 0.419 * g - 0.081 * b);
                    frame[chroma + 1] = (byte) Math.round(128 - 0.169 * r - 0.331 * g + 0.5 * b);
                }
            }
        }
        return frame;
    }

    /** Hands the frame to the camera's preview callback, in the buffer the camera source added. */
    public static void sendFrame(Camera camera, byte[] frame) {
        byte[] buffer = shadowOf(camera).getAddedCallbackBuffers().get(0);
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        shadowOf(camera).invokePreviewCallback(buffer);
    }
}
