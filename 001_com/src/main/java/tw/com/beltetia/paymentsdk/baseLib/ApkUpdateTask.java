package tw.com.beltetia.paymentsdk.baseLib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the payment module from the payment server into the app's files and keeps its version;
 * the outcome goes to DownLoadFinish or DownLoadFailure.
 */
public class ApkUpdateTask extends AsyncTask<Void, Void, String> {

    private static final String PREFERENCES = "tw.com.beltetia.paymentsdk.PaymentApp";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_VERSION_NAME = "versionName";

    private final DownloadCallback callback;
    private final File apkFile;
    private final SharedPreferences preferences;

    public <A extends Activity & DownloadCallback> ApkUpdateTask(A activity) {
        this.callback = activity;
        this.apkFile = Config.apkFile(activity);
        this.preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A module already on the device is checked against the server before it is used; without one
     * it is downloaded at once.
     */
    public boolean shouldCheckVersion() {
        return apkFile.exists();
    }

    /**
     * The server holds a newer module than the one on the device.
     */
    public boolean needsUpdate(int code) {
        return code > preferences.getInt(KEY_VERSION_CODE, 0);
    }

    /**
     * The module on the device could not be loaded: the next run downloads it anew.
     */
    public void prepareRedownload() {
        apkFile.delete();
        preferences.edit().clear().apply();
    }

    /**
     * The version name of the module on the device (null before a download).
     */
    public String getApkVersion() {
        return preferences.getString(KEY_VERSION_NAME, null);
    }

    @Override
    protected String doInBackground(Void... unused) {
        File part = new File(apkFile.getPath() + ".part");
        try {
            JSONObject version = CheckVersionTask.readVersion();
            try (OutputStream out = new FileOutputStream(part)) {
                CheckVersionTask.download(new URL(version.getString("url")), out);
            }
            if (!part.renameTo(apkFile)) {
                throw new IOException("Cannot write " + apkFile);
            }
            preferences.edit()
                    .putInt(KEY_VERSION_CODE, version.getInt("versionCode"))
                    .putString(KEY_VERSION_NAME, version.getString("versionName"))
                    .apply();
            return null;
        } catch (IOException | JSONException e) {
            part.delete();
            return "Download failed: " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String failure) {
        if (failure == null) {
            callback.DownLoadFinish();
        } else {
            callback.DownLoadFailure(failure);
        }
    }
}
