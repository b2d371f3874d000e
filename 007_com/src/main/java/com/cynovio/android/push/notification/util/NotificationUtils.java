package com.cynovio.android.push.notification.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.util.TextUtil;

import java.security.SecureRandom;
import java.util.List;

/**
 * Utility class for notification
 */
public final class NotificationUtils {
    private static final String TAG = "NotificationUtils";

    private NotificationUtils() {
    }

    /**
     * Create unique notification ID
     *
     * @return Unique notification ID
     */
    public static int createNewId() {
        // Masking the sign bit keeps IDs in 0..2147483647. Collisions are unlikely but not
        // excluded.
        return new SecureRandom().nextInt() & Integer.MAX_VALUE;
    }

    /**
     * Returns the name of the app.
     *
     * @param context Context
     * @return App name
     */
    @NonNull
    public static String getApplicationName(@NonNull Context context) {
        return context.getApplicationInfo()
                      .loadLabel(context.getPackageManager())
                      .toString();
    }

    /**
     * Returns the icon of the app.
     *
     * @param context Context
     * @return Application icon resource ID
     */
    @DrawableRes
    public static int getApplicationIcon(@NonNull Context context) {
        try {
            int icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;

            // Non-positive icon IDs collapse to 0, the same value returned when lookup fails, so 0
            // means no icon.
            return icon > 0 ? icon : 0;
        } catch (Exception e) {
            PushLog.e(TAG, "getDefaultSmallIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);

            return 0;
        }
    }

    /**
     * Convert the priority value to Notification Importance.
     *
     * @param priority Priority level
     * @return Notification Importance
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static int getNotificationImportance(int priority) {
        // PRIORITY_HIGH and any unknown value fall to the default branch and map to
        // IMPORTANCE_HIGH.
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;

            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;

            case NotificationCompat.PRIORITY_DEFAULT:
                return NotificationManager.IMPORTANCE_DEFAULT;

            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;

            default:
                return NotificationManager.IMPORTANCE_HIGH;
        }
    }

    /**
     * Extract the ID of the resource from the resource name.
     *
     * @param context Context
     * @param resource Resource name or a full path of the resource
     * @param typeName Resource type
     * @return ID of resource
     */
    public static int getResourceId(@NonNull Context context, @Nullable String resource, @NonNull String typeName) {
        if (TextUtils.isEmpty(resource)) {
            return 0;
        }

        // Strips any directory and extension so a path works as well as a name. With "/" as
        // separator, "res/drawable/icon.png" becomes "icon".
        String separator = System.getProperty("file.separator");
        if (!TextUtil.isEmpty(separator)) {
            int index = resource.lastIndexOf(separator);
            if (index != -1) {
                resource = resource.substring(index + 1);
            }
        }

        int dotIndex = resource.lastIndexOf(".");
        if (dotIndex >= 0) {
            resource = resource.substring(0, dotIndex);
        }

        // getIdentifier returns 0 when the app package has no resource of that name and type.
        return context.getResources()
                      .getIdentifier(resource, typeName, context.getPackageName());
    }

    /**
     * Request the navigate to URL.
     *
     * @param context Context
     * @param url URL
     * @return {@code true} if successful, otherwise {@code false}.
     */
    public static boolean openURL(@NonNull Context context, @Nullable String url) {
        if (TextUtil.isEmpty(url)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            PushLog.e(TAG, "Context has no PackageManager.");

            return false;
        }

        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

        // NEW_TASK is needed because the context may not be an activity.
        openURL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // When the app declares receivers for this VIEW intent, each one gets an explicit
        // broadcast and no activity is started. Otherwise the URL opens in an activity. Returns
        // true once dispatched, not once handled.
        List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(openURL, 0);
        if (broadcastReceivers.size() > 0) {
            for (ResolveInfo ri : broadcastReceivers) {
                try {
                    Intent broadcast = openURL.setClass(context, Class.forName(ri.activityInfo.name))
                                              .setData(Uri.parse(url));
                    context.sendBroadcast(broadcast);
                } catch (ClassNotFoundException e) {
                    // Receivers whose class cannot be loaded are skipped.
                }
            }
        } else {
            context.startActivity(openURL);
        }

        return true;
    }
}
