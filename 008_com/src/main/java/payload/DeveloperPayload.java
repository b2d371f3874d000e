/*
 * Holds an app-key hash and a payment sequence, and converts them to and from Base64-encoded JSON
 * under the keys "ak" and "ps". The raw-key constructor stores the key's MD5 hash. The JSON and
 * encoded-string constructors store "ak" exactly as read, so matchesAppKey hashes its argument
 * before comparing. Encoding with encode() and reading the result back through the String
 * constructor restores both fields.
 */
package payload;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperPayload {

    private static final String KEY_APP_KEY = "ak";
    private static final String KEY_PAYMENT_SEQ = "ps";

    @NonNull
    private final String appKey;
    @NonNull
    private final String paymentSeq;

    /**
     * Hashing here means the raw key never reaches toJson or encode.
     */
    public DeveloperPayload(@NonNull String appKey, @NonNull String paymentSeq) throws NoSuchAlgorithmException {
        this.appKey = md5Hash(appKey);
        this.paymentSeq = paymentSeq;
    }

    public DeveloperPayload(@NonNull JSONObject json) throws JSONException {
        appKey = json.getString(KEY_APP_KEY);
        paymentSeq = json.getString(KEY_PAYMENT_SEQ);
    }

    /**
     * Uses NO_WRAP like encode. new String(byte[]) decodes with the platform default charset,
     * mirroring getBytes() in encode.
     */
    public DeveloperPayload(@NonNull String encodedPayload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP))));
    }

    @NonNull
    private JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(KEY_APP_KEY, appKey)
                .put(KEY_PAYMENT_SEQ, paymentSeq);
    }

    @NonNull
    private static String md5Hash(@NonNull String appKey) throws NoSuchAlgorithmException {
        return HashAlgorithm.md5().hash(appKey).toString();
    }

    /**
     * Example: a payload built with key K stores md5(K), so matchesAppKey(K) compares equal
     * strings and any other key compares unequal.
     */
    public boolean matchesAppKey(@NonNull String appKey) throws NoSuchAlgorithmException {
        return this.appKey.equals(md5Hash(appKey));
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * Encodes the current {@link DeveloperPayload} to an encoded developer payload.
     *
     * @return the encoded developer payload.
     */
    @NonNull
    public String encode() throws JSONException {
        return Base64.encodeToString(toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the stored hash, not the raw key, under the labels mAppKey and mPaymentSeq.
        return "DeveloperPayload{" +
                "mAppKey='" + appKey + '\'' +
                ", mPaymentSeq='" + paymentSeq + '\'' +
                '}';
    }
}
