/*
 * Adapts the Amazon PurchasingService to the BillingClient interface, turning its single callback
 * listener into per-request ResponseListener callbacks and blocking calls. Every query first
 * passes through queryUserDataAsync, which fetches the store user once and caches it in userData
 * and userDataReady. While that flag is false, product, fulfillment and purchase-update requests
 * answer NOT_INITIALIZED. Each asynchronous request parks a one-shot listener in a
 * CopyOnWriteArrayList, and the matching PurchasingListener callback fires it. The blocking
 * variants hold a worker thread on a BlockingResult until that listener sets it. startSetup
 * registers the callback listener, and dispose clears the listeners and the cached user state.
 */
package com.cynovio.android.iap.amazon.billing;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.amazon.util.AmazonIapHelper;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Package-private; instances are built by BillingClientFactory.create in the BillingClient
 * interface.
 */
final class AmazonBillingClientImpl implements BillingClient {

    private static final String TAG = "AmazonBillingClientImpl";

    /**
     * 앱 컨텍스트
     */
    @NonNull
    private final Context context;

    /**
     * 사용자데이터 리스너
     */
    @NonNull
    private final List<ResponseListener> userDataListeners = new CopyOnWriteArrayList<>();

    /**
     * 상품데이터 리스너
     */
    @NonNull
    final List<ResponseListener> productDataListeners = new CopyOnWriteArrayList<>();
    /**
     * 트랜잭션 데이터 리스너
     */
    @NonNull
    final List<ResponseListener> purchaseUpdatesListeners = new CopyOnWriteArrayList<>();
    /**
     * Single receiver for results of launchBillingFlow; unlike the query lists it holds at most
     * one listener, replaced by each setPurchaseListener call.
     */
    @Nullable
    private PurchaseListener purchaseListener;
    /**
     * 결제 사용자 데이터
     */
    @Nullable
    private UserData userData;
    /**
     * 결제 사용자 데이터 있음 상태
     */
    boolean userDataReady = false;
    /**
     * Amazon 결제필수 리스너
     */
    private final PurchasingListener purchasingListener = new PurchasingListener() {
        /**
         * 사용자 데이터 Callback 응답 결과 확인
         * @param userDataResponse UserDataResponse
         */
        @Override
        public void onUserDataResponse(UserDataResponse userDataResponse) {
            IapLog.d(TAG, "onUserDataResponse() " + userDataResponse);
            BillingResponse.UserDataBillingResponse response = new BillingResponse.UserDataBillingResponse(userDataResponse);
            // The cache must be updated before the listeners run, because the wrappers from
            // queryProductsAsync, fulfillReceiptAsync and queryPurchaseUpdatesAsync read
            // userDataReady as soon as they are called.
            handleUserDataResponse(response);
            // One Amazon response reaches every waiting listener, so all queryUserDataAsync calls
            // made before the first answer complete on it. Each one-shot wrapper removes itself
            // during the loop, which works because the CopyOnWriteArrayList iterator walks a
            // snapshot.
            for (ResponseListener listener : userDataListeners) {
                listener.onResponse(response);
            }
        }

        /**
         * 상품정보 Callback 응답 결과 확인
         * @param productDataResponse ProductDataResponse
         */
        @Override
        public void onProductDataResponse(ProductDataResponse productDataResponse) {
            IapLog.d(TAG, "onProductDataResponse() " + productDataResponse);
            // A response carries no link to its request, so with two product queries pending, the
            // first response is delivered to both; with none pending it is only logged.
            for (ResponseListener listener : productDataListeners) {
                listener.onResponse(new BillingResponse.ProductDataBillingResponse(productDataResponse));
            }
        }

        /**
         * 상품 결제 결과 Callback 응답 결과 확인
         * @param purchaseResponse Purchase response
         */
        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            IapLog.d(TAG, "onPurchaseResponse() " + purchaseResponse);
            // With no listener set, or a null response, the purchase result is only logged and
            // then dropped.
            if (purchaseResponse != null && purchaseListener != null) {
                purchaseListener.onPurchaseResponse(new BillingResponse.PurchaseBillingResponse(purchaseResponse));
            }
        }

