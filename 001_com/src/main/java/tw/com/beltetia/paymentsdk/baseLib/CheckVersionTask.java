package tw.com.beltetia.paymentsdk.baseLib;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the payment server for the version of the payment module and hands its version code to
 * DoSyncResult (-1 when the server can't be asked).
 */
public class CheckVersionTask extends AsyncTask<Void, Void, Integer> {

    private final DownloadCallback callback;

    public <A extends Activity & DownloadCallback> CheckVersionTask(A activity) {
        this.callback = activity;
    }

    /**
     * The server's answer: versionCode, versionName and the url of the module.
     */
    static JSONObject readVersion() throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        download(new URL(Config.SERVER_URL + "/paymentapp/version"), out);
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    static void download(URL url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected Integer doInBackground(Void... unused) {
        try {
            return readVersion().getInt("versionCode");
        } catch (IOException | JSONException e) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        callback.DoSyncResult(code);
    }
}
