package tw.com.beltetia.paymentsdk.baseLib;

import android.content.Context;

import com.cynovio.android.util.StringMerger;

import java.io.File;

/**
 * Names shared by the payment SDK: the result extra, the payment module file and the MyCard
 * payment server that serves the module.
 */
public final class Config {

    /**
     * The extra that carries the payment result (JSON) back to the caller.
     */
    public static final String PaySDK_Result = "PaySdkResult";

    /**
     * The payment module, kept in the app's files; PSDKApplication loads it from there.
     */
    static final String APK_NAME = "PaymentApp.apk";

    /**
     * The MyCard payment server; its address is the setting of this pair.
     */
    static final String SERVER_URL = StringMerger.mergeStrings("https://", "mycard-payment");

    /**
     * The module file, in the same folder PSDKApplication.LoadApk() reads.
     */
    static File apkFile(Context context) {
        File folder = context.getExternalFilesDir(null);
        return new File(folder != null ? folder : context.getFilesDir(), APK_NAME);
    }
}
