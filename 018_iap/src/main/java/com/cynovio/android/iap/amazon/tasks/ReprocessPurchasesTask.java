package com.cynovio.android.iap.amazon.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.iap.amazon.PurchaseStatus;
import com.cynovio.android.iap.amazon.audit.IapAuditLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 보류 상태의 결제 내역을 재처리하는 Task 입니다.
 */
abstract class ReprocessPurchasesTask<T> extends PurchaseProcessingTask<T> {
    private static final String LOG_TAG = "ReprocessPurchasesTask";

    /**
     * 1일 (milliseconds)
     */
    private static final long ONE_DAY_MILLIS = 1000L * 60L * 60L * 24L;

    /**
     * 30일 (milliseconds)
     */
    private static final long THIRTY_DAYS_MILLIS = ONE_DAY_MILLIS * 30L;

    /**
     * 인스턴스를 생성합니다.
     *
     * @param amazonIapClient AmazonIapClient 인스턴스.
     * @param action          요청하는 IAP 작업.
     * @param userId          회원 식별자. {@code null}인 경우 회원 식별자가 없는 것으로 처리됩니다.
     */
    ReprocessPurchasesTask(@NonNull AmazonIapClient amazonIapClient,
                           @NonNull String action,
                           @Nullable String userId) {
        super(amazonIapClient, action, userId);
    }

    /**
     * 인스턴스를 생성합니다.
     *
     * @param amazonIapClient AmazonIapClient 인스턴스.
     * @param action          요청하는 IAP 작업.
     * @param userId          회원 식별자. {@code null}인 경우 회원 식별자가 없는 것으로 처리됩니다.
     * @param auditLogger     감사 이벤트 로거.
     */
    ReprocessPurchasesTask(@NonNull AmazonIapClient amazonIapClient,
                           @NonNull String action,
                           @Nullable String userId,
                           @NonNull IapAuditLogger auditLogger) {
        super(amazonIapClient, action, userId, auditLogger);
    }

    /**
     * 보류 상태의 Consumable 아이템 결제 내역을 재처리합니다.
     * <p>
     * 재처리 작업에 오류가 발생하면 빈 목록을 반환합니다.
     *
     * @return 보류 상태의 아이템 결제 내역에 대한 결과 목록.
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessConsumablePurchases() {
        List<IapPurchaseResult> results = new ArrayList<>();
        // Any IapException from the whole reprocess is swallowed and yields an empty list.
        // Failures of single receipts still come back as error results.
        try {
            results.addAll(reprocessPurchases("consumable"));
        } catch (IapException e) {}
        return results;
    }

    /**
     * 보류 상태의 아이템 결제 내역을 재처리합니다.
     * <p>
     * 이 메서드는 작업 스레드에서 호출하여야 합니다.
     * <p>
     * 재처리 오류시 예외 처리한 오류 결과를 포함한 재처리 결과를 반환합니다.
     *
     * @param skuType 조회할 상품 유형.
     * @return 보류 상태의 아이템 결제 내역에 대한 결과 목록.
     * @throws IapException 재처리 작업에 치명적 오류가 발생한 경우.
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessPurchases(@NonNull String skuType) throws IapException {
        // Called before any query, so if it throws, no receipts are fetched and no audit event is
        // written.
        checkUserId();

        // 구매자 정보와 구매 내역 목록을 조회한다.
        Pair<UserData, List<Receipt>> pair = queryPurchaseUpdates();
        UserData userData = pair.first;
        List<Receipt> receipts = pair.second;

        // The audit entry is written only when receipts exist. The canceled count is used for the
        // log text only.
        if (!receipts.isEmpty()) {
            int canceledPurchaseCount = 0;

            for (Receipt receipt : receipts) {
                if (receipt.isCanceled()) {
                    canceledPurchaseCount++;
                }
            }

            audit(
                    "REPROCESS_PURCHASES",
                    "Reprocess purchases(skuType: " + skuType + ", total " + receipts.size() + " purchases. " + canceledPurchaseCount + " canceled purchases.)."
            );
        }

        // 재처리한 구매 내역 중 구매 시각이 가장 이른 내역을 저장한다.
        IapPurchase latestPurchase = null;

        List<IapPurchaseResult> reprocessResults = new ArrayList<>();

        for (Receipt receipt : receipts) {
            IapLog.d(LOG_TAG, "Receipt: " + receipt);

            // Canceled receipts are never processed and never appear in the results. If a stored
            // status exists, its reservation (by payment sequence) and the status itself are removed.
            // Without a stored status nothing is removed.
            if (receipt.isCanceled()) {
                PurchaseStatus purchaseStatus = getPurchaseStatus(receipt.getReceiptId());

                if (purchaseStatus != null) {
                    removeReservation(purchaseStatus.getPaymentSeq());
                    removePurchaseStatus(receipt.getReceiptId());
                }

                continue;
            }

            try {
                IapPurchase purchase = processReceipt(receipt, userData);

                // Keeps the purchase with the smallest purchase time, which is the earliest one.
                // On a tie the first one seen is kept. Only successfully processed receipts count,
                // so if every receipt fails, the else branch below runs.
                if (latestPurchase == null || latestPurchase.getPurchaseTime() > purchase.getPurchaseTime()) {
                    latestPurchase = purchase;
                }

                reprocessResults.add(new IapPurchaseResult(IapResult.newSuccess(), purchase));
            } catch (IapException e) {
                // One failed receipt becomes an error result and the loop goes on with the rest.
                IapLog.e(LOG_TAG, "Failed to reprocess purchase: " + e);
                reprocessResults.add(new IapPurchaseResult(e));
            }
        }

        // The statuses of consumed purchases are removed even when there were no receipts.
        removePurchaseStatus("CONSUMED", userData);

        // 재처리한 결제 내역이 있는 경우, 가장 이른 결제 시각의 하루 전 이전의 예약 결제 내역을 삭제한다.
        if (latestPurchase != null) {
            // A cutoff one day (86,400,000 ms) before the earliest purchase. For example,
            // 1,700,000,000,000 gives 1,699,913,600,000.
            long purchaseTime = latestPurchase.getPurchaseTime() - ONE_DAY_MILLIS;

            removeReservationsBefore(purchaseTime, userData);
            // Purchase statuses before the same cutoff are removed too.
            removePurchaseStatusBefore(purchaseTime, userData);
        } else {
            IapReservation reservation = getMostRecentReservation(userData);

            // 결제한 내역은 없으나, 예약된 내역이 있는 경우.
            if (reservation != null) {
                long reservationTime = reservation.getReservationTime();
                // With no processed purchase, reservations more than 30 days (2,592,000,000 ms)
                // older than the latest reservation are removed.
                removeReservationsBefore(reservationTime - THIRTY_DAYS_MILLIS, userData);
            }
        }

        return reprocessResults;
    }
}
