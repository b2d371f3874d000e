package com.cynovio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.logger.CynoVioLoggerConfiguration;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.iap.CynoVioIapConfiguration;
import com.cynovio.stubs.LaunchingServer;
import com.cynovio.stubs.MobillStandIn;
import com.cynovio.stubs.PlayStoreStandIn;
import com.cynovio.stubs.LogCollectorServer;
import com.cynovio.stubs.LoggerSettingsServer;

import org.json.JSONObject;
import com.cynovio.android.ocr.CynoVioOcr;
import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.detector.OcrDetectorFactory;
import com.cynovio.android.ocr.idcard.IdCardAuthenticator;
import com.cynovio.android.ocr.idcard.IdCardResidentData;
import com.cynovio.android.ocr.security.SecureByteArray;
import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.security.Secures;
import com.cynovio.stubs.OcrServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the example app under Robolectric and prints what each SDK call gives back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void print(String call, Object value) {
        System.out.println(call + " -> " + value);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LaunchingServer launching = new LaunchingServer();
        LogCollectorServer collector = new LogCollectorServer();
        LoggerSettingsServer loggerSettings = new LoggerSettingsServer();
        launching.put("example-project", new JSONObject(
                "{\"settings\":{\"ToastCore\":{\"feature\":{\"enable\":true}}}}"));
        loggerSettings.put("example-logger", new JSONObject("{'log':{'enable':true},'session':{'enable':true},"
                + "'crash':{'enable':true},'networkinsights':{'enable':false,'urls':[]},"
                + "'filter':{'logLevelFilter':{'enable':false,'logLevel':'DEBUG'},"
                + "'logTypeFilter':{'enable':false,'logType':[]},'logDuplicateFilter':{'enable':false,'expiredTime':2}}}"));

        print("CynoVioSdk.isInitialized()", CynoVioSdk.isInitialized());
        print("CynoVioSdk.getSdkVersion()", CynoVioSdk.getSdkVersion());
        CynoVioSdk.setDebugMode(true);
        print("CynoVioSdk.isDebugMode()", CynoVioSdk.isDebugMode());
        CynoVioSdk.setUserId("example-user");
        print("CynoVioSdk.getUserId()", CynoVioSdk.getUserId());
        print("CynoVioSdk.getDeviceId(context)", CynoVioSdk.getDeviceId(context));
        CynoVioSdk.setOptionalPolicies(Arrays.asList("androidID", "ip"));

        // The first Activity starts launching and the daily indicator.
        Robolectric.buildActivity(Activity.class).create();
        print("indicator sent", collector.awaitLog(log -> "FEATURE".equals(log.optString("logType")), 10000));

        // Log & Crash: a log through the facade reaches the collector.
        CynoVioLogger.initialize(CynoVioLoggerConfiguration.newBuilder().setProjectKey("example-logger").build());
        CynoVioLogger.log(LogEntry.newBuilder().setLogType("NORMAL").setLogLevel(LogLevel.INFO)
                .setLogMessage("hello from the example").build());
        print("CynoVioLogger.log sent", collector.awaitLog(log -> "hello from the example".equals(log.optString("body")), 10000));
        launching.close();
        collector.close();
        loggerSettings.close();
        iap(context);
        ocr(context);
    }

    /** IAP: the GG store's products, from the billing server and Play Store stand-ins. */
    private static void iap(Context context) throws Exception {
        try (MobillStandIn mobill = new MobillStandIn()) {
            mobill.putApp("example-iap", context.getPackageName(), true);
            mobill.putProduct("example-iap", "gold_100", "CONSUMABLE", "Gold 100", true);
            PlayStoreStandIn.putProduct("gold_100", "inapp", "Gold 100", 1_500_000, "USD");
            CynoVioIap.initialize(CynoVioIapConfiguration.newBuilder(context)
                    .setAppKey("example-iap").setStoreCode("GG").build());
            List<String> answer = new ArrayList<>();
            CynoVioIap.queryProductDetails(Robolectric.buildActivity(Activity.class).create().get(),
                    (result, details, invalid) -> answer.add(result.getMessage() + " " + details));
            for (int i = 0; i < 2000 && answer.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(2);
            }
            print("CynoVioIap.queryProductDetails", answer);
        }
    }

    private static SecureString secure(String value) {
        return Secures.asSecureString(SecureByteArray.wrap(value.getBytes(StandardCharsets.UTF_8)));
    }

    /** OCR: the card detector on a frame, and an ID card's authenticity on the OCR stand-in server. */
    private static void ocr(Context context) {
        int[] pixels = new int[320 * 240];
        Arrays.fill(pixels, 0xff1e2328);
        for (int y = 50; y < 190; y++) {
            Arrays.fill(pixels, y * 320 + 60, y * 320 + 260, 0xffd2d7dc);
        }
        Bitmap frame = Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888);
        print("OcrDetector.detect(card frame).isSuccess()",
                new OcrDetectorFactory().create().detect(frame, 0, new Rect(48, 38, 272, 202), false).isSuccess());

        try (OcrServer server = new OcrServer()) {
            IdCardAuthenticator authenticator = CynoVioOcr.newBuilder(context).appKey("example-app-key")
                    .secretKey("example-secret-key").build().createIdCardAuthenticator();
            print("IdCardAuthenticator.authenticate(resident card)", authenticator.authenticate(new IdCardResidentData(
                    "example-request", "resident", secure("HONG GILDONG"), secure("900101-1234567"),
                    secure("2019.3.15"), secure("SEOUL MAYOR"))));
        } catch (IOException | OcrException e) {
            print("OCR", e);
        }
    }
}
