package com.cynovio.android.unity.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * A message to Unity: the reply to a request, or a later result of it. As JSON,
 * {@code {"header":{"uri","transactionId","isSuccessful","resultCode","resultMessage"},"payload":{...}}}.
 */
public final class NativeMessage {

    private final JSONObject mJson;

    private NativeMessage(@NonNull JSONObject json) {
        mJson = json;
    }

    /**
     * For the action's own route and the transaction of the request it runs.
     */
    @NonNull
    public static Builder newBuilder(@NonNull UnityAction action) {
        return new Builder(action.getUri().toString(), action.getTransactionId());
    }

    /**
     * For the URI the request was sent to and its transaction.
     */
    @NonNull
    public static Builder newBuilder(@NonNull CynoVioUnityRequest request) {
        return new Builder(request.getRequestUri().toString(), request.getTransactionId());
    }

    @NonNull
    public static Builder newBuilder(@NonNull String uri, @Nullable String transactionId) {
        return new Builder(uri, transactionId);
    }

    @NonNull
    @Override
    public String toString() {
        return mJson.toString();
    }

    public static final class Builder {
        private final String mUri;
        private final String mTransactionId;
        private boolean mSuccess = true;
        private int mResultCode = CommonPluginResultCode.SUCCESS.getCode();
        private String mResultMessage = CommonPluginResultCode.SUCCESS.name();
        private final JSONObject mPayload = new JSONObject();

        private Builder(@NonNull String uri, @Nullable String transactionId) {
            mUri = uri;
            mTransactionId = transactionId;
        }

        @NonNull
        public Builder setSuccess(boolean success) {
            mSuccess = success;
            return this;
        }

        @NonNull
        public Builder setResultCode(int resultCode) {
            mResultCode = resultCode;
            return this;
        }

        @NonNull
        public Builder setResultMessage(@Nullable String resultMessage) {
            mResultMessage = resultMessage;
            return this;
        }

        @NonNull
        public Builder put(@NonNull String name, @Nullable Object value) {
            JsonUtils.putSafe(mPayload, name, value);
            return this;
        }

        @NonNull
        public NativeMessage build() {
            JSONObject header = new JSONObject();
            JsonUtils.putSafe(header, "uri", mUri);
            JsonUtils.putSafe(header, "transactionId", mTransactionId);
            JsonUtils.putSafe(header, "isSuccessful", mSuccess);
            JsonUtils.putSafe(header, "resultCode", mResultCode);
            JsonUtils.putSafe(header, "resultMessage", mResultMessage);
            JSONObject json = new JSONObject();
            JsonUtils.putSafe(json, "header", header);
            JsonUtils.putSafe(json, "payload", mPayload);
            return new NativeMessage(json);
        }
    }
}
