/*
 * Base for signed POST requests to the payment server. Subclasses supply the address and body
 * through getUrl and getBody. This class adds the timeouts, a JSON content type, the app key, the
 * request time and a signature. The request time is fixed when the object is built and is used
 * both in the header and for signing, so the two match.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class MobillRequestPost implements HttpRequest {

	private static final int READ_TIMEOUT_MILLIS = 10000;
	private static final int CONNECT_TIMEOUT_MILLIS = 10000;

	@NonNull
	private final String appKey;

	@Nullable
	private final Map<String, String> headers;

	private final long requestTime;

	MobillRequestPost(@NonNull String appKey, @Nullable Map<String, String> headers) {
		this.appKey = appKey;
		this.headers = headers;
		// The time is taken once here, so every getHeaders call and every signature uses the same
		// value.
		this.requestTime = System.currentTimeMillis();
	}

	@NonNull
	public String getAppKey() {
		return appKey;
	}

	@NonNull
	public String getMethod() {
		return "POST";
	}

	public int getReadTimeout() {
		return READ_TIMEOUT_MILLIS;
	}

	public int getConnectTimeout() {
		return CONNECT_TIMEOUT_MILLIS;
	}

	@Nullable
	public Map<String, String> getHeaders() {
		// Builds a fresh map on each call; the fixed headers are put after the caller's, so they
		// replace any caller entry with the same name.
		Map<String, String> headers = new HashMap<>();
		if (this.headers != null) {
			headers.putAll(this.headers);
		}

		headers.put("Content-Type", "application/json");
		headers.put("X-NHN-TCIAP-AppKey", appKey);
		headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestTime));

		String signature = signature();
		// When signing fails, the signature header is left out instead of the request failing.
		if (signature != null) {
			headers.put("X-NHN-TCIAP-Signature", signature);
		}

		return headers;
	}

	@Nullable
	public String signature() {
		try {
			return MobillSigner.signRequest(this, requestTime);

		} catch (NoSuchAlgorithmException exception) {
			exception.printStackTrace();
			return null;

		} catch (InvalidKeyException exception) {
			exception.printStackTrace();
			return null;
		}
	}

	public String toJsonString(int indentSpaces) {
		try {
			return new JSONObject()
					.putOpt("url", getUrl())
					.putOpt("header", new JSONObject(getHeaders()))
					.putOpt("body", new JSONObject(getBody()))
					.toString(indentSpaces);

		} catch (JSONException exception) {
			exception.printStackTrace();
			return null;
		}
	}

	@NonNull
	@Override
	public String toString() {
		// Calls getHeaders, so each call to toString signs the request again.
		return "url: " + getUrl() + "\n" +
				"headers: " + getHeaders() + "\n" +
				"body: " + getBody();
	}
}
