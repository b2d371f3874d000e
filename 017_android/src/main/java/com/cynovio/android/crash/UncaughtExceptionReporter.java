package com.cynovio.android.crash;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioLog;

/**
 * 처리되지 않은 예외(Unhandled exception)이 발생할 경우에 에러 로그를 서버로 전송하는 기능을 제공하는 클래스로 {@link CrashReporter}의 구현체 클래스입니다.
 *
 */
public class UncaughtExceptionReporter implements CrashReporter {
    private static final String TAG = "UncaughtExceptionReporter";

    @NonNull
    private final ExceptionHandler exceptionHandler;
    @NonNull
    private final DumpCreator dumpCreator;
    @NonNull
    private final CrashLogger crashLogger;

    /**
     * {@code UncaughtExceptionReporter} 객체를 생성합니다.
     *
     * @param exceptionHandler 예외 핸들러 {@link ExceptionHandler}
     * @param dumpCreator 덤프 생성자 {@link DumpCreator}
     * @param crashLoggerImpl {@link CrashLogger} 구현 클래스 객체
     */
    public UncaughtExceptionReporter(
            @NonNull ExceptionHandler exceptionHandler,
            @NonNull DumpCreator dumpCreator,
            @NonNull CrashLogger crashLoggerImpl
    ) {
        this.exceptionHandler = exceptionHandler;
        this.dumpCreator = dumpCreator;
        this.crashLogger = crashLoggerImpl;
    }

    /**
     * Runs on the thread that threw, from inside the uncaught exception handler. With
     * NhnCrashLogger, sendCrashData blocks until the send result arrives or the timeout passes,
     * before the previous handler runs.
     */
    private void reportException(@NonNull Throwable exception) {
        final byte[] dump = dumpCreator.createDump(exception);
        CynoVioLog.d(TAG, "Dump data size: " + dump.length + " bytes");
        
        // NO_WRAP keeps the encoded dump on one line. Base64 grows the size by about 4/3, so a
        // 3000 byte dump becomes 4000 characters.
        final String encodeDump = Base64.encodeToString(dump, Base64.NO_WRAP);
        CynoVioLog.d(TAG, "Base64 dump data size: " + encodeDump.length() + " bytes");

        final CrashReport crashData = CrashReport.builder()
                .setMessage(exception.toString())
                .setStyle("android-java")
                .setSymbolMethod("proguard")
                .setDumpData(encodeDump)
                .build();

        crashLogger.sendCrashData(crashData);
    }

    /**
     * {@code UncaughtExceptionReporter} 객체를 생성합니다.
     *
     * @param dumpCreator 덤프 생성자 {@link DumpCreator}
     * @param crashLogger {@link CrashLogger} 구현 클래스 객체
     * @return {@code UncaughtExceptionReporter} 객체
     */
    public static UncaughtExceptionReporter create(
        @NonNull DumpCreator dumpCreator,
        @NonNull CrashLogger crashLogger
    ) {
        // DefaultExceptionHandler installs itself as the process-wide default uncaught exception
        // handler when start() registers a listener.
        return new UncaughtExceptionReporter(new DefaultExceptionHandler(), dumpCreator, crashLogger);
    }

    /**
     * 에러 로그 전송을 시작합니다.
     */
    @Override
    public void start() {
        ExceptionHandler.Listener listener = new ExceptionHandler.Listener() {
            @Override
            public void onException(@NonNull Throwable e) {
                reportException(e);
            }
        };

        // Nothing is reported until this runs. Exceptions thrown before start() go only to the
        // earlier default handler.
        exceptionHandler.register(listener);
    }

    /**
     * Crash 핸들러가 등록된 뒤 예외를 처리중인지 여부를 반환합니다.
     *
     * @return 예외를 처리중이면 true, 그렇지 않으면 false
     */
    public boolean isHandling() {
        return exceptionHandler.isHandling();
    }
}
