/*
 * Builds a crash dump as text: a block of Build fields, then the five lines from the injected
 * DeviceInfoProvider, then the throwable's stack trace, all encoded as bytes. Every info line ends
 * with a newline, so the stack trace starts on a line of its own. UncaughtExceptionReporter
 * Base64-encodes the returned bytes before sending them.
 */
package com.cynovio.android.crash;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Crash 로그 전송 시 필요한 정보를 포함한 stack trace 문자열을 생성하는 클래스입니다.
 *
 */
public class DeviceInfoDumpCreator implements DumpCreator {
    private final DeviceInfoProvider deviceInfoProvider;

    /**
     * {@code DeviceInfoDumpCreator} 객체를 생성합니다.
     *
     * @param deviceInfoProvider 디바이스 정보 제공자 {@link DeviceInfoProvider}
     */
    public DeviceInfoDumpCreator(@NonNull DeviceInfoProvider deviceInfoProvider) {
        this.deviceInfoProvider = deviceInfoProvider;
    }

    /**
     * The field order here fixes the layout of the dump text, one "NAME: value" line each.
     */
    private String buildDeviceInfo() {
        StringBuilder sb = new StringBuilder();

        // 디바이스 정보
        sb.append("Product: ").append(Build.PRODUCT).append('\n');
        sb.append("CPU_ABI: ").append(Build.CPU_ABI).append('\n');
        sb.append("TAGS: ").append(Build.TAGS).append('\n');
        // VERSION_CODES.BASE is a fixed SDK constant, not a value read from the device; the
        // running level is in the SDK line below.
        sb.append("VERSION_CODES.BASE: ").append(Build.VERSION_CODES.BASE).append('\n');
        sb.append("MODEL: ").append(Build.MODEL).append('\n');
        sb.append("SDK: ").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append('\n');

        sb.append("DEVICE: ").append(Build.DEVICE).append('\n');
        sb.append("DISPLAY: ").append(Build.DISPLAY).append('\n');
        sb.append("BRAND: ").append(Build.BRAND).append('\n');
        sb.append("BOARD: ").append(Build.BOARD).append('\n');
        sb.append("FINGERPRINT: ").append(Build.FINGERPRINT).append('\n');
        sb.append("ID: ").append(Build.ID).append('\n');
        sb.append("MANUFACTURER: ").append(Build.MANUFACTURER).append('\n');
        sb.append("USER: ").append(Build.USER).append('\n');

        // 시스템 메모리 정보
        sb.append(deviceInfoProvider.getRuntimeMemoryInfo()).append('\n');
        sb.append(deviceInfoProvider.getActivityMemoryInfo()).append('\n');
        sb.append(deviceInfoProvider.getDebugMemoryInfo()).append('\n');

        sb.append(deviceInfoProvider.getDiskInfo()).append('\n');
        sb.append(deviceInfoProvider.getDisplayInfo()).append('\n');

        return sb.toString();
    }

    /**
     * 예외 객체를 이용해서 덤프 바이트 스트림을 만듭니다.
     *
     * @param throwable 예외 객체
     * @return 덤프 바이트 스트림
     */
    @Override
    public byte[] createDump(@NonNull Throwable throwable) {
        String deviceInfo = buildDeviceInfo();
        // getStackTraceString includes the chained causes of the throwable.
        String stackTrace = Log.getStackTraceString(throwable);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return (deviceInfo+stackTrace).getBytes();
    }
}
