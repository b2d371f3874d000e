/*
 * Read-only view of one product record from the payment server, held as a JSONObject together with
 * its text captured at construction. The getters return null when a key is missing or JSON null.
 * Equality, hash and toString use the captured text. getExtras returns the fields that the named
 * getters do not cover.
 */
package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillProductDetails {
	private static final String KEY_PRODUCT_ID = "productId";
	private static final String KEY_PRODUCT_SEQ = "productSeq";
	private static final String KEY_PRODUCT_TYPE = "productType";
	private static final String KEY_PRODUCT_NAME = "productName";
	private static final String KEY_USING_STATUS = "usingStatus";
	/**
	 * These are the keys that have their own getters; getExtras strips exactly these.
	 */
	private static final String[] KEY_NAMES = {
			KEY_PRODUCT_ID, KEY_PRODUCT_SEQ, KEY_PRODUCT_TYPE, KEY_PRODUCT_NAME, KEY_USING_STATUS
	};

	@NonNull
	private final String json;

	@NonNull
	private final JSONObject productDetails;

	MobillProductDetails(@NonNull JSONObject productDetailsJson) {
		this.json = productDetailsJson.toString();
		this.productDetails = productDetailsJson;
	}

	MobillProductDetails(@NonNull String productDetailsJson) throws JSONException {
		this(new JSONObject(productDetailsJson));
	}

	@Nullable
	public String getId() {
		// isNull covers both a missing key and JSON null; optString turns a non-string value into
		// text, so 12 becomes "12".
		return productDetails.isNull(KEY_PRODUCT_ID) ? null : productDetails.optString(KEY_PRODUCT_ID, null);
	}

	@Nullable
	public String getSequence() {
		return productDetails.isNull(KEY_PRODUCT_SEQ) ? null : productDetails.optString(KEY_PRODUCT_SEQ, null);
	}

	@Nullable
	public String getType() {
		return productDetails.isNull(KEY_PRODUCT_TYPE) ? null : productDetails.optString(KEY_PRODUCT_TYPE, null);
	}

	@Nullable
	public String getTitle() {
		return productDetails.isNull(KEY_PRODUCT_NAME) ? null : productDetails.optString(KEY_PRODUCT_NAME, null);
	}

	public boolean isActivated() {
		final String usingStatus = productDetails.isNull(KEY_USING_STATUS) ?
				null : productDetails.optString(KEY_USING_STATUS, null);
		// The comparison ignores case: "use" or "USE" gives true, while any other value or a
		// missing status gives false.
		return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
	}

	@Nullable
	public Map<String, Object> getExtras() {
		Map<String, Object> extras = dorvobex.JsonUtils.toMap(productDetails);
		for (String key : KEY_NAMES) {
			extras.remove(key);
		}
		// An empty remainder becomes null, so callers see null rather than an empty map.
		if (extras.isEmpty()) {
			extras = null;
		}
		return extras;
	}

	@Nullable
	public String toJsonString(int indentSpaces) {
		try {
			return productDetails.toString(indentSpaces);

		}  catch (JSONException exception) {
			exception.printStackTrace();
			return null;
		}
	}

	@Override
	public int hashCode() {
		// Hashing the captured text keeps hashCode consistent with equals.
		return json.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		MobillProductDetails that = (MobillProductDetails) obj;
		return TextUtils.equals(this.json, that.json);
	}

	@NonNull
	@Override
	public String toString() {
		return "MobillProductDetails: " + this.json;
	}
}
