package com.cynovio.android.iap.onestore;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.TextUtil;

import java.util.Map;

/**
 * 상품을 구매하기 위해 결제 프로세스를 호출하는 구매 런칭 태스크
 */
/* default */ class LaunchPurchaseFlowTask extends IapTask<Void> {
    private static final String LOG_TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;
    @NonNull
    private final OneStoreManager serviceHelper;
    @NonNull
    private final String productId;
    @Nullable
    private final String userId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    /* default */ LaunchPurchaseFlowTask(@NonNull Activity activity, @NonNull OneStoreManager iapServiceHelper,
                                          @NonNull String productId, @Nullable String userId,
                                          @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        this.activity = activity;
        this.serviceHelper = iapServiceHelper;
        this.productId = productId;

        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * 구매와 관련된 상품정보를 가져와서 구매를 수행할 사용자가 구매 가능한 상태인지 검사한다.
     *
     * @param productId 상품ID
     * @param userId    사용자ID
     * @return IapProductDetails 상품 정보
     * @throws IapException 검증 예외
     */
    @WorkerThread
    @NonNull
    private IapProductDetails fetchProductDetails(@NonNull String productId, @Nullable String userId) throws IapException {
        // Runs synchronously on the calling worker thread. It throws IapException when the product
        // cannot be bought by this user, which stops the launch.
        PreparePurchaseTask task = new PreparePurchaseTask(serviceHelper, productId, userId);
        return task.call();
    }

    /**
     * 검증된 상품정보를 기반으로 클라이언트서버에 예약결제를 요청한다.
     *
     * @param productDetails    상품 정보
     * @param userId            사용자ID
     * @param developerPayload  개발자가 정의한 페이로드
     * @param extras            사용자 확장 필드
     * @return IapReservation 예약 결제 정보
     * @throws IapException 예약결제 서버 요청 예외
     */
    @WorkerThread
    @NonNull
    private IapReservation requestReservation(
            @NonNull IapProductDetails productDetails, @NonNull String userId, @Nullable String developerPayload, @Nullable Map<String, String> extras)
            throws IapException {
        // Also synchronous. The returned reservation supplies the payment sequence handed to the
        // store.
        ReservePurchaseTask task = new ReservePurchaseTask(serviceHelper, productDetails, userId, developerPayload, extras);
        return task.call();
    }

    private void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapProductDetails productDetails,
                                    @NonNull String paymentSequence, @NonNull String userId)
            throws IapException {
        try {
            serviceHelper.launchPurchaseFlow(activity, productDetails, paymentSequence, userId);

        } catch (IapException e) {
            // Logs the failure together with the product fields, then rethrows the same exception
            // to the caller.
            logLaunchError(e, productDetails);
            throw e;
        }
    }

    private void logLaunchMessage(@NonNull String message) {
        PurchaseLogger.log(serviceHelper, "LAUNCH_PURCHASE", message, userId);
    }

    private void logLaunchError(@NonNull IapException e, @Nullable IapProduct productDetails) {
        PurchaseLogger.log(serviceHelper, "LAUNCH_PURCHASE", e.getMessage(), userId, e.getResult(), productDetails);
    }

    @WorkerThread
    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchase flow launching task.\nproductId: " + productId + "\nuserId: " + userId + "\ndeveloperPayload: " + developerPayload);
        // Steps run in order: product check, reservation, store launch. Any step that throws stops
        // the steps after it.
        logLaunchMessage("Launch purchase flow(" + productId + ").");

        // 구매와 관련된 상품정보를 가져와서 구매를 수행할 사용자가 구매 가능한 상태인지 검사함.
        IapProductDetails productDetails = fetchProductDetails(productId, userId);

        // 검증된 상품정보를 기반으로 Iap Server에 예약결제를 요청함.
        if (!TextUtil.isEmpty(userId)) {
            IapReservation reservation = requestReservation(productDetails, userId, developerPayload, extras);

            // The store purchase is started with the reservation's payment sequence, which ties
            // the two together.
            launchPurchaseFlow(activity, productDetails, reservation.getPaymentSeq(), userId);

            IapLog.i(LOG_TAG, "Purchase flow launching was successful.");

            // Void task, so null is the only possible result.
            return null;
        }

        // Reached only for a null or empty user ID. The product details were already fetched, but
        // no reservation is made.
        throw new IllegalArgumentException("User ID cannot be null or empty.");
    }
}
