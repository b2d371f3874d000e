package com.cynovio.android.iap.onestore.external.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.onestore.OneStoreClient;

/**
 * 로그를 전송하는 인터페이스를 제공한다.
 */
public abstract class AuditLogger {

    /**
     * AuditLogger의 인스턴스를 생성한다.
     *
     * @param oneStoreClient {@link OneStoreClient} 객체
     * @return {@link AuditLogger} 객체
     */
    @NonNull
    public static AuditLogger create(@NonNull OneStoreClient oneStoreClient) {
        // Each call builds a new DefaultAuditLogger. The client passed in must also be an
        // IapClient, because the default logger casts it to read the context, app key, service
        // zone and store code; any other implementation fails with a ClassCastException.
        return new DefaultAuditLogger(oneStoreClient);
    }

    /**
     * 디버그 로그를 전송한다.
     *
     * @param taskName    작업 이름
     * @param actionName  액션 이름
     * @param message     로그 메시지
     * @param userId      사용자 식별 ID
     * @param auditParams 로그 전송 시 추가할 파라미터를 갖는 객체
     */
    public abstract void logDebug(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                                  @Nullable String userId, @Nullable AuditParams auditParams);

    /**
     * 디버그 로그를 전송한다.
     *
     * @param taskName   작업 이름
     * @param actionName 액션 이름
     * @param message    로그 메시지
     * @param userId     사용자 식별 ID
     */
    public abstract void logDebug(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                                  @Nullable String userId);

    /**
     * 에러 로그를 전송한다.
     *
     * @param taskName    작업 이름
     * @param actionName  액션 이름
     * @param message     로그 메시지
     * @param userId      사용자 식별 ID
     * @param e           예외 객체
     * @param auditParams 로그 전송 시 추가할 파라미터를 갖는 객체
     */
    public abstract void logError(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                                  @Nullable String userId, @NonNull IapException e,
                                  @Nullable AuditParams auditParams);

    /**
     * 에러 로그를 전송한다.
     *
     * @param taskName   작업 이름
     * @param actionName 액션 이름
     * @param message    로그 메시지
     * @param userId     사용자 식별 ID
     * @param e          예외 객체
     */
    public abstract void logError(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                                  @Nullable String userId, @NonNull IapException e);


}
