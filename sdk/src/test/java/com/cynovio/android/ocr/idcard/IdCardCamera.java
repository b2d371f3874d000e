package com.cynovio.android.ocr.idcard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.cynovio.android.ocr.idcard.recognizer.R;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

/** Robolectric's back camera, and camera frames that show an ID card in the scan guide. */
final class IdCardCamera {

    static final String[] RESIDENT_CARD = {"RESIDENT REGISTRATION", "HONG GILDONG", "900101-1234567", "2019.3.15", "SEOUL MAYOR"};
    static final String[] DRIVER_LICENCE = {"DRIVER LICENSE", "11-19-123456-01", "HONG GILDONG", "900101-1234567",
            "CLASS ORDINARY", "2020.1.9", "A1B2C3", "SEOUL POLICE"};

    private IdCardCamera() {
    }

    /** A back camera (camera2 sees a legacy-level one, so the legacy camera API runs it), allowed. */
    static void install(Application app) {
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

    /** Lets the surface of the preview's camera view appear, which opens the camera. */
    static void showSurface(View root) {
        SurfaceView surface = (SurfaceView) ((android.view.ViewGroup) root.findViewById(
                R.id.com_cynovio_idcard_camera_source_preview)).getChildAt(0);
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(ImageFormat.NV21, 1280, 720);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera a recognition service (IdCardRecognitionServiceImpl) opened. */
    static Camera cameraOf(Object service) throws ReflectiveOperationException {
        return (Camera) field(field(field(service, "cameraManager"), "cameraSource"), "camera");
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Sends the camera one NV21 frame: dark, with a white card that fills scanRect (given in the
     * upright image, the frame turned a quarter clockwise) printed with the lines.
     */
    static void sendCardFrame(Camera camera, Rect scanRect, String... lines) {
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
        float lineHeight = card.height() * 0.9f / lines.length;
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.round(lineHeight * 0.7f)));
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], card.left + card.width() * 0.06f, card.top + card.height() * 0.05f + lineHeight * (i + 0.8f));
        }
        graphics.dispose();

        byte[] frame = shadowOf(camera).getAddedCallbackBuffers().get(0);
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
        shadowOf(camera).invokePreviewCallback(frame);
    }

    static String text(CharSequence secure) {
        return new StringBuilder(secure).toString();
    }

    /** Runs the main looper until done holds, for at most a minute. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
