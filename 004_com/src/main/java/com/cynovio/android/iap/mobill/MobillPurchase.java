/*
 * Read-only view of one purchase record from the payment server, held as a JSONObject plus its
 * text captured at construction. String getters return null for a missing or JSON-null key,
 * numeric getters return zero, and getPurchaseType renames a sandbox marker. getExtras gathers
 * every field outside KNOWN_KEYS. Equality, hash and toString use the captured text, so two
 * records with identical serialized text compare equal.
 */
package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillPurchase {
	/**
	 * Channel.
	 */
	private static final String KEY_CHANNEL = "channel";

	/**
	 * Package name.
	 */
	private static final String KEY_APP_ID = "appId";

	/**
	 * Store id.
	 */
	private static final String KEY_MARKET_ID = "marketId";

	/**
	 * User id.
	 */
	private static final String KEY_USER_ID = "userId";

	/**
	 * Payment sequence.
	 */
	private static final String KEY_PAYMENT_SEQ = "paymentSeq";

	/**
	 * Product id.
	 */
	private static final String KEY_PRODUCT_ID = "productId";

	/**
	 * Product sequence.
	 */
	private static final String KEY_PRODUCT_SEQ = "productSeq";

	/**
	 * Product type.
	 */
	private static final String KEY_PRODUCT_TYPE = "productType";

	/**
	 * Payment id.
	 */
	private static final String KEY_PAYMENT_ID = "paymentId";

	/**
	 * Original payment id.
	 */
	private static final String KEY_ORIGINAL_PAYMENT_ID = "originalPaymentId";

	/**
	 * Linked payment id.
	 */
	private static final String KEY_LINKED_PAYMENT_ID = "linkedPaymentId";

	/**
	 * Access token.
	 */
	private static final String KEY_ACCESS_TOKEN = "accessToken";

	/**
	 * Price value.
	 */
	private static final String KEY_PRICE = "price";

	/**
	 * Price currency code.
	 */
	private static final String KEY_CURRENCY = "currency";

	/**
	 * Special purchase type.
	 */
	private static final String KEY_SPECIAL_PURCHASE_TYPE = "specialPurchaseType";

	/**
	 * Purchase time.
	 */
	private static final String KEY_PURCHASE_TIME_MILLIS = "purchaseTimeMillis";

	/**
	 * Subscription expiry time.
	 */
	private static final String KEY_EXPIRY_TIME_MILLIS = "expiryTimeMillis";

	/**
	 * 개발자 임의의 문자열.
	 */
	private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";

	/**
	 * Lists all 18 keys that have a meaning here; any other key is reported by getExtras. channel
	 * has no getter but is still kept out of the extras.
	 */
	private static final List<String> KNOWN_KEYS = Arrays.asList(
			KEY_CHANNEL, KEY_APP_ID, KEY_MARKET_ID, KEY_USER_ID, KEY_PAYMENT_SEQ,
			KEY_PRODUCT_ID, KEY_PRODUCT_SEQ, KEY_PRODUCT_TYPE,
			KEY_PAYMENT_ID, KEY_LINKED_PAYMENT_ID, KEY_ORIGINAL_PAYMENT_ID, KEY_ACCESS_TOKEN,
			KEY_PRICE, KEY_CURRENCY, KEY_SPECIAL_PURCHASE_TYPE,
			KEY_PURCHASE_TIME_MILLIS, KEY_EXPIRY_TIME_MILLIS,
			KEY_DEVELOPER_PAYLOAD
	);

	@NonNull
	private final String json;

	@NonNull
	private final JSONObject purchaseInfo;

	/**
	 * The text is captured once here, and json then drives equals, hashCode and toString.
	 */
	MobillPurchase(@NonNull JSONObject purchaseInfo) {
		this.json = purchaseInfo.toString();
		this.purchaseInfo = purchaseInfo;
	}

	/**
	 * A parse failure propagates as JSONException, so no half-built instance is ever created.
	 */
	MobillPurchase(@NonNull String purchaseJson) throws JSONException {
		this(new JSONObject(purchaseJson));
	}

	@Nullable
	public String getPackageName() {
		return purchaseInfo.isNull(KEY_APP_ID) ? null : purchaseInfo.optString(KEY_APP_ID, null);
	}

	@Nullable
	public String getStoreCode() {
		return purchaseInfo.isNull(KEY_MARKET_ID) ? null : purchaseInfo.optString(KEY_MARKET_ID, null);
	}

	@Nullable
	public String getUserId() {
		return purchaseInfo.isNull(KEY_USER_ID) ? null : purchaseInfo.optString(KEY_USER_ID, null);
	}

	@Nullable
	public String getPaymentSequence() {
		// Like the other string getters, this returns a numeric value as its text, so 1001 gives
		// "1001".
		return purchaseInfo.isNull(KEY_PAYMENT_SEQ) ? null : purchaseInfo.optString(KEY_PAYMENT_SEQ, null);
	}

	@Nullable
	public String getProductId() {
		return purchaseInfo.isNull(KEY_PRODUCT_ID) ? null : purchaseInfo.optString(KEY_PRODUCT_ID, null);
	}

	@Nullable
	public String getProductSeq() {
		return purchaseInfo.isNull(KEY_PRODUCT_SEQ) ? null : purchaseInfo.optString(KEY_PRODUCT_SEQ, null);
	}

	@Nullable
	public String getProductType() {
		return purchaseInfo.isNull(KEY_PRODUCT_TYPE) ? null : purchaseInfo.optString(KEY_PRODUCT_TYPE, null);
	}

	@Nullable
	public String getPaymentId() {
		return purchaseInfo.isNull(KEY_PAYMENT_ID) ? null : purchaseInfo.optString(KEY_PAYMENT_ID, null);
	}

	@Nullable
	public String getLinkedPaymentId() {
		return purchaseInfo.isNull(KEY_LINKED_PAYMENT_ID) ?
				null : purchaseInfo.optString(KEY_LINKED_PAYMENT_ID, null);
	}

	@Nullable
	public String getOriginalPaymentId() {
		return purchaseInfo.isNull(KEY_ORIGINAL_PAYMENT_ID) ?
				null : purchaseInfo.optString(KEY_ORIGINAL_PAYMENT_ID, null);
	}

	@Nullable
	public String getAccessToken() {
		return purchaseInfo.isNull(KEY_ACCESS_TOKEN) ? null : purchaseInfo.optString(KEY_ACCESS_TOKEN, null);
	}

	public float getPrice() {
		// A missing key or JSON null gives 0.0f, as does a value optDouble cannot read as a
		// number. The double is narrowed to float, so 1.99 comes back as the nearest float.
		return purchaseInfo.isNull(KEY_PRICE) ? 0.0f : (float) purchaseInfo.optDouble(KEY_PRICE, 0.0);
	}

	@Nullable
	public String getPriceCurrencyCode() {
		return purchaseInfo.isNull(KEY_CURRENCY) ? null : purchaseInfo.optString(KEY_CURRENCY, null);
	}

	@Nullable
	public String getPurchaseType() {
		String purchaseType = purchaseInfo.isNull(KEY_SPECIAL_PURCHASE_TYPE) ?
				null : purchaseInfo.optString(KEY_SPECIAL_PURCHASE_TYPE, null);
		// Only the marker Sandbox is rewritten, in any case, so "SANDBOX" becomes "Test"; other
		// values and null pass through unchanged.
		if ("Sandbox".equalsIgnoreCase(purchaseType)) {
			purchaseType = "Test";
		}
		return purchaseType;
	}

	public long getPurchaseTime() {
		// Returns milliseconds as stored; a missing value gives 0, so callers cannot tell it apart
		// from a stored zero.
		return purchaseInfo.isNull(KEY_PURCHASE_TIME_MILLIS) ? 0L :
				purchaseInfo.optLong(KEY_PURCHASE_TIME_MILLIS, 0L);
	}

	public long getExpiryTime() {
		// Uses the same zero fallback as getPurchaseTime, so treat 0 as meaning no expiry was
		// recorded.
		return purchaseInfo.isNull(KEY_EXPIRY_TIME_MILLIS) ? 0L :
				purchaseInfo.optLong(KEY_EXPIRY_TIME_MILLIS, 0L);
	}

	@Nullable
	public String getDeveloperPayload() {
		return purchaseInfo.isNull(KEY_DEVELOPER_PAYLOAD) ?
				null : purchaseInfo.optString(KEY_DEVELOPER_PAYLOAD, null);
	}

	@Nullable
	public Map<String, String> getExtras() throws JSONException {
		// The map is created lazily, so a record with only known keys yields null rather than an
		// empty map; for example {"productId":"a","foo":"b"} yields {foo=b}.
		Map<String, String> map = null;

		Iterator<String> keys = purchaseInfo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!KNOWN_KEYS.contains(key)) {
				if (map == null) {
					map = new HashMap<>();
				}

				// A JSONException from getString is not caught here and ends the whole call.
				map.put(key, purchaseInfo.getString(key));
			}
		}

		return map;
	}

	@Nullable
	public String toJsonString(int indentSpaces) {
		try {
			return purchaseInfo.toString(indentSpaces);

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

		MobillPurchase that = (MobillPurchase) obj;
		// Compares serialized text, so the same fields in a different key order count as
		// different.
		return TextUtils.equals(this.json, that.json);
	}

	@NonNull
	@Override
	public String toString() {
		return "MobillPurchase: " + json;
	}
}
