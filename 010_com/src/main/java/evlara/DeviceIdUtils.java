/*
 * Supplies a device id kept in push preferences and creates one when needed. A new id comes from
 * the core manager and, if the app manifest defines the salt meta-data entry, is replaced by a
 * name-based UUID of the id joined with that salt. Both public methods lock on the class, so a
 * read-generate-store run can't interleave with a set.
 */
package evlara;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CoreManager;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtils {
    private static final String TAG = "DeviceId";
    private static final String SALT_META_DATA_KEY = "com.cynovio.sdk.push.deviceId.salt";

    private DeviceIdUtils() {
    }

    public static synchronized void setDeviceId(@NonNull Context context, @Nullable String deviceId) {
        // Null or empty input falls back to a generated id rather than storing an empty value.
        if (TextUtil.isEmpty(deviceId)) {
            // device id 값이 설정되지 않은 경우 직접 생성한다.
            deviceId = generateDeviceId(context);
        }
        PushPreferences.getPreferences(context).putDeviceId(deviceId);
    }

    public static synchronized @NonNull String getDeviceId(@NonNull Context context) {
        // 저장된 deviceId 가 없으면 새로 생성하여 저장한다.
        PushPreferences preferences = PushPreferences.getPreferences(context);
        String deviceId = preferences.getDeviceId();
        // Only null starts generation; a stored empty string is returned unchanged.
        if (deviceId == null) {
            deviceId = generateDeviceId(context);
            preferences.putDeviceId(deviceId);
        }
        return deviceId;
    }

    private static @NonNull String generateDeviceId(@NonNull Context context) {
        String deviceId = CoreManager.getInstance().getDeviceId(context);
        String salt = getSalt(context);
        if (salt != null) {
            // The same base id and salt always give the same version 3 UUID, so regenerating is
            // repeatable.
            String nameSource = deviceId + "-" + salt;
            try {
                deviceId = UUID.nameUUIDFromBytes(nameSource.getBytes("UTF-8")).toString();
            } catch (UnsupportedEncodingException e) {
                // On failure the unsalted id from the core manager is returned.
                PushLog.e(TAG, "fail to create deviceId with salt", e);
            }
        }
        return deviceId;
    }

    private static @Nullable String getSalt(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        ApplicationInfo appInfo = null;
        try {
            appInfo = appContext.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry or absent meta-data means no salt, so the unsalted id is
            // used.
            return null;
        }

        Bundle bundle = appInfo.metaData;
        if (bundle == null) {
            return null;
        }
        return bundle.getString(SALT_META_DATA_KEY);
    }
}
