package com.cynovio.android.ocr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.ocr.idcard.IdCardAuthenticator;
import com.cynovio.android.ocr.idcard.IdCardAuthenticityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The OCR facade: services come from the factories the store starts with, and their use is reported. */
@RunWith(RobolectricTestRunner.class)
public class CynoVioOcrTest {

    /** A service no factory is registered for. */
    interface UnregisteredService extends OcrService {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Boolean> reportedFunctions() throws Exception {
        Field field = SdkUsageAudit.class.getDeclaredField("sentFunctions");
        field.setAccessible(true);
        return (Map<String, Boolean>) field.get(null);
    }

    @Test
    public void createsRegisteredServicesAndReportsTheirUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        reportedFunctions().remove(SdkUsageAudit.ModuleName.OCR_ID_CARD);

        IdCardAuthenticator authenticator = CynoVioOcr.newBuilder(app).appKey("app-key").secretKey("secret-key")
                .build().createIdCardAuthenticator();
        assertNotNull(authenticator);
        assertTrue(reportedFunctions().containsKey(SdkUsageAudit.ModuleName.OCR_ID_CARD));

        IdCardAuthenticityService service = CynoVioOcrServices.newBuilder(app).appKey("app-key")
                .secretKey("secret-key").createIdCardAuthenticityService();
        assertNotNull(service);

        try {
            CynoVioOcrServices.newBuilder(app).appKey("app-key").secretKey("secret-key").create(UnregisteredService.class);
            fail();
        } catch (IllegalStateException expected) {
            // No factory for it.
        }
    }

    @Test
    public void refusesEmptyKeysAndCallsOffTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            CynoVioOcr.newBuilder(app).appKey("app-key").secretKey("").build();
            fail();
        } catch (IllegalArgumentException expected) {
            // "Secret key cannot be null or empty."
        }

        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                CynoVioOcrServices.newBuilder(app).appKey("app-key").secretKey("secret-key").createIdCardAuthenticityService();
            } catch (Throwable e) {
                error.set(e);
            }
        });
        worker.start();
        worker.join();
        assertTrue(error.get() instanceof IllegalStateException);
        assertFalse(error.get().getMessage().isEmpty());
    }
}