        /**
         * 트랜잭션 리스트 Callback 응답 결과 확인
         * @param purchaseUpdatesResponse PurchaseUpdatesResponse
         */
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            IapLog.d(TAG, "onPurchaseUpdatesResponse() " + purchaseUpdatesResponse);
            // Same one-shot delivery as for product data; every pending purchase-update request
            // receives this response.
            for (ResponseListener listener : purchaseUpdatesListeners) {
                listener.onResponse(new BillingResponse.PurchaseUpdatesBillingResponse(purchaseUpdatesResponse));
            }
        }
    };

    /**
     * Only stores the context; no Amazon listener is registered until startSetup.
     */
    AmazonBillingClientImpl(@NonNull Context context) {
        this.context = context;
    }

    /**
     * 결제 사용자 데이터를 질의한다. 이미 있으면 바로 성공을 반환한다.
     * @param listener ResponseListener
     */
    private void queryUserDataAsync(@NonNull ResponseListener listener) {
        IapLog.d(TAG, "queryUserDataAsync()");

        // 결제 사용자 데이터가 있으면 성공 응답 반환
        if (userDataReady) {
            // This shortcut answers synchronously on the calling thread with the shared SUCCESS
            // response, not a UserDataBillingResponse, so callers check userDataReady rather than
            // inspecting the response.
            listener.onResponse(PredefinedResponses.SUCCESS);
            return;
        }

        // The wrapper removes itself before forwarding, so this caller is called at most once and
        // later user-data responses do not reach it.
        userDataListeners.add(new ResponseListener() {
            @Override
            public void onResponse(@NonNull BillingResponse response) {
                userDataListeners.remove(this);
                listener.onResponse(response);
            }
        });

        // Amazon User정보 질의(결제 사용자 데이터)
        PurchasingService.getUserData();
    }

    /**
     * 결제 사용자 데이터 응답 처리
     * @param response UserDataBillingResponse
     */
    private void handleUserDataResponse(@NonNull BillingResponse.UserDataBillingResponse response) {
        IapLog.d(TAG, "handleUserDataResponse()");
        final UserData userData = response.getUserData();
        // A failure status, or a missing user, user ID or marketplace, clears the cache. A later
        // queryUserDataAsync then asks Amazon again instead of taking the cached shortcut.
        if (BillingResponses.isFailure(response) || userData == null || userData.getUserId() == null || userData.getMarketplace() == null) {
            this.userData = null;
            this.userDataReady = false;
            return;
        }
        this.userData = userData;
        this.userDataReady = true;
    }

    // --- Client

    @UiThread
    @Override
    public void startSetup(@NonNull SetupFinishedListener listener) {
        IapLog.d(TAG, "startSetup()");
        Validate.runningOnUiThread();

        // Registration must come before any PurchasingService request, since every callback
        // handled above arrives through this listener.
        PurchasingService.registerListener(context, purchasingListener);

        IapLog.d(TAG, "Amazon IAP IS_SANDBOX_MODE : " + AmazonIapHelper.isSandboxMode());

        // The user-data lookup is started but not awaited; its outcome is only logged here.
        queryUserDataAsync(new ResponseListener() {
            @Override
            public void onResponse(@NonNull BillingResponse response) {
                IapLog.d(TAG, "startSetup queryUserDataAsync : " + BillingResponses.isSuccess(response));
            }
        });
        // Success is reported at once, before user data arrives and whatever its outcome. Later
        // requests learn the outcome through userDataReady; for example, queryProductsAsync
        // answers NOT_INITIALIZED if this lookup failed.
        listener.onSetupFinished(IapResult.newSuccess());
    }

    @NonNull
    @Override
    public String getBillingApiVersion() {
        IapLog.d(TAG, "getBillingApiVersion()");
        // A fixed string returned as is, not read from the Amazon SDK at runtime.
        return "2.0.76.4";
    }

    @Override
    public void launchBillingFlow(@NonNull String productId) {
        IapLog.d(TAG, "launchBillingFlow()");

        // The outcome comes later through onPurchaseResponse to purchaseListener; this call
        // neither waits for nor checks cached user data.
        PurchasingService.purchase(productId);
    }

    // --- Query Products

    @WorkerThread
    @NonNull
    @Override
    public List<Product> queryProducts(@NonNull List<String> skuList) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        // No timeout is given, so getProducts waits until the product callback, or an early
        // NOT_INITIALIZED answer, sets the result.
        final BlockingResult.BlockingProductResult result = new BlockingResult.BlockingProductResult();

        queryProductsAsync(skuList, new ResponseListener() {
            @Override
            public void onResponse(@NonNull BillingResponse response) {
                result.setResult(response);
            }
        });

        // Throws BillingException for a failure response or a missing product map; otherwise
        // returns the map's values in the map's iteration order.
        return result.getProducts();
    }

    /**
     * 상품정보 요청
     * @param skuList Product Id List
     * @param listener ResponseListener
     */
    @Override
    public void queryProductsAsync(@NonNull final List<String> skuList, @NonNull final ResponseListener listener) {
        // The flag is read inside the callback because it may only become true once the user-data
        // response arrives.
        queryUserDataAsync(new ResponseListener() {
            @Override
            public void onResponse(@NonNull BillingResponse response) {
                // Product Data를 조회하기 위하여 UserData 정보가 완료 되었는지 확인한다.
                if (!userDataReady) {
                    listener.onResponse(PredefinedResponses.NOT_INITIALIZED);
                    return;
                }

                // The listener is added before getProductData is sent, so a waiting listener
                // already exists when the callback arrives; duplicate IDs in skuList collapse in
                // the HashSet sent to Amazon.
                productDataListeners.add(new ResponseListener() {
                    @Override
                    public void onResponse(@NonNull BillingResponse response) {
                        productDataListeners.remove(this);
                        listener.onResponse(response);
                    }
                });

                // Amazon 상품 정보 질의
                PurchasingService.getProductData(new HashSet<>(skuList));
            }
        });
    }

    // ---- Mark Order as Fulfilled

    @WorkerThread
    @Override
    public void fulfillReceipt(@Nullable String receiptId) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        // getResponseOrThrow below converts any response that BillingResponses.isFailure flags
        // into a BillingException; the response value itself is discarded.
        final BlockingResult.BlockingResponseResult responseResult = new BlockingResult.BlockingResponseResult();

        fulfillReceiptAsync(receiptId, new ResponseListener() {
            @Override
            public void onResponse(@NonNull BillingResponse response) {
                responseResult.setResult(response);
            }
        });

        // Throws exception on error
        responseResult.getResponseOrThrow();
    }

    @Override
    public void fulfillReceiptAsync(@Nullable final String receiptId, @NonNull final ResponseListener listener) {
        // The SUCCESS sent to the listener only means notifyFulfillment was handed to Amazon,
        // since PurchasingListener has no fulfillment callback. The receipt ID is checked only
        // after user data, so a client without user data answers NOT_INITIALIZED even when the ID
        // is empty.
        queryUserDataAsync(new ResponseListener() {
            @Override
            public void onResponse(@NonNull BillingResponse response) {
                // UserData 정보가 완료 되었는지 확인한다.
                if (!userDataReady) {
                    listener.onResponse(PredefinedResponses.NOT_INITIALIZED);
                    return;
                }

                // 영수증 ID가 있는지 확인한다.
                if (TextUtil.isEmpty(receiptId)) {
                    listener.onResponse(PredefinedResponses.NO_RECEIPT_ID);
                    return;
                }

                // 상품 지급 완료 후 Amazon IAP 에 트랜잭션을 처리 완료하였다는 Ack 를 주는 API. 영수증 ID를 이용한다.
                PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);

                // 처리 결과 반환
                listener.onResponse(PredefinedResponses.SUCCESS);
            }
        });

    }

    // ---- Query Transactions

    @WorkerThread
    @NonNull
    @Override
    public Pair<UserData, List<Receipt>> getPurchaseUpdates() throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        // BlockingUserDataResult also requires a purchase-updates response carrying both user data
        // and receipts, and throws NO_DATA otherwise.
        final BlockingResult.BlockingUserDataResult result = new BlockingResult.BlockingUserDataResult();

        // 구매, 유효성 인증 정보 요청
        queryPurchaseUpdatesAsync(new ResponseListener() {
            @Override
            public void onResponse(@NonNull BillingResponse response) {
                // 처리 결과
                result.setResult(response);
            }
        });

        return result.getUserDataAndReceipts();
    }

    @Override
    public void queryPurchaseUpdatesAsync(@NonNull final ResponseListener listener) {
        queryUserDataAsync(new ResponseListener() {
            @Override
            public void onResponse(@NonNull BillingResponse response) {
                // UserData 정보가 완료 되었는지 확인한다.
                if (!userDataReady) {
                    listener.onResponse(PredefinedResponses.NOT_INITIALIZED);
                    return;
                }

                purchaseUpdatesListeners.add(new ResponseListener() {
                    @Override
                    public void onResponse(@NonNull BillingResponse response) {
                        purchaseUpdatesListeners.remove(this);
                        listener.onResponse(response);
                    }
                });

                // Passing true asks Amazon for the full purchase history rather than only changes
                // since the last call, so repeated calls return every receipt again.
                PurchasingService.getPurchaseUpdates(true);
            }
        });
    }

    @Override
    public void setPurchaseListener(@Nullable PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    // ---- User Info

    @NonNull
    @Override
    public UserData getMarketUserData() throws BillingException {
        IapLog.d(TAG, "getMarketUserData()");

        // The field is read once into a local so that a concurrent dispose or a failed user-data
        // response cannot null it between the check and the return.
        final UserData userData = this.userData;
        if (userData == null) {
            throw new BillingException(PredefinedResponses.NO_USER_DATA);
        }

        return userData;
    }

    @NonNull
    @Override
    public String getMarketUserId() throws BillingException {
        IapLog.d(TAG, "getMarketUserId()");
        // getMarketUserData throws NO_USER_DATA first when nothing is cached; NO_USER_ID applies
        // only to a cached UserData that lacks an ID.
        final String kmuUserId = getMarketUserData().getUserId();

        if (kmuUserId == null) {
            throw new BillingException(PredefinedResponses.NO_USER_ID);
        }

        return kmuUserId;
    }

    @NonNull
    @Override
    public String getMarketplace() throws BillingException {
        IapLog.d(TAG, "getMarketplace()");
        final String marketplace = getMarketUserData().getMarketplace();

        if (marketplace == null) {
            throw new BillingException(PredefinedResponses.NO_MARKETPLACE);
        }

        return marketplace;
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose()");

        Validate.runningOnUiThread();

        // Pending one-shot listeners are dropped without being called.
        this.userDataListeners.clear();
        this.productDataListeners.clear();
        this.purchaseUpdatesListeners.clear();
        this.purchaseListener = null;
        this.userData = null;
        // Clearing the flag makes the next query fetch user data from Amazon again instead of
        // answering from the cache.
        this.userDataReady = false;
    }
}
