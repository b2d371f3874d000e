package com.cynovio.android.ocr.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.cynovio.android.ocr.CynoVioOcr;
import com.cynovio.android.ocr.OcrCamera;
import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.OcrResultCodes;
import com.cynovio.android.ocr.idcard.recognizer.R;
import com.cynovio.android.ocr.idcard.ui.IdCardRecognizerActivity;
import com.cynovio.android.ocr.idcard.ui.info.InfoFragment;
import com.cynovio.android.ocr.idcard.ui.scan.ScanFragment;
import com.cynovio.stubs.OcrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The default ID-card screen (029): launched by IdCardRecognizer, it scans, shows the card and hands it back. */
@RunWith(RobolectricTestRunner.class)
public class IdCardRecognizerTest {

    private OcrServer server;
    private Application app;
    private CynoVioOcr ocr;
    private final Object[] heard = new Object[2];
    private ActivityController<IdCardRecognizerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new OcrServer();
        app = RuntimeEnvironment.getApplication();
        OcrCamera.install(app);
        ocr = CynoVioOcr.newBuilder(app).appKey("app-key").secretKey("secret-key").build();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Launches the recognizer from an app screen and opens the screen it started. */
    private IdCardRecognizerActivity launch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ocr.createIdCardRecognizer().launch(host, (result, data) -> {
            heard[0] = result;
            heard[1] = data;
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(IdCardRecognizerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(IdCardRecognizerActivity.class, intent).setup();
        return controller.get();
    }

    /** Shows the card to the camera of the scan screen and waits for the info screen. */
    private void scan(IdCardRecognizerActivity activity, String... card) throws Exception {
        View root = activity.getWindow().getDecorView();
        IdCardCamera.showSurface(root);
        ScanFragment scan = (ScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.com_cynovio_idcard_container);
        Camera camera = OcrCamera.cameraOf(OcrCamera.field(scan.getScanViewModel(), "recognitionService"));
        IdCardCamera.sendCardFrame(camera, scan.getCameraPreview().requireImageScanRect(), card);
        IdCardCamera.await(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.com_cynovio_idcard_container) instanceof InfoFragment);
    }

    @Test
    public void scanThenConfirmGivesTheResidentCardAndCloseCancels() throws Exception {
        IdCardRecognizerActivity activity = launch();
        scan(activity, IdCardCamera.DRIVER_LICENCE);
        // Scan again returns to a new scan screen.
        activity.findViewById(R.id.com_cynovio_idcard_scan_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scan(activity, IdCardCamera.RESIDENT_CARD);
        View info = activity.findViewById(R.id.com_cynovio_idcard_resident_type_info);
        assertEquals(View.VISIBLE, info.getVisibility());

        activity.findViewById(R.id.com_cynovio_idcard_confirm).performClick();
        assertTrue(((OcrResult) heard[0]).isSuccess());
        IdCardResidentData data = (IdCardResidentData) heard[1];
        assertEquals("HONG GILDONG", IdCardCamera.text(data.getName()));
        assertEquals("900101-1234567", IdCardCamera.text(data.getResidentNumber()));
        assertEquals("SEOUL MAYOR", IdCardCamera.text(data.getIssuer()));
        assertTrue(activity.isFinishing());

        IdCardRecognizerActivity second = launch();
        second.findViewById(R.id.com_cynovio_idcard_close).performClick();
        assertEquals(OcrResultCodes.USER_CANCELED, ((OcrResult) heard[0]).getCode());
        assertNull(heard[1]);
        assertTrue(second.isFinishing());
    }

    @Test
    public void withoutCameraTheCallbackGetsCode2() {
        // The camera is refused once the screen is open: the scan cannot start and the screen closes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ocr.createIdCardRecognizer().launch(host, (result, data) -> heard[0] = result);
        Intent intent = shadowOf(host).getNextStartedActivity();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        IdCardRecognizerActivity activity = Robolectric.buildActivity(IdCardRecognizerActivity.class, intent).setup().get();
        assertEquals(2, ((OcrResult) heard[0]).getCode());
        assertTrue(activity.isFinishing());

        // No camera at all: the screen does not open.
        heard[0] = null;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        ocr.createIdCardRecognizer().launch(host, (result, data) -> heard[0] = result);
        assertEquals(2, ((OcrResult) heard[0]).getCode());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theConfirmedDriverLicenceIsAuthentic() throws Exception {
        IdCardRecognizerActivity activity = launch();
        scan(activity, IdCardCamera.DRIVER_LICENCE);
        // Turning the phone keeps the info screen and its result, and nothing is reported.
        activity = controller.recreate().get();
        assertNull(heard[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.com_cynovio_idcard_driver_type_info).getVisibility());
        activity.findViewById(R.id.com_cynovio_idcard_confirm).performClick();
        IdCardDriverData data = (IdCardDriverData) heard[1];
        assertEquals("11-19-123456-01", IdCardCamera.text(data.getDriverLicenseNumber()));
        assertEquals("A1B2C3", IdCardCamera.text(data.getSerialNumber()));

        // The request key of the recognition goes with the fields to the authenticity check.
        assertTrue(ocr.createIdCardAuthenticator().authenticate(data));
        assertTrue(server.requests().contains("POST /v2.0/appkeys/app-key/id-card/authenticity"));
    }
}
