package com.cynovio.android.ocr.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.os.Looper;

import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.security.SecureByteArray;
import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.security.Secures;
import com.cynovio.stubs.OcrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** ID-card authenticity (030) against the OCR stand-in, which judges the fields it decrypts. */
@RunWith(RobolectricTestRunner.class)
public class IdCardAuthenticatorTest {

    private OcrServer server;

    @Before
    public void startServer() throws Exception {
        server = new OcrServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static SecureString secure(String value) {
        return Secures.asSecureString(SecureByteArray.wrap(value.getBytes(StandardCharsets.UTF_8)));
    }

    private static IdCardResidentData resident(String residentNumber, String issueDate) {
        return new IdCardResidentData("request-1", IdCardType.RESIDENT, secure("HONG GILDONG"),
                secure(residentNumber), secure(issueDate), secure("SEOUL MAYOR"));
    }

    private static IdCardDriverData driver(String residentNumber) {
        return new IdCardDriverData("request-2", IdCardType.DRIVER, secure("HONG GILDONG"), secure(residentNumber),
                secure("2020.1.9"), secure("SEOUL POLICE"), secure("11-19-123456-01"), secure("CLASS 1"),
                secure(""), secure("A1B2C3"));
    }

    private long publicKeyRequests() {
        return server.requests().stream().filter(request -> request.contains("/public-keys/id-card")).count();
    }

    /** Waits for one async answer: its result, whether authentic, and whether it came off the main thread. */
    private static final class Answer implements IdCardAuthenticityCallback {
        final CountDownLatch done = new CountDownLatch(1);
        OcrResult result;
        boolean authentic;
        boolean offMainThread;

        @Override
        public void onIdCardAuthenticated(OcrResult result, boolean authentic) {
            this.result = result;
            this.authentic = authentic;
            this.offMainThread = Looper.myLooper() != Looper.getMainLooper();
            done.countDown();
        }

        Answer await() throws InterruptedException {
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void authenticatesResidentAndDriverCardsWithOnePublicKey() throws Exception {
        IdCardAuthenticator authenticator = IdCardAuthenticators.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey("app-key").setSecretKey("secret-key").buildAuthenticator();

        assertTrue(authenticator.authenticate(resident("900101-1234567", "2019.3.15")));
        assertTrue(authenticator.authenticate(driver("900101-1234567")));
        // Issued before the holder was born: the server finds it false.
        assertFalse(authenticator.authenticate(resident("900101-1234567", "1989.12.31")));
        assertEquals(1, publicKeyRequests());

        Answer answer = new Answer();
        authenticator.authenticateAsync(resident("050301-3234567", "2024.10.2"), answer);
        assertTrue(answer.await().result.isSuccess());
        assertTrue(answer.authentic);
        assertTrue(answer.offMainThread);
    }

    @Test
    public void refusesAMalformedIssueDateOrNumberBeforeAnyRequest() throws Exception {
        IdCardAuthenticator authenticator = IdCardAuthenticators.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey("app-key").setSecretKey("secret-key").buildAuthenticator();
        try {
            authenticator.authenticate(resident("900101-1234567", "2019-03-15"));
            fail();
        } catch (IllegalArgumentException expected) {
            // "Invalid issued date."
        }
        try {
            authenticator.authenticate(driver("9001-01"));
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
            // The licence check sends the first 7 digits of the resident number.
        }
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void authenticityServiceTakesRecognitionDataAndApiKeys() throws Exception {
        IdCardAuthenticityService service = IdCardAuthenticators.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey("app-key").setSecretKey("secret-key").buildAuthenticityService();

        Map<String, IdCardRecognitionData.IdCardValue> values = new HashMap<>();
        values.put(IdCardValueKeys.KEY_NAME, new IdCardRecognitionData.IdCardValue(secure("HONG GILDONG"), 0.9));
        values.put(IdCardValueKeys.KEY_RESIDENT_NUMBER, new IdCardRecognitionData.IdCardValue(secure("900101-1234567"), 0.9));
        values.put(IdCardValueKeys.KEY_ISSUE_DATE, new IdCardRecognitionData.IdCardValue(secure("2019.3.15"), 0.9));
        values.put(IdCardValueKeys.KEY_ISSUER, new IdCardRecognitionData.IdCardValue(secure("SEOUL MAYOR"), 0.9));
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565);
        Answer answer = new Answer();
        service.authenticateAsync(new IdCardResidentRecognitionData(bitmap, bitmap, "request-3", "8x8",
                IdCardType.RESIDENT, values, "{}"), answer);
        assertTrue(answer.await().authentic);

        // The API-key forms send the fields as given, to the private path.
        assertTrue(service.authenticateDriverTypeWithApiKey(secure("HONG GILDONG"), secure("9001011"),
                secure("111912345601"), secure("A1B2C3"), "api-key"));
        Answer apiKeyAnswer = new Answer();
        service.authenticateResidentTypeWithApiKeyAsync(secure("HONG GILDONG"), secure("9001011234567"),
                secure("2019.3.15"), "api-key", apiKeyAnswer);
        assertTrue(apiKeyAnswer.await().result.isSuccess());
        assertFalse(apiKeyAnswer.authentic);

        List<String> requests = server.requests();
        assertTrue(requests.contains("POST /private/v2.0/appkeys/app-key/id-card/authenticity"));
        assertTrue(requests.contains("POST /v2.0/appkeys/app-key/id-card/authenticity"));
    }
}
