package com.cynovio.android.ocr.idcard;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.cynovio.android.ocr.OcrCamera;
import com.cynovio.android.ocr.idcard.recognizer.R;

import java.awt.Font;

/** Camera frames that show an ID card in the scan guide. */
final class IdCardCamera {

    static final String[] RESIDENT_CARD = {"RESIDENT REGISTRATION", "HONG GILDONG", "900101-1234567", "2019.3.15", "SEOUL MAYOR"};
    static final String[] DRIVER_LICENCE = {"DRIVER LICENSE", "11-19-123456-01", "HONG GILDONG", "900101-1234567",
            "CLASS ORDINARY", "2020.1.9", "A1B2C3", "SEOUL POLICE"};

    private IdCardCamera() {
    }

    /** Lets the surface of the preview's camera view appear, which opens the camera. */
    static void showSurface(View root) {
        OcrCamera.showSurface(root.findViewById(R.id.com_cynovio_idcard_camera_source_preview));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the camera one frame with a card that fills scanRect, printed with the lines. */
    static void sendCardFrame(Camera camera, Rect scanRect, String... lines) {
        OcrCamera.sendFrame(camera, OcrCamera.cardFrame(camera, scanRect, (graphics, card) -> {
            float lineHeight = card.height() * 0.9f / lines.length;
            graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.round(lineHeight * 0.7f)));
            for (int i = 0; i < lines.length; i++) {
                graphics.drawString(lines[i], card.left + card.width() * 0.06f, card.top + card.height() * 0.05f + lineHeight * (i + 0.8f));
            }
        }));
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
