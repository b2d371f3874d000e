package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NHN Cloud IAP SDK 사용 설정 정보를 관리하는 클래스.
 */
public class CynoVioIapConfiguration {

	/**
	 * 컨텍스트.
	 */
	@NonNull
	private final Context context;

	/**
	 * NHN Cloud 앱 Key.
	 */
	@NonNull
	private final String appKey;

	/**
	 * 스토어 코드.
	 */
	@NonNull
	private final String storeCode;

	/**
	 * 서비스 존.
	 */
	@NonNull
	private final ServiceZone serviceZone;

	/**
	 * Key names used by toJsonObject. Renaming one changes the serialized form that anything
	 * reading the JSON depends on.
	 */
	private static final String JSON_APP_KEY = "appKey";
	private static final String JSON_STORE_CODE = "storeCode";
	private static final String JSON_SERVICE_ZONE = "serviceZone";

	/**
	 * 인스턴스를 생성한다.
	 *
	 * @param context 컨텍스트
	 * @param appKey NHN Cloud 앱 Key
	 * @param storeCode 스토어 코드
	 * @param serviceZone 인앱 결제 서비스 서비스 존
	 */
	private CynoVioIapConfiguration(@NonNull Context context,
			@NonNull String appKey, @NonNull String storeCode,
			@NonNull ServiceZone serviceZone) {
		// No checks are made here. The constructor is private, so Builder.build is the only
		// caller, and it has already validated all four values.
		this.context = context;
		this.appKey = appKey;
		this.storeCode = storeCode;
		this.serviceZone = serviceZone;
	}

	/**
	 * Builder 를 생성한다.
	 *
	 * @param context 컨텍스트
	 * @return Builder
	 */
	public static Builder newBuilder(@NonNull Context context) {
		return new Builder(context);
	}

	/**
	 * 컨텍스트를 반환한다.
	 *
	 * @return 컨텍스트
	 */
	@NonNull
	public Context getContext() {
		return context;
	}

	/**
	 * NHN Cloud 앱 Key를 반환한다.
	 *
	 * @return NHN Cloud 앱 Key
	 */
	@NonNull
	public String getAppKey() {
		return appKey;
	}

	/**
	 * 스토어 코드를 반환한다.
	 *
	 * @return 스토어 코드
	 */
	@NonNull
	public String getStoreCode() {
		return storeCode;
	}

	/**
	 * 인앱 결제 서비스 서비스 존을 반환한다.
	 *
	 * @return 인앱 결제 서비스 서비스 존
	 */
	@NonNull
	public ServiceZone getServiceZone() {
		return serviceZone;
	}

	/**
	 * CynoVioIapConfiguration 의 값들을 담은 JSON 객체를 생성한다.
	 *
	 * @return JSON 객체
	 */
	@NonNull
	public JSONObject toJsonObject() throws JSONException {
		// The service zone is written as its enum constant name, for example "REAL". putOpt skips
		// null values, but build rejects nulls, so all three keys are always present.
		return new JSONObject()
						   .putOpt(CynoVioIapConfiguration.JSON_APP_KEY, appKey)
						   .putOpt(CynoVioIapConfiguration.JSON_STORE_CODE, storeCode)
						   .putOpt(CynoVioIapConfiguration.JSON_SERVICE_ZONE, serviceZone.name());
	}

	/**
	 * 컨피규레이션 값들을 담은 JSON 문자열을 생성한다.
	 *
	 * @return JSON 문자열
	 */
	@Nullable
	public String toJsonString() {
		try {
			return toJsonObject().toString();

		} catch (JSONException exception) {
			// Failures are logged and turned into null, so callers must handle a null string.
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Pretty Formatting 된 JSON 문자열을 생성한다.
	 *
	 * @return JSON 문자열
	 */
	@Nullable
	public String toJsonPrettyString() {
		try {
			// Each nesting level is indented by two spaces.
			return toJsonObject().toString(2);

		}  catch (JSONException exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON 문자열을 반환한다.
	 *
	 * @return JSON 문자열
	 */
	@NonNull
	@Override
	public String toString() {
		// When serialization fails this prints "CynoVioIapConfiguration: null" instead of
		// throwing.
		return "CynoVioIapConfiguration: " + toJsonPrettyString();
	}

    /**
     * {@code Builder} 클래스는 {@link CynoVioIapConfiguration} 객체를 생성한다.
     */
    public static class Builder {
    	/**
    	 * 컨텍스트.
    	 */
    	@NonNull
    	private final Context context;

    	/**
    	 * NHN Cloud 앱 Key.
    	 */
    	@Nullable
		private String appKey;

    	/**
    	 * 스토어 코드.
    	 */
    	@Nullable
		private String storeCode;

    	/**
    	 * 서비스 존.
    	 */
    	@Nullable
		private ServiceZone serviceZone;

		/**
		 * 인스턴스를 생성한다.
		 *
		 * @param context 컨텍스트
		 */
		private Builder(@NonNull Context context) {
			this.context = context;
			// REAL is the default zone until setServiceZone is called.
			serviceZone = ServiceZone.REAL;
		}

		/**
		 * NHN Cloud 앱 Key 를 설정한다.
		 *
		 * @param appKey NHN Cloud 앱 Key
		 * @return Builder
		 * @see #setStoreCode(String)
		 * @see #setServiceZone(ServiceZone)
		 */
		public Builder setAppKey(@NonNull String appKey) {
			this.appKey = appKey;
			return this;
		}

		/**
		 * 스토어 코드를 설정한다.
		 *
		 * @param storeCode 스토어 코드
		 * @return Builder
		 */
		public Builder setStoreCode(@NonNull String storeCode) {
			this.storeCode = storeCode;
			return this;
		}

		/**
		 * 인앱 결제 서비스 서비스 존을 설정한다. 특별한 설정이 없으면 REAL 이 설정된다.
		 *
		 * @param serviceZone 인앱 결제 서비스 서비스 존
		 * @return Builder
		 * @see ServiceZone
		 */
		public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
			this.serviceZone = serviceZone;
			return this;
		}

		/**
		 * CynoVioIapConfiguration 객체를 생성한다.
		 *
		 * @return CynoVioIapConfiguration 객체
		 */
		public CynoVioIapConfiguration build() {
			// Checks run in this order, so the first missing value decides the message. An empty
			// app key or store code fails the same way as null.
			Validate.notNull(context, "Context cannot be null or empty.");
			Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
			Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
			Validate.notNull(serviceZone, "Service zone cannot be null.");

			return new CynoVioIapConfiguration(context, appKey, storeCode, serviceZone);
		}
	}
}
