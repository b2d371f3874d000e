package com.cynovio.android.ocr;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * What Robolectric's camera preview lacks (robolectric.properties installs these for every test,
 * so that all tests share one sandbox and the native detector loads once): a JPEG of an NV21
 * frame, and a surface behind a SurfaceView.
 */
public final class PreviewShadows {

    private PreviewShadows() {
    }

    /** YuvImage.compressToJpeg of NV21 data, through AWT. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
            byte[] yuv = real.getYuvData();
            int width = real.getWidth();
            int height = real.getHeight();
            BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = rect.top; y < rect.bottom; y++) {
                for (int x = rect.left; x < rect.right; x++) {
                    int luma = yuv[y * width + x] & 0xff;
                    int chroma = width * height + (y / 2) * width + (x & ~1);
                    int v = (yuv[chroma] & 0xff) - 128;
                    int u = (yuv[chroma + 1] & 0xff) - 128;
                    int r = clamp(luma + 1.402 * v);
                    int g = clamp(luma - 0.344 * u - 0.714 * v);
                    int b = clamp(luma + 1.772 * u);
                    image.setRGB(x - rect.left, y - rect.top, (r << 16) | (g << 8) | b);
                }
            }
            return ImageIO.write(image, "jpg", stream);
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, Math.round(value)));
        }
    }

    /** A SurfaceView whose holder has a surface to release. */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private Surface surface;

            @Override
            public Surface getSurface() {
                if (surface == null) {
                    surface = new Surface(new SurfaceTexture(0));
                }
                return surface;
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }
}
