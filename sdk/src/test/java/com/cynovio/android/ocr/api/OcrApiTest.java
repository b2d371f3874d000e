package com.cynovio.android.ocr.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.cynovio.android.ocr.crypto.AESKey;
import com.cynovio.android.ocr.crypto.Ciphers;
import com.cynovio.android.ocr.utils.AESKeyGenerator;
import com.cynovio.stubs.OcrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** OcrApi against the OCR stand-in: the base URL comes from the manifest's service zone (real). */
@RunWith(RobolectricTestRunner.class)
public class OcrApiTest {

    private OcrServer server;

    // Started in each test, once Robolectric has set up its TLS provider.
    @Before
    public void startServer() throws Exception {
        server = new OcrServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** A white card image with the given lines of text, as JPEG. */
    static byte[] cardImage(String... lines) throws Exception {
        BufferedImage image = new BufferedImage(856, 540, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 44));
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 50, 80 + i * 80);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String decrypt(String value, AESKey key) throws Exception {
        byte[] plain = Ciphers.aes().decrypt(Base64.decode(value, Base64.NO_WRAP), key.getKey(), key.getIv());
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** The request parts made as the recognizers make them: the AES key RSA-wrapped with the server's key. */
    private static final class Request {
        final AESKey key = AESKeyGenerator.generate();
        final byte[] symmetricKey;
        final byte[] sdkCheckKey;

        Request(PublicKeyData publicKey, String appKey, String secretKey) throws Exception {
            symmetricKey = Ciphers.rsa().encrypt(key.getKey(), Base64.decode(publicKey.getKey(), Base64.NO_WRAP));
            String checkKey = new SdkCheckKeyGenerator(appKey, secretKey).generate();
            sdkCheckKey = Ciphers.aes().encrypt(checkKey.getBytes(StandardCharsets.UTF_8), key.getKey(), key.getIv());
        }

        byte[] encrypt(byte[] image) throws Exception {
            return Ciphers.aes().encrypt(image, key.getKey(), key.getIv());
        }
    }

    @Test
    public void recognizesCardsAndReportsMissingInformation() throws Exception {
        OcrApi api = OcrApiFactory.create(RuntimeEnvironment.getApplication(), "app-key", "secret-key");
        PublicKeyData publicKey = api.getPublicKey(PublicKeyType.CREDIT_CARD);
        assertEquals("1", publicKey.getVersion());

        Request request = new Request(publicKey, "app-key", "secret-key");
        CreditCardDocumentRecognitionData card = api.recognizeCreditCard(
                request.encrypt(cardImage("4518 4412 3456 7890", "VALID THRU 09/27")),
                request.symmetricKey, request.sdkCheckKey, publicKey.getVersion(), "1.13.0");
        assertEquals(4, card.getCardNumbers().length);
        assertEquals("4412", decrypt(card.getCardNumber(1).getValue(), request.key));
        assertEquals("4518441234567890", decrypt(card.getFullCardNumber(), request.key));
        assertEquals("09/27", decrypt(card.getExpirationDate().getValue(), request.key));
        assertEquals("856x540", card.getResolution());

        IdCardDocumentRecognitionData idCard = api.recognizeIdCard(
                request.encrypt(cardImage("RESIDENT REGISTRATION CARD", "HONG GILDONG", "900101-1234567", "2019.3.15", "SEOUL MAYOR")),
                request.symmetricKey, request.sdkCheckKey, publicKey.getVersion(), "1.13.0");
        assertNotNull(idCard.getRequestKey());
        assertEquals("resident", idCard.getIdType());
        assertEquals("HONG GILDONG", decrypt(idCard.getIdCardValue("name").getValue(), request.key));
        assertEquals("900101-1234567", decrypt(idCard.getIdCardValue("residentNumber").getValue(), request.key));
        assertEquals("2019.3.15", decrypt(idCard.getIdCardValue("issueDate").getValue(), request.key));

        byte[] blank = request.encrypt(cardImage("HELLO"));
        try {
            api.recognizeCreditCard(blank, request.symmetricKey, request.sdkCheckKey, "1", "1.13.0");
            fail();
        } catch (OcrApiException e) {
            assertEquals(OcrApiResultCodes.CREDIT_CARD_INFO_NOT_FOUND, e.getCode());
        }
        try {
            api.recognizeIdCard(blank, request.symmetricKey, request.sdkCheckKey, "1", "1.13.0");
            fail();
        } catch (OcrApiException e) {
            assertEquals(OcrApiResultCodes.ID_CARD_INFO_NOT_FOUND, e.getCode());
        }
    }
}
