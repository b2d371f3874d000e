package com.cynovio.android.ocr.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.cynovio.android.ocr.CameraSourcePreview;
import com.cynovio.android.ocr.CynoVioOcr;
import com.cynovio.android.ocr.OcrCamera;
import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.OcrResults;
import com.cynovio.android.ocr.creditcard.recognizer.R;
import com.cynovio.android.ocr.creditcard.ui.CreditCardRecognizerActivity;
import com.cynovio.android.ocr.creditcard.ui.info.CreditCardInfoFragment;
import com.cynovio.android.ocr.creditcard.ui.scan.CreditCardScanFragment;
import com.cynovio.android.ocr.creditcard.view.CreditCardRecognitionCameraPreview;
import com.cynovio.stubs.OcrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The default credit-card scanner (014): launched by the recognizer, its scan and info screens answer the callback. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardRecognizerTest {

    private OcrServer server;
    private Application app;
    private Activity host;
    private CreditCardRecognizer recognizer;
    private final Object[] heard = new Object[2];
    private ActivityController<CreditCardRecognizerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new OcrServer();
        app = RuntimeEnvironment.getApplication();
        OcrCamera.install(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        recognizer = CynoVioOcr.newBuilder(app).appKey("app-key").secretKey("secret-key").build()
                .createCreditCardRecognizer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Launches the scanner and builds the activity it asked for. */
    private CreditCardRecognizerActivity launch() {
        recognizer.launch(host, (result, data) -> {
            heard[0] = result;
            heard[1] = data;
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CreditCardRecognizerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CreditCardRecognizerActivity.class, intent).setup();
        return controller.get();
    }

    private long recognitions() {
        return server.requests().stream().filter(request -> request.startsWith("POST ") && request.endsWith("/credit-card")).count();
    }

    private static Fragment screen(CreditCardRecognizerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.com_cynovio_creditcard_container);
    }

    @Test
    public void scansTheCardAndConfirmsItOnTheInfoScreen() throws Exception {
        CreditCardRecognizerActivity activity = launch();
        CreditCardScanFragment scan = (CreditCardScanFragment) screen(activity);
        CreditCardRecognitionCameraPreview preview = activity.findViewById(R.id.com_cynovio_creditcard_camera_preview);
        OcrCamera.showSurface((CameraSourcePreview) preview.findViewById(R.id.com_cynovio_creditcard_camera_source_preview));
        shadowOf(Looper.getMainLooper()).idle();

        Camera camera = OcrCamera.cameraOf(OcrCamera.field(scan.getRecognizerViewModel(), "recognitionService"));
        // A card read without its expiry is not taken: the scan goes on.
        CardCamera.showCardUntil(camera, preview.requireImageScanRect(), false, () -> recognitions() >= 2);
        assertTrue(screen(activity) instanceof CreditCardScanFragment);

        CardCamera.showCardUntil(camera, preview.requireImageScanRect(), true,
                () -> screen(activity) instanceof CreditCardInfoFragment);
        assertNull(heard[0]);

        // Turning the phone keeps the info screen and its result, and nothing is reported.
        CreditCardRecognizerActivity turned = controller.recreate().get();
        assertTrue(screen(turned) instanceof CreditCardInfoFragment);
        assertNull(heard[0]);

        turned.findViewById(R.id.com_cynovio_creditcard_confirm).performClick();
        assertEquals(OcrResults.SUCCESS, heard[0]);
        CreditCardData data = (CreditCardData) heard[1];
        assertEquals(CardCamera.NUMBER.replace(" ", ""), new StringBuilder(data.getFullNumber()).toString());
        assertEquals(4, data.getCardNumbers().length);
        assertEquals(CardCamera.EXPIRY, new StringBuilder(data.getExpirationDate()).toString());
        assertTrue(turned.isFinishing());
    }

    @Test
    public void closeOrBackCancelsAndNoCameraFailsAtOnce() {
        CreditCardRecognizerActivity closed = launch();
        closed.findViewById(R.id.com_cynovio_creditcard_close).performClick();
        assertEquals(OcrResults.CANCELED, heard[0]);
        assertTrue(closed.isFinishing());

        heard[0] = null;
        CreditCardRecognizerActivity backed = launch();
        backed.onBackPressed();
        assertEquals(OcrResults.CANCELED, heard[0]);
        assertTrue(backed.isFinishing());

        heard[0] = null;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        recognizer.launch(host, (result, data) -> heard[0] = result);
        assertEquals(2, ((OcrResult) heard[0]).getCode());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
