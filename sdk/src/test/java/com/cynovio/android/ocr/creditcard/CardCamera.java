package com.cynovio.android.ocr.creditcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;

import com.cynovio.android.ocr.OcrCamera;

import java.awt.Font;
import java.util.function.BooleanSupplier;

/** Camera frames that show a credit card in the scan guide. */
final class CardCamera {

    static final String NUMBER = "4512 3489 6701 2385";
    static final String EXPIRY = "09/28";

    private CardCamera() {
    }

    /**
     * Shows the camera a card that fills scanRect, as a camera does, a frame every half second
     * (the recognition drops frames while it is busy), running the main looper until done holds,
     * for at most a minute. The card is printed with the number and, if asked, the expiry.
     */
    static void showCardUntil(Camera camera, Rect scanRect, boolean withExpiry, BooleanSupplier done)
            throws InterruptedException {
        byte[] frame = OcrCamera.cardFrame(camera, scanRect, (graphics, card) -> {
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, 40);
            float fontSize = 40f * card.width() * 0.85f / graphics.getFontMetrics(font).stringWidth(NUMBER);
            graphics.setFont(font.deriveFont(fontSize));
            graphics.drawString(NUMBER, card.left + card.width() * 0.07f, card.top + card.height() * 0.55f);
            if (withExpiry) {
                graphics.drawString(EXPIRY, card.left + card.width() * 0.4f, card.top + card.height() * 0.8f);
            }
        });
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            if (i % 5 == 0) {
                OcrCamera.sendFrame(camera, frame);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
