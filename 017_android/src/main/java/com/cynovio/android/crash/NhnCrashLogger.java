package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.crash.session.SessionIdProvider;

import java.util.Map;
import java.util.UUID;

/**
 * {@link CrashLogger} 인터페이스의 기본 구현체 클래스입니다.
 *
 */
public class NhnCrashLogger implements CrashLogger {
    private static final String LOG_TAG = "CynoVioCrashLogger";
    /**
     * Upper bound on how long sendCrashData blocks the calling thread while waiting for the send
     * result.
     */
    private static final long TIMEOUT_MS = 10000L;

    @NonNull
    private final Object lock = new Object();
    @NonNull
    private final SessionIdProvider sessionProvider;
    @NonNull
    private final Logger logger;
    @Nullable
    private CrashDataAdapter crashDataAdapter;

    /**
     * Holds a value only while sendCrashData is waiting. onLogEntry compares incoming results
     * against it, so only the matching crash log wakes the sender.
     */
    @Nullable
    private String pendingTransactionId;

    /**
     * {@code NhnCrashLogger} 객체를 생성합니다.
     *
     * @param logger {@link Logger} 객체
     * @param sessionProvider {@link SessionIdProvider} 객체
     */
    public NhnCrashLogger(
        @NonNull Logger logger,
        @NonNull SessionIdProvider sessionProvider
    ) {
        this.logger = logger;
        this.sessionProvider = sessionProvider;
    }

    /**
     * Crash Data를 이용해서 Crash 로그를 서버로 전송합니다.
     *
     * @param crashData Crash 로그 전송에서 필요한 원시 데이터
     */
    @Override
    public void sendCrashData(@NonNull CrashReport crashData) {
        // Crash 로그를 전송한 뒤 전송 결과가 오거나 타임아웃 10초가 지날 때까지 블로킹한다.
        synchronized (lock) {
            // 1. Crash 로그를 구분하기 위한 TransactionId 를 만들어 놓는다.
            pendingTransactionId = UUID.randomUUID().toString();
            // 2. Crash 로그를 서버로 전송한다.
            logCrashData(crashData, pendingTransactionId);
            // 3. Crash 로그가 전송 성공/실패에 관계 없이 타임아웃 10초 이내에는 다시 깨도록 한다.
            try {
                // wait releases the lock so onLogEntry can take it and notify. If no matching
                // result arrives, the thread wakes after TIMEOUT_MS anyway. After an interrupt,
                // the code logs the stack trace and carries on.
                lock.wait(TIMEOUT_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Cleared so a late result carrying this ID no longer matches.
            pendingTransactionId = null;
        }
    }



    /**
     * Crash 데이터를 로그를 전송합니다.
     *
     * @param crashData 크래시 원시데이터
     * @param transactionId 로그 전송 성공 / 실패를 구분하기 위한 트랜잭션 ID.
     */
    @VisibleForTesting
    void logCrashData(@NonNull CrashReport crashData, @NonNull String transactionId) {
        String logType;
        String sessionId = null;
        if (sessionProvider.isSessionCreated()) {
            // 세션이 생성된 이후 발생한 Crash 로그는 Crash 로그 명칭과 세션 ID 포함.
            logType = "CRASH";
            sessionId = sessionProvider.getSessionId();
        } else {
            // 세션이 생성되기 이전에 발생한 Crash 로그 (비활성화 상태의 Crash 로그)는 세션 ID 가 없거나, 로그 명칭이 다른 값을 가진다.
            logType = "CRASH_FROM_INACTIVATED_STATE";
        }
        // A session can be reported as created yet return an empty ID. That case is also sent as
        // an inactive-state crash without a session ID.
        if (TextUtil.isEmpty(sessionId)) {
            // 세션이 없는 경우 비활성화 상태의 Crash 로그이다.
            logType = "CRASH_FROM_INACTIVATED_STATE";
        }

        // Stays null when no adapter is set.
        Map<String, Object> userFields = null;
        if (crashDataAdapter != null) {
            userFields = crashDataAdapter.getUserFields();
        }

        // Crash 로그 생성.
        CrashLog crashLog = new CrashLog.Builder()
                .setLogType(logType)
                .setLogMessage(crashData.getMessage())
                .setCrashStyle(crashData.getStyle())
                .setCrashSymbolMethod(crashData.getSymbolMethod())
                .setCrashDumpData(crashData.getDumpData())
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build();

        // 로그 전송
        logger.log(crashLog);
    }

    /**
     * 로그 전송 결과 콜백입니다. Crash 로그 전송 결과를 통해서 블로킹을 해제합니다.
     * @param log 로그
     */
    public void onLogEntry(@NonNull LogEntry log) {
        String transactionId = log.getTransactionId();
        // Results for other logs, or results without a transaction ID, are ignored and do not wake
        // the sender.
        if (transactionId != null && transactionId.equals(pendingTransactionId)) {
            CynoVioLog.i(LOG_TAG, "Crash log transfer was successful.");
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * {@link CrashDataAdapter} 를 설정합니다.
     *
     * @param crashDataAdapter Crash Data Adapter
     */
    public void setCrashDataAdapter(@Nullable CrashDataAdapter crashDataAdapter) {
        this.crashDataAdapter = crashDataAdapter;
    }

}
