/*
 * Collects the device's memory, internal storage and default display state from Android system
 * services and formats each as a one-line text tagged in brackets, such as "[Runtime memory] ...".
 * Each getter reads fresh values on every call and needs no particular call order. The Context
 * from the constructor is used only by the ActivityManager and WindowManager lookups. When one of
 * those lookups returns null, the getter returns a "No Information" line instead of throwing.
 */
package com.cynovio.android.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Android Device 정보를 제공하기 위한 {@link DeviceInfoProvider}의 구현체 클래스입니다.
 *
 */
public class AndroidDeviceInfoProvider implements DeviceInfoProvider {
    /**
     * Kept for the provider's whole lifetime and used only to call getSystemService.
     */
    private final Context context;

    /**
     * {@code AndroidDeviceInfoProvider} 객체를 생성합니다.
     *
     * @param context {@link Context}
     */
    public AndroidDeviceInfoProvider(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Turns the display's rotation constant into its Surface constant name; any other value falls
     * to the default branch and is printed as its raw number, so the output always holds some
     * rotation text.
     */
    private static String rotationName(@NonNull Display display) {
        final int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return "ROTATION_0";
            case Surface.ROTATION_90:
                return "ROTATION_90";
            case Surface.ROTATION_180:
                return "ROTATION_180";
            case Surface.ROTATION_270:
                return "ROTATION_270";
            default:
                return String.valueOf(rotation);
        }
    }

    /**
     * 런타임 메모리 정보를 반환합니다.
     *
     * @return 메모리 정보 문자열
     */
    @Override
    public String getRuntimeMemoryInfo() {
        // Runtime values are bytes divided by 1024 and truncated; 10,485,760 total and 4,194,304
        // free give total 10240kB and free 4096kB. Used is then 6144kB, taken from the already
        // truncated kB values.
        final long runtimeTotal = Runtime.getRuntime().totalMemory() / 1024;
        final long runtimeFree = Runtime.getRuntime().freeMemory() / 1024;
        final long runtimeUsed = runtimeTotal - runtimeFree;

        return "[Runtime memory] total: " + runtimeTotal + "kB, used: " + runtimeUsed + "kB, free: " + runtimeFree + "kB";
    }

    /**
     * 액티비티 메모리 정보를 반환합니다.
     *
     * @return 액티비티 메모리 정보 문자열
     */
    @Override
    public String getActivityMemoryInfo() {
        // getSystemService can return null; that case falls through to the fallback line.
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // Fills the memoryInfo object passed in, rather than returning a new one.
            am.getMemoryInfo(memoryInfo);

            // availMem is in bytes, so it is divided to kB like the runtime figures.
            final long availableMemory = memoryInfo.availMem / 1024;
            final boolean isLowMemory = memoryInfo.lowMemory;

            return "[MemoryInfo] " + "availMem: " + availableMemory + "kB, " + "lowMemory: " + isLowMemory;
        }

        return "[MemoryInfo] No Information";
    }

    /**
     * {@link Debug#getMemoryInfo(Debug.MemoryInfo)}에서 반환한 정보를 반환합니다.
     *
     * @return {@link Debug#getMemoryInfo(Debug.MemoryInfo)}에서 반환한 정보 문자열
     */
    @Override
    public String getDebugMemoryInfo() {
        // Debug.MemoryInfo reports its Pss and Dirty fields in kB already, so they are printed
        // without conversion.
        final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        return "[Debug.MemoryInfo] " +
                "dalvikPss: " + memoryInfo.dalvikPss + "kB, " +
                "dalvikPrivateDirty: " + memoryInfo.dalvikPrivateDirty + "kB, "
                + "dalvikSharedDirty: " + memoryInfo.dalvikSharedDirty + "kB, "
                + "nativePss: " + memoryInfo.nativePss + "kB, "
                + "nativePrivateDirty: " + memoryInfo.nativePrivateDirty + "kB, "
                + "nativeSharedDirty: " + memoryInfo.nativeSharedDirty + "kB, "
                + "otherPss: " + memoryInfo.otherPss + "kB, "
                + "otherPrivateDirty: " + memoryInfo.otherPrivateDirty + "kB, "
                + "otherSharedDirty: " + memoryInfo.otherSharedDirty + "kB";
    }

    /**
     * 디스크 정보를 반환합니다.
     *
     * @return 디스크 정보 문자열
     */
    @Override
    public String getDiskInfo() {
        final String diskName;

        String diskInfo;
        File diskDir;

        diskName = "Internal Disk";
        // Measures the partition that holds the data directory; the label is fixed, so this line
        // is always tagged Internal Disk.
        diskDir = Environment.getDataDirectory();

        if (diskDir != null) {
            final StatFs stats = new StatFs(diskDir.getPath());

            final long blockSize = stats.getBlockSize();
            final long totalBlockCount = stats.getBlockCount();
            final long availableBlockCount = stats.getAvailableBlocks();
            // Available blocks are those usable by apps, so blocks reserved by the system are
            // counted as used here.
            final long usedBlockCount = totalBlockCount - availableBlockCount;

            // Block counts are multiplied by block size as long values before dividing to kB. With
            // 4096-byte blocks, 1,000,000 total and 250,000 available, this gives total
            // 4,000,000kB, used 3,000,000kB and free 1,000,000kB.
            final long totalSize = (totalBlockCount * blockSize) / 1024;
            final long usedSize = (usedBlockCount * blockSize) / 1024;
            final long freeSize = (availableBlockCount * blockSize) / 1024;

            diskInfo = "[DiskInfo." + diskName + "]" + " total: " + totalSize + "kB, " + "used: " + usedSize + "kB, " + "free: " + freeSize + "kB";
        } else {
            diskInfo = "[DiskInfo] " + diskName + " No information";
        }

        return diskInfo;
    }

    /**
     * 디스플레이 정보를 반환합니다.
     *
     * @return 디스플레이 정보 문자열
     */
    @Override
    public String getDisplayInfo() {
        // A null WindowManager leads to the fallback line instead of an exception.
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            final Display display = wm.getDefaultDisplay();

            Point size = new Point();
            // getSize fills the Point with width in x and height in y, in pixels.
            display.getSize(size);

            int id = display.getDisplayId();
            int width = size.x;
            int height = size.y;

            // Every field is prefixed with the display id, e.g. "[Display] 0.height: 1920,
            // 0.width: 1080, 0.rotation: ROTATION_0".
            return "[Display] " + id + ".height: " + height + ", " + id + ".width: " + width + ", " + id + ".rotation: " + rotationName(display);
        }
        return "[Display] No Information";
    }
}
