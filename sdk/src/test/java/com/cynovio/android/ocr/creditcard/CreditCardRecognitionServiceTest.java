package com.cynovio.android.ocr.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.ocr.CameraSourcePreview;
import com.cynovio.android.ocr.CameraUnavailableException;
import com.cynovio.android.ocr.CynoVioOcrServices;
import com.cynovio.android.ocr.OcrCamera;
import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.creditcard.recognizer.R;
import com.cynovio.android.ocr.creditcard.view.CreditCardRecognitionCameraPreview;
import com.cynovio.stubs.OcrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** The custom-UI credit-card service (014): the app's own preview, the camera, the detector and the OCR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardRecognitionServiceTest {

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

    @SuppressWarnings("unchecked")
    private static Map<String, Boolean> reportedFunctions() throws Exception {
        Field field = SdkUsageAudit.class.getDeclaredField("sentFunctions");
        field.setAccessible(true);
        return (Map<String, Boolean>) field.get(null);
    }

    /** An app's scan screen: the SDK's preview with a guide view of the app's own in its middle. */
    private static CreditCardRecognitionCameraPreview customPreview(Activity activity) {
        CreditCardRecognitionCameraPreview preview = new CreditCardRecognitionCameraPreview(activity, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(300, 190);
        params.topToTop = params.bottomToBottom = params.startToStart = params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        View guide = new View(activity);
        guide.setId(R.id.com_cynovio_creditcard_guide_view);
        preview.addView(guide, params);
        activity.setContentView(preview);
        return preview;
    }

    @Test
    public void recognizesTheCardInACameraFrame() throws Exception {
        reportedFunctions().remove(SdkUsageAudit.ModuleName.OCR_CREDIT_CARD);
        assertTrue(CreditCardRecognitionService.isAvailable(app));
        CreditCardRecognitionService service = CynoVioOcrServices.newBuilder(app).appKey("app-key")
                .secretKey("secret-key").createCreditCardRecognitionService();
        assertTrue(reportedFunctions().containsKey(SdkUsageAudit.ModuleName.OCR_CREDIT_CARD));

        Object[] heard = new Object[2];
        service.setCreditCardRecognitionListener((result, data) -> {
            heard[0] = result;
            heard[1] = data;
        });
        service.setScanOrientation(CreditCardScanOrientation.VERTICAL);
        service.setTorchModeEnabled(true);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CreditCardRecognitionCameraPreview preview = customPreview(activity);
        service.start(preview);
        OcrCamera.showSurface((CameraSourcePreview) preview.findViewById(R.id.com_cynovio_creditcard_camera_source_preview));
        assertEquals(CreditCardScanOrientation.VERTICAL, preview.getScanOrientation());
        service.setScanOrientation(CreditCardScanOrientation.HORIZONTAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CreditCardScanOrientation.HORIZONTAL, preview.getScanOrientation());
        assertTrue(service.isTorchModeEnabled());

        Camera camera = OcrCamera.cameraOf(service);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        CardCamera.showCardUntil(camera, preview.requireImageScanRect(), true, () -> heard[0] != null);

        assertTrue(((OcrResult) heard[0]).getCode() + " " + ((OcrResult) heard[0]).getMessage(), ((OcrResult) heard[0]).isSuccess());
        CreditCardRecognitionData data = (CreditCardRecognitionData) heard[1];
        assertNotNull(data);
        StringBuilder groups = new StringBuilder();
        for (CreditCardRecognitionData.CardNumber group : data.getCardNumbers()) {
            groups.append(groups.length() > 0 ? " " : "").append(group.getValue());
        }
        assertEquals(CardCamera.NUMBER, groups.toString());
        assertEquals(CardCamera.EXPIRY, new StringBuilder(data.getExpirationDate().getValue()).toString());
        assertEquals(CardCamera.NUMBER.replace(" ", ""), new StringBuilder(data.getFullCardNumber()).toString());

        service.stop();
        assertFalse(service.isTorchModeEnabled());
        service.release();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void theGuideFitsTheHeightOfALandscapePhonesPreview() throws Exception {
        CreditCardRecognitionCameraPreview preview = customPreview(Robolectric.buildActivity(Activity.class).setup().get());
        CynoVioOcrServices.newBuilder(app).appKey("app-key").secretKey("secret-key")
                .createCreditCardRecognitionService().start(preview);
        OcrCamera.showSurface((CameraSourcePreview) preview.findViewById(R.id.com_cynovio_creditcard_camera_source_preview));
        shadowOf(Looper.getMainLooper()).idle();
        int guideHeight = preview.findViewById(R.id.com_cynovio_creditcard_guide_view).getHeight();
        assertTrue(guideHeight + " > " + preview.getHeight(), guideHeight <= preview.getHeight());
    }

    @Test
    public void startFailsWithoutCameraPermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertFalse(CreditCardRecognitionService.isAvailable(app));
        CreditCardRecognitionService service = CynoVioOcrServices.newBuilder(app).appKey("app-key")
                .secretKey("secret-key").createCreditCardRecognitionService();
        try {
            service.start(customPreview(Robolectric.buildActivity(Activity.class).setup().get()));
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getCause() instanceof CameraUnavailableException);
        }
    }
}
