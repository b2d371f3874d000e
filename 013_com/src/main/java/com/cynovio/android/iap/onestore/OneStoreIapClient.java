/*
 * Runs OneStore purchases through an external payment flow. reserve launches
 * OneStoreExtPayActivity and marks a purchase as in progress. The outcome comes back as a local
 * broadcast carrying JSON, which the receiver parses and hands to onPurchaseResponse. startSetup
 * must register that receiver on the UI thread before any result can arrive, and dispose
 * unregisters it. The purchaseInProgress flag, guarded by lock, is shared by reserve and
 * onPurchaseResponse so that only one purchase is pending at a time, and every outcome reaches the
 * listener on the UI thread.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.AbstractIapClient;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.mobill.ExtPayMobillClient;
import com.cynovio.android.iap.mobill.ExtPayMobillClientImpl;
import com.cynovio.android.iap.mobill.ExtPayPurchaseResponse;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.QueryExternalPurchaseParams;
import com.cynovio.android.iap.onestore.external.mobill.ExtPayPurchaseListener;
import com.cynovio.android.iap.onestore.external.mobill.OneStoreExtPayActivity;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * OneStore in-app purchase client that processes purchases through external payment.
 */
public final class OneStoreIapClient extends AbstractIapClient implements OneStoreClient, ExtPayPurchaseListener {
    /**
     * Log tag
     */
    private static final String LOG_TAG = "OneStoreIapClientImpl";

    /**
     * Contains the supported product types of the OneStore.<br/>
     * Consumable product type only
     */
    private static final String SUPPORTED_PRODUCT_TYPES[] = {"CONSUMABLE"};

    /**
     * The application context
     */
    @NonNull
    private final Context context;

    /**
     * The listener that will be notified when updated purchases are available.
     */
    @NonNull
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * The client for communication with the external payment API.
     */
    @NonNull
    private final ExtPayMobillClient mobillClient;

    /**
     * Lock for checking purchase in progress or not.
     */
    @NonNull
    private final Object lock = new Object();

    /**
     * Specifies whether the IAP process is in progress.
     */
    private boolean purchaseInProgress = false;

    /**
     * The BroadcastReceiver to receive the result of the purchase request.
     */
    private final BroadcastReceiver purchaseResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the result extra is ignored, and purchaseInProgress stays set
            // because onPurchaseResponse is never reached.
            String resultData = intent.getStringExtra("key_result_data");
            if (resultData == null) {
                return;
            }

