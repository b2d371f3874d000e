/*
 * Detects a card by turning every input into a Bitmap, copying it into a native image, rotating
 * that image in place and cropping it before native detection. The two YUV overloads convert to
 * NV21, then to a Bitmap, and call the Bitmap overload. The result holds RGB_565 copies of the
 * rotated frame and the crop only on success. It also holds a debug overlay whenever one was
 * requested.
 */
package com.cynovio.android.ocr.detector;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.image.YuvPlanes;
import com.cynovio.android.ocr.utils.BitmapUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class OcrDetectorImpl implements OcrDetector {

    static {
        // Runs before any native method here, and before the Image, ImageProc and ImageUtils calls
        // made from here.
        NativeLoader.load();
    }

    private static native boolean nativeDetect0(long src);

    private static native boolean nativeDetect1(long src, long dst);

    /**
     * detect passes the same image as source and destination, so the frame is rotated in place.
     */
    private static void rotateImage(@NonNull Image image, @NonNull Image dst, int rotationDegree) {
        ImageProc.rotate(image, dst, rotationToCode(rotationDegree));
    }

    @NonNull
    private static Image cropImage(@NonNull Image image, @NonNull Rect rect) {
        return new Image(image, rect);
    }

    @NonNull
    private static OcrDetectionResult buildResult(@NonNull Image originImage, @NonNull Image croppedImage, @Nullable Image debugImage) {
        boolean success = false;
        Bitmap originBitmap = null;
        Bitmap detectedBitmap = null;
        Bitmap bitmap = null;

        // Detection looks only at the crop, and on failure both returned bitmaps stay null.
        success = runNativeDetect(croppedImage, debugImage);
        if (success) {
            originBitmap = Bitmap.createBitmap(originImage.getWidth(), originImage.getHeight(), Bitmap.Config.RGB_565);
            ImageUtils.imageToBitmap(originImage, originBitmap);

            detectedBitmap = Bitmap.createBitmap(croppedImage.getWidth(), croppedImage.getHeight(), Bitmap.Config.RGB_565);
            ImageUtils.imageToBitmap(croppedImage, detectedBitmap);
        }

        if (debugImage != null) {
            Bitmap tempBitmap = Bitmap.createBitmap(debugImage.getWidth(), debugImage.getHeight(), Bitmap.Config.RGB_565);
            ImageUtils.imageToBitmap(debugImage, tempBitmap);
            // The debug image is rescaled to the crop's width and height without filtering.
            bitmap = Bitmap.createScaledBitmap(tempBitmap, croppedImage.getWidth(), croppedImage.getHeight(), false);
        }

        return new OcrDetectionResult(success, originBitmap, detectedBitmap, bitmap);
    }

    private static boolean runNativeDetect(@NonNull Image image, @Nullable Image dst) {
        if (dst == null) {
            return nativeDetect0(image.getNativePointer());
        } else {
            return nativeDetect1(image.getNativePointer(), dst.getNativePointer());
        }
    }

    /**
     * Maps 90, 180 and 270 to ImageProc codes. 0 is rejected here, which is why detect skips
     * rotation for it, and a value such as 45 throws IllegalArgumentException.
     */
    private static int rotationToCode(int degrees) {
        switch (degrees) {
            case 90:
                return ImageProc.ROTATE_90_CLOCKWISE;
            case 180:
                return ImageProc.ROTATE_180;
            case 270:
                return ImageProc.ROTATE_90_COUNTERCLOCKWISE;
            default:
                throw new IllegalArgumentException("Rotation " + degrees + " degree not supported.");
        }
    }

    @Override
    @NonNull
    public OcrDetectionResult detect(@NonNull ByteBuffer buffer, int width, int height, int rotationDegree, @NonNull Rect rect, boolean includeDebug) throws IOException {
        Bitmap bitmap = BitmapUtils.nv21ToBitmap(buffer, width, height);

        return detect(bitmap, rotationDegree, rect, includeDebug);
    }

    @Override
    @NonNull
    public OcrDetectionResult detect(@NonNull YuvPlanes yuvPlanes, int width, int height, int rotationDegree, @NonNull Rect rect, boolean includeDebug) throws IOException {
        YuvPlanes.YuvPlane planeY = yuvPlanes.getY();
        YuvPlanes.YuvPlane planeU = yuvPlanes.getU();
        YuvPlanes.YuvPlane planeV = yuvPlanes.getV();

        // Builds one NV21 array from the three plane buffers, their row strides, the two chroma
        // pixel strides and the frame size.
        byte[] nv21 = BitmapUtils.yuv_420_888toNv21(
                planeY.getBuffer(),
                planeU.getBuffer(),
                planeV.getBuffer(),
                planeY.getRowStride(),
                planeU.getRowStride(),
                planeV.getRowStride(),
                planeU.getPixelStride(),
                planeV.getPixelStride(),
                width,
                height
        );
        ByteBuffer nv21Buffer = ByteBuffer.wrap(nv21);
        Bitmap bitmap = BitmapUtils.nv21ToBitmap(nv21Buffer, width, height);

        return detect(bitmap, rotationDegree, rect, includeDebug);
    }

    @Override
    @NonNull
    public OcrDetectionResult detect(@NonNull Bitmap bitmap, int rotationDegree, @NonNull Rect rect, boolean includeDebug) {
        Image image = new Image();
        ImageUtils.bitmapToImage(bitmap, image);

        if (rotationDegree != 0) {
            rotateImage(image, image, rotationDegree);
        }

        // The rect is applied after rotation, so for a 640x480 frame rotated 90 degrees it must
        // fit inside a 480x640 image.
        Image croppedImage = cropImage(image, rect);
        Image dst = null;
        // Without includeDebug, dst stays null, so the one-argument native detect runs and the
        // result has no debug bitmap.
        if (includeDebug) {
            dst = new Image();
        }

        return buildResult(image, croppedImage, dst);
    }

}
