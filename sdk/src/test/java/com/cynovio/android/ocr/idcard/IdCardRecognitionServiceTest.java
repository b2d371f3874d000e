package com.cynovio.android.ocr.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;

import com.cynovio.android.ocr.CynoVioOcrServices;
import com.cynovio.android.ocr.OcrCamera;
import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.idcard.recognizer.R;
import com.cynovio.android.ocr.idcard.view.IdCardRecognitionCameraPreview;
import com.cynovio.stubs.OcrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom-UI ID-card service (029): the SDK's preview in an app's screen, the camera, the detector and the OCR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IdCardRecognitionServiceTest {

    private OcrServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new OcrServer();
        app = RuntimeEnvironment.getApplication();
        OcrCamera.install(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void recognizesTheResidentCardInACameraFrame() throws Exception {
        assertTrue(IdCardRecognitionService.isAvailable(app));
        IdCardRecognitionService service = CynoVioOcrServices.newBuilder(app).appKey("app-key")
                .secretKey("secret-key").createIdCardRecognitionService();
        Object[] heard = new Object[2];
        service.setIdCardRecognitionListener((result, data) -> {
            heard[0] = result;
            heard[1] = data;
        });
        service.setTorchModeEnabled(true);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = LayoutInflater.from(activity).inflate(R.layout.com_cynovio_idcard_scan_fragment, null);
        activity.setContentView(screen);
        IdCardRecognitionCameraPreview preview = screen.findViewById(R.id.com_cynovio_idcard_camera_preview);
        service.start(preview);
        IdCardCamera.showSurface(screen);
        assertTrue(service.isTorchModeEnabled());

        Camera camera = OcrCamera.cameraOf(service);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // A card with no ID-card fields: the server finds nothing, and the listener hears its code.
        IdCardCamera.sendCardFrame(camera, preview.requireImageScanRect(), "HELLO");
        IdCardCamera.await(() -> heard[0] != null);
        assertEquals(OcrServer.ID_CARD_INFO_NOT_FOUND, ((OcrResult) heard[0]).getCode());
        assertNull(heard[1]);

        heard[0] = null;
        IdCardCamera.sendCardFrame(camera, preview.requireImageScanRect(), IdCardCamera.RESIDENT_CARD);
        IdCardCamera.await(() -> heard[0] != null);
        OcrResult result = (OcrResult) heard[0];
        assertTrue(result.getCode() + " " + result.getMessage() + " " + result.getCause(), result.isSuccess());
        IdCardResidentRecognitionData data = (IdCardResidentRecognitionData) heard[1];
        assertEquals("HONG GILDONG", IdCardCamera.text(data.getName().getValue()));
        assertEquals("900101-1234567", IdCardCamera.text(data.getResidentNumber().getValue()));
        assertEquals("2019.3.15", IdCardCamera.text(data.getIssueDate().getValue()));
        assertFalse(data.getRequestKey().isEmpty());

        service.stop();
        assertFalse(service.isTorchModeEnabled());
        service.release();
        assertTrue(shadowOf(camera).isReleased());
    }
}