            // If the JSON cannot be parsed into a response, the broadcast is dropped without
            // notifying the listener.
            ExtPayPurchaseResponse response = ExtPayPurchaseResponse.fromJsonString(resultData);
            IapLog.d(LOG_TAG, "purchase result : " + response);
            if (response != null) {
                onPurchaseResponse(response);
            }
        }
    };

    /**
     * Takes an already built payment client, so a test can supply its own; the public constructor
     * builds one and delegates here.
     */
    @VisibleForTesting
    public OneStoreIapClient(@NonNull Context context, @NonNull ExtPayMobillClient mobillClient,
                      @NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
        super(context, mobillClient);
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        this.mobillClient = mobillClient;
    }

    /**
     * Constructor.
     *
     * @param context                    The application context
     * @param appKey                     The application key received from the NHN Cloud In-App Purchase.
     * @param serviceZone                The service zone
     * @param purchasesUpdatedListener   The listener that will be notified when updated purchases are available.
     */
    public OneStoreIapClient(
            @NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone,
            @NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
        // The payment client has to be created in a static helper because the call to this(...)
        // must be the first statement of the constructor.
        this(context, createMobillClient(context, appKey, serviceZone), purchasesUpdatedListener);
    }

    private static ExtPayMobillClient createMobillClient(
            @NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone) {
        // The client is tied to this app's package name and the fixed store code "ONESTORE".
        MobillClient client = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("ONESTORE")
                .setServiceZone(serviceZone)
                .build();

        // The acceleration domain is enabled for every country except KR and JP, compared
        // case-insensitively, and that includes the "ZZ" fallback. For example, "us" enables it
        // and "kr" does not.
        String countryCode = getCountryCode(context);
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)){
            client.setEnabledAccelerationDomain(true);
        }

        return new ExtPayMobillClientImpl(client);
    }

    @NonNull
    private static String getCountryCode(@NonNull Context context) {
        // The code is taken from the SIM country first, then from the locale country, and falls
        // back to "ZZ", so the result is never empty.
        String code = TelephonyInfo.getSimCountryIso(context);
        if (TextUtil.isEmpty(code)) {
            code = LocaleUtil.getCountry();
        }
        if (TextUtil.isEmpty(code)) {
            code = "ZZ";
        }
        return code;
    }

    @Override
    public void startSetup(@NonNull IapClient.SetupFinishedListener listener) {
        IapLog.d(LOG_TAG, "Starting setup.");

        // Setup only registers the result receiver and reports success at once, without contacting
        // the store. It must run on the UI thread.
        Validate.runningOnUiThread();

        registerPurchaseReceiver();
        listener.onSetupFinished(IapResult.newSuccess());
    }

    @Override
    public void dispose(){
        // Must run on the UI thread, like startSetup, so that registration and unregistration of
        // the receiver happen on the same thread.
        Validate.runningOnUiThread();
        unregisterPurchaseReceiver();
    }

    @Override
    public boolean isSupportedProductType(@NonNull String productType) {
        // The match ignores case, so "consumable" is accepted while any other type, such as
        // "SUBSCRIPTION", is rejected.
        for (String type : SUPPORTED_PRODUCT_TYPES) {
            if (type.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @NonNull
    public String[] getSupportedProductTypes() {
        return SUPPORTED_PRODUCT_TYPES;
    }

    @Override
    public String getStoreCode2() {
        return "external";
    }

    @Override
    public void reserve(@NonNull Activity activity, @NonNull IapReservation reservation) {
        // Must be called off the UI thread. The lock makes the in-progress check and the setting
        // of the flag atomic against onPurchaseResponse.
        Validate.runningNotOnUiThread();

        synchronized (lock) {
            // A second reserve while one is still pending starts nothing and reports
            // PURCHASE_IN_PROGRESS to the listener instead.
            if (purchaseInProgress) {
                IapLog.d(LOG_TAG, "Purchase is in progress");
                notifyPurchasesUpdated(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            // The payment URI is used only when extras holds a String under "paymentUri". In every
            // other case a null extra is passed to the activity.
            Map<String, Object> extras = reservation.getExtras();
            String externalPaymentUri = null;
            if (extras != null) {
                Object valueObject = extras.get("paymentUri");
                if (valueObject instanceof String) {
                    externalPaymentUri = (String)valueObject;
                }
            }

            Intent intent = new Intent(activity, OneStoreExtPayActivity.class);
            intent.putExtra("key_store_code", getStoreCode());
            intent.putExtra("key_service_zone", getServiceZone().name());
            intent.putExtra("key_external_payment_uri", externalPaymentUri);

            activity.startActivity(intent);

            // The flag is set only after startActivity returns, so it stays false if the launch
            // throws. It is cleared again in onPurchaseResponse.
            purchaseInProgress = true;
        }
    }

    @WorkerThread
    @Override
    public IapPurchaseResult queryExternalPurchase(@NonNull QueryExternalPurchaseParams parameters) throws IapException {
        // Blocking network call. Any MobillException is converted into an IapException, and the
        // converted purchase is returned with a SUCCESS result.
        Validate.runningNotOnUiThread();

        try {
            IapPurchase iapPurchase = talretra.PurchaseConverter.toIapPurchase(
                    this.mobillClient.queryExternalPurchase(parameters));
            return new IapPurchaseResult(IapResults.SUCCESS, iapPurchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * Register the Purchase result broadcast receiver.
     */
    void registerPurchaseReceiver() {
        // The action string must match the one used by the sender of the result broadcast. The
        // receiver is registered through the local broadcast manager, so only broadcasts sent
        // within this app reach it.
        IntentFilter intentFilter = new IntentFilter("intent.action.PURCHASE_RESULT");
        LocalBroadcastManager.getInstance(context).registerReceiver(purchaseResultReceiver, intentFilter);
    }

    /**
     * Unregister the Purchase result broadcast receiver.
     */
    void unregisterPurchaseReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(purchaseResultReceiver);
    }

    @Override
    public void onPurchaseResponse(@NonNull ExtPayPurchaseResponse response) {
        // Uses the same lock as reserve, so clearing the flag cannot interleave with a new reserve
        // check.
        synchronized (lock) {
            IapLog.d(LOG_TAG, "onPurchasesUpdated : response = " + response);

            // The result code and debug message come from the response status, using the OneStore
            // converter.
            IapResult result = OneStoreResultConverter.toIapResult(response);

            // The user id comes from the SDK's current user, not from the response.
            String userId = CynoVioSdk.getUserId();
            String accessToken = response.getAccessToken();
            String purchaseResultUrl = response.getPurchaseResultUrl();
            List<UpdatedPurchase> updatedPurchases = null;
            // A purchase entry is built only when the result is not a failure and the user id,
            // access token and result URL are all non-empty. Otherwise the listener receives a
            // null list, even when the result is a success.
            if (!result.isFailure() && !TextUtil.isEmpty(userId) && !TextUtil.isEmpty(accessToken) && !TextUtil.isEmpty(purchaseResultUrl)) {
                UpdatedPurchase updatedPurchase = UpdatedPurchase.newBuilder()
                        .setUserId(userId)
                        .setAccessToken(accessToken)
                        .setPurchaseResultUrl(purchaseResultUrl)
                        .build();

                updatedPurchases = new ArrayList<>();
                updatedPurchases.add(updatedPurchase);
            }

            // The flag is cleared on every response, success or failure, so a new reserve is
            // allowed again.
            purchaseInProgress = false;

            notifyPurchasesUpdated(result, updatedPurchases);
        }
    }

    /**
     * Notify listener that a purchase is completed.
     *
     * @param result           The IapResult
     * @param updatedPurchases The list of updated purchases
     */
    private void notifyPurchasesUpdated(@NonNull final IapResult result, @Nullable final List<UpdatedPurchase> updatedPurchases) {
        // The listener always runs on the UI thread, whether it is called from reserve on a worker
        // thread or from the broadcast receiver.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, updatedPurchases);
            }
        });
    }
}
