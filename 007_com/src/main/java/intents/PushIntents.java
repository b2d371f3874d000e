package intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.notification.util.NotificationUtils;

/**
 * Message 이동에 사용될 Intent 를 생성할 수 있는 Utility 입니다.
 */
public class PushIntents {

    /**
     * Push Activity PendingIntent 를 생성합니다.
     *
     * @param context       Context
     * @param activityIntent moveIntent
     * @return 생성된 PendingIntent
     */
    @NonNull
    public static PendingIntent getActivityPendingIntent(@NonNull Context context, @NonNull Intent activityIntent) {
        return PendingIntent.getActivity(context, createRequestCode(), activityIntent, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Push Service PendingIntent 를 생성합니다.
     *
     * @param context       Context
     * @param serviceIntent moveIntent
     * @return 생성된 PendingIntent
     */
    @NonNull
    public static PendingIntent getServicePendingIntent(@NonNull Context context, @NonNull Intent serviceIntent) {
        return PendingIntent.getService(context, createRequestCode(), serviceIntent, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Default Push Broadcast PendingIntent 를 생성합니다.
     *
     * @param context           Context
     * @param broadcastIntent   moveIntent
     * @return 생성된 PendingIntent
     */
    @NonNull
    public static PendingIntent getDefaultBroadcastIntent(@NonNull Context context, @NonNull Intent broadcastIntent) {
        return getBroadcastPendingIntent(context, broadcastIntent, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Push Broadcast PendingIntent 를 생성합니다.
     *
     * @param context           Context
     * @param broadcastIntent   moveIntent
     * @param flags             PendingIntent Flags.
     * @return 생성된 PendingIntent
     */
    @NonNull
    public static PendingIntent getBroadcastPendingIntent(@NonNull Context context, @NonNull Intent broadcastIntent, int flags) {
        // Flags are passed through unchanged, so on Android 12 and later the caller must include a
        // mutability flag.
        return PendingIntent.getBroadcast(context, createRequestCode(), broadcastIntent, flags);
    }

    /**
     * URL 주소를 열기 위한 View Action Intent 를 생성합니다.
     *
     * @param uriString URL
     * @return View Intent
     */
    @NonNull
    public static Intent createViewIntent(@NonNull String uriString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriString));
        // NEW_TASK is required when this is started from a non-Activity context such as a receiver
        // or service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Application 을 실행하기 위한 Intent  를 생성합니다.
     *
     * @param context Context
     * @return Application 실행 Intent
     */
    @Nullable
    public static Intent getLaunchIntent(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        // Null when the package has no launcher activity.
        return packageManager.getLaunchIntentForPackage(context.getPackageName());
    }

    // Android 12 (API 31) 이상에서는 PendingIntent 에 FLAG_IMMUTABLE 을 추가합니다.
    private static int withMutableFlag(int flags) {
        // Android 12 and later reject a PendingIntent that declares neither FLAG_MUTABLE nor
        // FLAG_IMMUTABLE, so FLAG_IMMUTABLE is added there; older versions get the flags
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        return flags;
    }

    /**
     * The request code is part of a PendingIntent's identity, so varying it keeps equal intents
     * from sharing one PendingIntent and overwriting each other's extras under
     * FLAG_UPDATE_CURRENT.
     */
    private static int createRequestCode() {
        return NotificationUtils.createNewId();
    }
}
