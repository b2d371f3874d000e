package com.cynovio.android.iap.amazon.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.amazon.AmazonIapClient;

/**
 * IAP Audit 을 관리하는 클래스입니다.
 * SDK 실행 시 사용자 및 클라이언트에 대한 Log 를 남기는 기능을 제공합니다.
 */
public abstract class IapAuditLogger {

    /**
     * 기본 IapAuditLogger 를 생성합니다.
     */
    public static IapAuditLogger create(@NonNull AmazonIapClient iapClient) {
        // Always returns a DefaultIapAuditLogger bound to the given client, with its cloud logger
        // created from the client's context. In that implementation the overloads without an
        // IapException write at DEBUG and those with one write at ERROR. The tag argument is
        // stored as the "task" field, not used as the log tag. Every entry also carries the
        // client's appKey, serviceZone, storeCode and billing API version.
        return new DefaultIapAuditLogger(iapClient);
    }

    /**
     * Log 를 남기는 함수입니다.
     *
     * @param tag       Log 용 Tag name 입니다.
     * @param action    Log 용 Action name 입니다.
     * @param message   Log 용 메시지입니다.
     * @param accountId 사용자의 계정 ID 입니다. Log 를 남기고자 하는 사용자에 대한 정보를 넘겨주세요.
     */
    public abstract void log(@NonNull String tag,
                             @NonNull String action,
                             @NonNull String message,
                             @Nullable String accountId);

    /**
     * Log 를 남기는 함수입니다.
     *
     * @param tag             Log 용 Tag name 입니다.
     * @param action          Log 용 Action name 입니다.
     * @param message         Log 용 메시지입니다.
     * @param accountId       계정 ID 입니다. Log 를 남기고자 하는 사용자에 대한 정보를 넘겨주세요.
     * @param iapExceptionIap Log 용 Iap Exception 입니다.
     */
    public abstract void log(@NonNull String tag,
                             @NonNull String action,
                             @NonNull String message,
                             @Nullable String accountId,
                             @NonNull IapException iapExceptionIap);

    /**
     * Log 를 남기는 함수입니다.
     *
     * @param tag         Log 용 Tag name 입니다.
     * @param action      Log 용 Action name 입니다.
     * @param message     Log 용 메시지입니다.
     * @param accountId   사용자의 계정 ID 입니다. Log 를 남기고자 하는 사용자에 대한 정보를 넘겨주세요.
     * @param auditParams Log 용 audit parameters 입니다.
     */
    public abstract void log(@NonNull String tag,
                             @NonNull String action,
                             @NonNull String message,
                             @Nullable String accountId,
                             @Nullable AuditParams auditParams);

    /**
     * Log 를 남기는 함수입니다.
     *
     * @param tag             Log 용 Tag name 입니다.
     * @param action          Log 용 Action name 입니다.
     * @param message         Log 용 메시지입니다.
     * @param accountId       계정 ID 입니다. Log 를 남기고자 하는 사용자에 대한 정보를 넘겨주세요.
     * @param exceptionIap    Log 용 Iap Exception 입니다.
     * @param auditParams Log 용 audit parameters 입니다.
     */
    public abstract void log(@NonNull String tag,
                             @NonNull String action,
                             @NonNull String message,
                             @Nullable String accountId,
                             @NonNull IapException exceptionIap,
                             @Nullable AuditParams auditParams);
    

}
