package torvinex;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Developer payload.
 */
public final class DeveloperPayload {
    /**
     * These short keys are the stored format. Renaming them would stop payloads already attached
     * to purchases from parsing.
     */
    private static final String KEY_APP_KEY = "ak";
    private static final String KEY_PAYMENT_SEQ = "ps";

    /**
     * Only the hash is held, never the plain app key. Every constructor leaves this field already
     * hashed.
     */
    @NonNull
    private final String appKeyHash;
    @NonNull
    private final String paymentSeq;

    /**
     * Constructor.
     *
     * @param appKey     App key.
     * @param paymentSeq Payment sequence.
     * @throws NoSuchAlgorithmException If the MD5 algorithm is unavailable.
     */
    public DeveloperPayload(@NonNull String appKey, @NonNull String paymentSeq) throws NoSuchAlgorithmException {
        this.appKeyHash = hashAppKey(appKey);
        this.paymentSeq = paymentSeq;
    }

    /**
     * Constructor.
     *
     * @param object The developer payload JSON object.
     * @throws JSONException If a required key is missing.
     */
    public DeveloperPayload(@NonNull JSONObject object) throws JSONException {
        // getString throws JSONException when a key is absent. The stored value is already a hash
        // and is not hashed again.
        this.appKeyHash = object.getString(KEY_APP_KEY);
        this.paymentSeq = object.getString(KEY_PAYMENT_SEQ);
    }

    /**
     * Constructor.
     *
     * @param developerPayload Developer payload.
     * @throws JSONException            If the string is not correctly formatted as JSON.
     * @throws IllegalArgumentException If the developer payload is not encoded by base-64 format.
     */
    public DeveloperPayload(@NonNull String developerPayload) throws JSONException {
        // Base64.decode throws IllegalArgumentException on malformed input, and
        // DeveloperPayloadUtil converts that into BadBase64Exception.
        this(new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))));
    }

    @NonNull
    private JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(KEY_APP_KEY, appKeyHash)
                .put(KEY_PAYMENT_SEQ, paymentSeq);
    }

    @NonNull
    private static String hashAppKey(@NonNull String appKey) throws NoSuchAlgorithmException {
        // Encoding and comparison both go through this method, so the hash matches only if it is
        // computed the same way on both sides.
        return HashAlgorithm.md5().hash(appKey).toString();
    }

    /**
     * Checks whether the hash of the given app key matches the hashed app key of this developer payload.
     *
     * @param appKey App key.
     * @return If the hashes match, this method returns {@code true}.
     * @throws NoSuchAlgorithmException If the MD5 algorithm is unavailable.
     */
    public boolean isSameAppKey(@NonNull String appKey) throws NoSuchAlgorithmException {
        return appKeyHash.equals(hashAppKey(appKey));
    }

    /**
     * Gets a payment sequence.
     *
     * @return Payment sequence.
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * Base-64 encoded developer payload.
     *
     * @return Encoded developer payload by base-64 format.
     * @throws JSONException If an error occurs when creating JSON.
     */
    @NonNull
    public String encode() throws JSONException {
        // NO_WRAP keeps the output on one line, matching the NO_WRAP flag used when decoding.
        return Base64.encodeToString(toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    @NonNull
    @Override
    public String toString() {
        // The mAppKey label shows the hash, not the plain app key.
        return "DeveloperPayload{" +
                "mAppKey='" + appKeyHash + '\'' +
                ", mPaymentSeq='" + paymentSeq + '\'' +
                '}';
    }
}
