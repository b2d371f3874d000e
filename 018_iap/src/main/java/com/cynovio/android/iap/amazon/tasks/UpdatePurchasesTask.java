package com.cynovio.android.iap.amazon.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.AmazonIapClient.AmazonPurchase;
import com.cynovio.android.iap.amazon.AmazonIapClient.UpdatedPurchase;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;
import com.cynovio.android.iap.amazon.transaction.PurchaseTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 구매 내역 업데이트 결과를 확인하고, 업데이트된 구매 내역을 처리하는 Task 입니다.
 */
public class UpdatePurchasesTask extends PurchaseProcessingTask<List<IapPurchaseResult>> {
    private static final String LOG_TAG = "UpdatePurchasesTask";

    /**
     * 작업 요청 결과 코드 객체.
     */
    @NonNull
    private final IapResult iapResult;

    /**
     * 업데이트한 구매 내역 목록.
     */
    @Nullable
    private final List<UpdatedPurchase> updatedPurchases;

    /**
     * 인스턴스를 생성합니다.
     *
     * @param amazonIapClient   AmazonIapClient 인스턴스.
     * @param userId            회원 식별자. {@code null}인 경우 회원 식별자가 없는 것으로 처리됩니다.
     * @param iapResult         작업 요청 결과 코드 객체.
     * @param updatedPurchases  업데이트한 구매 내역 목록.
     */
    UpdatePurchasesTask(@NonNull AmazonIapClient amazonIapClient,
                        @Nullable String userId,
                        @NonNull IapResult iapResult,
                        @Nullable List<UpdatedPurchase> updatedPurchases) {
        super(amazonIapClient, "UPDATE_PURCHASES", userId);
        this.iapResult = iapResult;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * 인스턴스를 생성합니다.
     *
     * @param amazonIapClient   AmazonIapClient 인스턴스.
     * @param userId            회원 식별자. {@code null}인 경우 회원 식별자가 없는 것으로 처리됩니다.
     * @param auditLogger       감사 이벤트 로거.
     * @param iapResult         작업 요청 결과 코드 객체.
     * @param updatedPurchases  업데이트한 구매 내역 목록.
     */
    UpdatePurchasesTask(@NonNull AmazonIapClient amazonIapClient,
                        @Nullable String userId,
                        @NonNull IapAuditLogger auditLogger,
                        @NonNull IapResult iapResult,
                        @Nullable List<UpdatedPurchase> updatedPurchases) {
        super(amazonIapClient, "UPDATE_PURCHASES", userId, auditLogger);
        this.iapResult = iapResult;
        this.updatedPurchases = updatedPurchases;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchases updating task.\n" +
                "resultCode: " + iapResult.getCode() + "\n" +
                "resultMessage: " + iapResult.getMessage() + "\n" +
                "updatedPurchases: " + updatedPurchases);

        // Built once for every branch below. A null list is counted as 0 purchases.
        String event = "Update purchase(code: " + iapResult.getCode() +
                ", message: " + iapResult.getMessage() +
                ", " + (updatedPurchases != null ? updatedPurchases.size() : 0) + " purchases).";

        List<IapPurchaseResult> results = new ArrayList<>();

        // 요청 작업이 실패한 경우, 실패 결과를 반환한다.
        if (iapResult.isFailure()) {
            audit("UPDATE_PURCHASES", event, IapExceptions.newException(iapResult));
            results.add(new IapPurchaseResult(iapResult));
            return results;
        }

        // A null list is an error result. An empty list passes through and yields an empty result
        // list.
        if (updatedPurchases == null) {
            IapException exception = IapExceptions.NULL_UPDATE_PURCHASES;

            audit("UPDATE_PURCHASES", event, exception);
            results.add(new IapPurchaseResult(exception));

            return results;
        }

        audit("UPDATE_PURCHASES", event);

        // 업데이트한 구매 내역을 처리한다.
        for (UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLog.d(LOG_TAG, "Updated purchase: " + updatedPurchase);

            AmazonPurchase purchase = updatedPurchase.getPurchase();
            PurchaseTransaction transaction = updatedPurchase.getTransaction();

            // A purchase without a transaction is skipped and gives no result at all.
            if (transaction == null) {
                continue;
            }

            // The purchase is recorded and its reservation removed before processing. So a
            // processing failure still leaves the reservation removed.
            try {
                recordPurchase(purchase, transaction);
                removeReservation(transaction.getPaymentSeq());

                IapPurchase iapPurchase = processPurchaseTransaction(purchase, transaction);

                // Purchases that belong to a different user are processed but not reported in the
                // results.
                if (!iapPurchase.getUserId().equals(requireUserId())) {
                    continue;
                }

                results.add(new IapPurchaseResult(IapResults.SUCCESS, iapPurchase));
            } catch (IapException e) {
                IapLog.e(LOG_TAG, "Failed to purchase: " + e);
                results.add(new IapPurchaseResult(e));
            }
        }

        return results;
    }
}
