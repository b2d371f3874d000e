package com.cynovio.android.iap.google.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;

/**
 * IAP 감사 로그를 기록하는 AuditLogger 추상 클래스입니다.
 */
public abstract class AuditLogger {
    /**
     * AuditLogger 구현 인스턴스를 생성합니다.
     *
     * @param iapClient {@link GoogleIapClient} 클래스 인스턴스입니다.
     * @return Logger를 반환합니다.
     */
    public static AuditLogger createLogger(@NonNull GoogleIapClient iapClient) {
        // Every call builds a new LoggingAuditLogger, so a caller that wants one logger should
        // keep the result. The client must also be an IapClient, because the logger casts it to
        // read the context, app key, service zone and store code. If it is not, construction
        // throws ClassCastException. The returned logger writes plain and parameter entries at
        // DEBUG and exception entries at ERROR.
        return new LoggingAuditLogger(iapClient);
    }

    /**
     * 일반 로그를 기록합니다.
     *
     * @param taskName   작업 이름입니다.
     * @param actionName 동작 이름입니다.
     * @param message    로그 메시지입니다.
     * @param account    {@linkplain IapAccount IAP 계정 정보} 입니다.
     */
    public abstract void log(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                             @Nullable IapAccount account);

    /**
     * 추가 매개 변수가 있는 일반 로그를 기록합니다.
     *
     * @param taskName   작업 이름입니다.
     * @param actionName 동작 이름입니다.
     * @param message    로그 메시지입니다.
     * @param account    {@linkplain IapAccount IAP 계정 정보} 입니다.
     * @param params     로그에 기록할 매개 변수 {@linkplain AuditParams augmented parameters} 입니다.
     */
    public abstract void logWithParams(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                                       @Nullable IapAccount account, @Nullable AuditParams params);

    /**
     * 예외와 함께 일반 로그를 기록합니다.
     *
     * @param taskName   작업 이름입니다.
     * @param actionName 동작 이름입니다.
     * @param message    로그 메시지입니다.
     * @param account    {@linkplain IapAccount IAP 계정 정보} 입니다.
     * @param exception  로깅할 예외 정보입니다.
     */
    public abstract void logException(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                                      @Nullable IapAccount account, @NonNull IapException exception);

    /**
     * 예외 및 매개 변수가 있는 일반 로그를 기록합니다.
     *
     * @param taskName   작업 이름입니다.
     * @param actionName 동작 이름입니다.
     * @param message    로그 메시지입니다.
     * @param account    {@linkplain IapAccount IAP 계정 정보} 입니다.
     * @param exception  로깅할 예외 정보입니다.
     * @param params     로그에 기록할 매개 변수 {@linkplain AuditParams augmented parameters} 입니다.
     */
    public abstract void logExceptionWithParams(@NonNull String taskName, @NonNull String actionName, @NonNull String message,
                                                @Nullable IapAccount account, @NonNull IapException exception,
                                                @Nullable AuditParams params);
}
