package com.cynovio.android.iap.amazon.billing;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 스레드로부터 결과를 받기 위한 데이터 구조이다.
 * <p>
 * 이 결과는 한번만 설정할 수있다. 즉, 스레드 2회로부터 결과가 전달되면 오류가 발생된다.
 * <p>
 * 호출한 스레드는 결과가 설정될 때까지 대기한다.
 *
 * @param <T> 반환 타입.
 */
class BlockingResult<T> {

    /**
     * 동기화 오브젝트.
     */
    private final Object lock = new Object();

    /**
     * 결과값. 없을 수 있다. 즉 null 이다.
     */
    @Nullable
    private T result;

    /**
     * 결과 변경 상태 정보.
     */
    private final AtomicBoolean resultSet = new AtomicBoolean(false);

    /**
     * 타임아웃 값(단위: 밀리초). 값이 지나면 대기를 멈춘다. 0이면 결과가 설정될 때까지 대기한다.
     */
    private final long timeoutMillis;

    /**
     * 생성자
     */
    BlockingResult(long timeoutMillis) {
        // A timeout of 0 means awaitResult waits with no time limit.
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * 생성자
     */
    BlockingResult() {
        this(0);
    }

    /**
     * 결과를 설정하면 대기 상태가 해제된다.
     * <p>
     * 처리 스레드는 {@link #awaitResult()} 메소드를 대기 호출하고 있다.
     *
     * @param resultToSet 결과 셋.
     */
    void setResult(@Nullable T resultToSet) {
        synchronized (lock) {
            if (resultSet.get()) {
                // The result can be set only once. A second setResult, even with the same value,
                // throws.
                throw new IllegalStateException("Once the result is set, you cannot reset it.");
            }

            // The value and the flag are set under the lock before notifyAll, so a woken waiter
            // sees both.
            result = resultToSet;
            resultSet.set(true);
            lock.notifyAll();
        }
    }

    /**
     * 결과 셋이 된 후 결과값을 반환한다.
     * <p>
     * 설정된 타임아웃 값을 지나면 결과셋 설정 여부와 상관없이 반환한다.
     *
     * @return 결과.
     * @throws InterruptedException 스레드 인터럽트 발생시 예외가 발생된다.
     */
    @Nullable
    T awaitResult() throws InterruptedException {
        synchronized (lock) {
            // result 가 설정되지 않고, 반환 상태도 아니면 타임아웃 값 만큼 대기한다.
            if (result == null && !resultSet.get()) {
                // The wait is skipped when a result, including null, was already set.
                // Object.wait(0) waits with no time limit. Once the timeout passes, null is
                // returned if nothing was set.
                this.lock.wait(timeoutMillis);
            }
        }

        return result;
    }

    /**
     * {@link BillingResult} 처리시 {@link BillingException}가 있으면 처리하는 데이터 구조이다.
     * <p>
     * 사용자 데이터 정보를 추가로 제공한다.
     */
    static final class BlockingUserDataResult extends BlockingResponseResult {
        /**
         * 생성자
         */
        BlockingUserDataResult() {
            super();
        }

        /**
         * 생성자
         */
        BlockingUserDataResult(long timeoutMillis) {
            super(timeoutMillis);
        }

        /**
         * 트랜잭션 리스트 뿐 아니라 사용자 데이터 정보를 추가로 제공한다.
         *
         * @return A user data, receipt list 또는 {@link BillingException} 예외 처리가 있다.
         * @throws BillingException     API 호출 예외 처리 발생한다.
         * @throws InterruptedException Thread interrupt 발생시 예외가 발생된다.
         */
        @NonNull
        Pair<UserData, List<Receipt>> getUserDataAndReceipts() throws BillingException, InterruptedException {
            // Error responses throw here, before the type check.
            BillingResponse response = getResponseOrThrow();
            if (response instanceof BillingResponse.PurchaseUpdatesBillingResponse) {
                BillingResponse.PurchaseUpdatesBillingResponse purchaseUpdatesBillingResponse = ((BillingResponse.PurchaseUpdatesBillingResponse) response);
                UserData userData = purchaseUpdatesBillingResponse.getUserData();
                List<Receipt> receipts = purchaseUpdatesBillingResponse.getReceipts();

                // A wrong response type, or missing user data or receipts, results in NO_DATA.
                if (userData != null && receipts != null) {
                    return new Pair<>(userData, receipts);
                }
            } // end of if

            throw new BillingException(PredefinedResponses.NO_DATA);
        }
    }

    /**
     * {@link BillingResult} 처리시 {@link BillingException}가 있으면 처리하는 데이터 구조이다.
     * <p>
     * 상품 데이터 정보를 추가로 제공한다.
     */
    static final class BlockingProductResult extends BlockingResponseResult {
        /**
         * 생성자
         */
        BlockingProductResult() {
            super();
        }

        /**
         * 생성자
         */
        BlockingProductResult(long timeoutMillis) {
            super(timeoutMillis);
        }

        /**
         * 상품조회 리스트 정보를 추가로 제공한다.
         *
         * @return Product list 또는 {@link BillingException} 예외 처리가 있다.
         * @throws BillingException     API 호출 예외 처리 발생한다.
         * @throws InterruptedException Thread interrupt 발생시 예외가 발생된다.
         */
        @NonNull
        List<Product> getProducts() throws BillingException, InterruptedException {
            BillingResponse response = getResponseOrThrow();
            if (response instanceof BillingResponse.ProductDataBillingResponse) {
                BillingResponse.ProductDataBillingResponse productDataBillingResponse = ((BillingResponse.ProductDataBillingResponse) response);
                Map<String, Product> productMap = productDataBillingResponse.getProductData();
                if (productMap != null) {
                    // The map values are copied into a new list. The order follows the map's
                    // iteration order, and an empty map gives an empty list.
                    return new ArrayList<>(productMap.values());
                }
            } // end of if

            throw new BillingException(PredefinedResponses.NO_DATA);
        }
    }

    /**
     * {@link BillingResult} 처리시 {@link BillingException}가 있으면 처리하는 데이터 구조이다.
     */
    static class BlockingResponseResult extends BlockingResult<BillingResponse> {
        /**
         * 생성자
         */
        BlockingResponseResult() {
            super();
        }

        /**
         * 생성자
         */
        BlockingResponseResult(long timeoutMillis) {
            super(timeoutMillis);
        }

        /**
         * 트랜잭션 결과 데이터 받던지 {@link BillingException} 예외를 발생한다.
         *
         * @return Response. {@code null}이 아니다.
         * @throws BillingException     API 호출 예외 처리 발생한다.
         * @throws InterruptedException Thread interrupt 발생시 예외가 발생된다.
         */
        @NonNull
        BillingResponse getResponseOrThrow() throws BillingException, InterruptedException {
            // A null result means the timeout expired or null was set. Both cases map to
            // NO_RESPONSE.
            final BillingResponse response = awaitResult();
            if (response != null) {
                // 응답이 오류인 경우 발생한다.
                if (BillingResponses.isFailure(response)) {
                    throw new BillingException(response);
                }
                return response;
            }
            throw new BillingException(PredefinedResponses.NO_RESPONSE);
        }
    }
}
