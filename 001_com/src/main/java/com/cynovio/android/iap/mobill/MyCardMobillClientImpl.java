/*
 * Adapts a general MobillClient to the MyCard store. Accessors and the product and purchase
 * queries pass straight to the wrapped client. Reserving and verifying each build their own POST
 * request from the client's base URL and app key, send it through the client's request method, and
 * turn the typed response into a result or a MobillException. The billing API version is built
 * locally from a reflected SDK value and an APK file in app storage.
 */
package com.cynovio.android.iap.mobill;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;

import java.io.File;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

import tw.com.beltetia.sdk.libs.PSDKApplication;

/**
 * Implements of {@link MyCardMobillClient}.
 */
public final class MyCardMobillClientImpl implements MyCardMobillClient {
    private static final String TAG = "MyCardMobillClientImpl";

    @NonNull
    private final MobillClient mobillClient;

    MyCardMobillClientImpl(@NonNull MobillClient mobillClient) {
        this.mobillClient = mobillClient;
    }

    /**
     * Returns the versionName of PaymentApp.apk, looked up in the external files directory when
     * available and otherwise in the internal one. Returns null when neither directory exists, the
     * file cannot be read, or the package manager cannot parse it.
     */
    @Nullable
    private String getPaymentAppVersion(@NonNull Context context) {
        final File apkFile;
        if (context.getExternalFilesDir(null) != null) {
            apkFile = new File(context.getExternalFilesDir(null), "PaymentApp.apk");
        } else if (context.getFilesDir() != null) {
            apkFile = new File(context.getFilesDir(), "PaymentApp.apk");
        } else {
            apkFile = null;
        }

        if (apkFile != null && apkFile.canRead()) {
            final PackageInfo info = context.getPackageManager()
                    .getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return info.versionName;
            }
        }

        return null;
    }

    /**
     * Reads the private int field sdkVersion from a new PSDKApplication by reflection and returns
     * it as decimal text, so 5 becomes "5".
     */
    @NonNull
    private String getSdkVersion() {
        try {
            final Class<PSDKApplication> clazz = PSDKApplication.class;
            final Field field = clazz.getDeclaredField("sdkVersion");
            field.setAccessible(true);

            final PSDKApplication instance = clazz.newInstance();
            return Integer.toString(field.getInt(instance));
        } catch (Exception e) {
            // Any reflection or instantiation failure falls back to this fixed label, so the
            // result is never null.
            return "mycard";
        }
    }

    @Override
    @NonNull
    public String getAppKey() {
        return this.mobillClient.getAppKey();
    }

    @Override
    @NonNull
    public ServiceZone getServiceZone() {
        return this.mobillClient.getServiceZone();
    }

    @Override
    @NonNull
    public String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    @Override
    @NonNull
    public List<MobillProductDetails> queryProductDetails(
            @NonNull QueryProductDetailsParams queryProductDetailsParams) throws MobillException {
        return this.mobillClient.queryProductDetails(queryProductDetailsParams);
    }

    @Override
    @NonNull
    public MyCardMobillReservation reservePurchase(
            @NonNull MyCardMobillReservationParams reservationParams) throws MobillException {
        try {
            // A malformed URL, or a JSON error while building or parsing, leaves through the catch
            // clauses below as a developer error rather than a server error.
            final MobillRequestPost request = new ReservePurchaseRequest(
                    mobillClient.getUrl(), mobillClient.getAppKey(), reservationParams);

            MobillLog.d(TAG, "Request to reserve purchase: " + request.toJsonString(2));
            // The class argument and the cast name the same response type; changing only one of
            // them fails with ClassCastException at runtime.
            final MyCardMobillReservationResponse response =
                    (MyCardMobillReservationResponse) mobillClient.request(request,
                            MyCardMobillReservationResponse.class);
            MobillLog.d(TAG, "Response to reserve purchase: " + response.toJsonString(2));

            // A failed response becomes a MobillException with the server code and message. The
            // trace error is attached when the response has one; otherwise null is passed.
            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(),
                            response.getTraceErrorMessage());
                }

                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            // A response without a result object throws JSONException, which the catch below also
            // converts.
            return response.toReservation();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    @NonNull
    public MyCardMobillPurchase verifyPurchase(
            @NonNull MyCardMobillVerificationParams verificationParams) throws MobillException {
        try {
            // Follows the same steps as reservePurchase, against the verify endpoint, and yields a
            // MyCardMobillPurchase.
            final MobillRequestPost request = new VerifyPurchaseRequest(
                    mobillClient.getUrl(), mobillClient.getAppKey(), verificationParams);

            MobillLog.d(TAG, "Request to verify purchase: " + request.toJsonString(2));
            final MyCardMobillVerificationResponse response =
                    (MyCardMobillVerificationResponse) mobillClient.request(request,
                            MyCardMobillVerificationResponse.class);
            MobillLog.d(TAG, "Response to verify purchase: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(),
                            response.getTraceErrorMessage());
                }

                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }

            return response.toPurchase();
        } catch (MalformedURLException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillExceptions.newDeveloperError(e.toString(), e);
        }
    }

    @Override
    @NonNull
    public List<MobillPurchase> queryConsumablePurchases(
            @NonNull QueryConsumablePurchasesParams queryConsumablePurchasesParams) throws MobillException {
        return this.mobillClient.queryConsumablePurchases(queryConsumablePurchasesParams);
    }

    @Override
    @NonNull
    public List<MobillPurchase> queryActivatedPurchases(
            @NonNull QueryActivatedPurchasesParams queryActivatedPurchasesParams) throws MobillException {
        return this.mobillClient.queryActivatedPurchases(queryActivatedPurchasesParams);
    }

    /**
     * Joins the two parts as sdk or sdk:apk. For example, 5 and 1.2 give "5:1.2". A null or empty
     * APK version gives just "5", and a failed SDK lookup gives "mycard" or "mycard:1.2".
     */
    @NonNull
    @Override
    public String getBillingApiVersion(@NonNull Context context) {
        final String apkVersion = getPaymentAppVersion(context);
        final String sdkVersion = getSdkVersion();
        return sdkVersion + (TextUtils.isEmpty(apkVersion) ? "" : (":" + apkVersion));
    }
}
