/*
 * Implements the OCR server API over an injected HttpExecutor: the constructor builds each
 * endpoint URI once from the base URL and app key, and each public method adds headers (and, for
 * uploads and checks, a body), sends one request and turns the reply into typed data. Replies are
 * checked in a fixed order: HTTP status, presence of a body, the JSON header's success flag, then
 * non-null data, with recognizeIdCard also requiring a Request-Key header. Each failure becomes an
 * OcrApiException, and network and JSON errors are wrapped with code -1. The two authenticity
 * calls share one execution path and differ only in URI and one header.
 */
package com.cynovio.android.ocr.api;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.http.ByteArrayRequestBody;
import com.cynovio.android.ocr.http.HttpExecutor;
import com.cynovio.android.ocr.http.HttpRequest;
import com.cynovio.android.ocr.http.HttpResponse;
import com.cynovio.android.ocr.http.JsonRequestBody;
import com.cynovio.android.ocr.http.MultipartRequestBody;
import com.cynovio.android.ocr.http.RequestBody;
import com.cynovio.android.ocr.http.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

class OcrApiImpl implements OcrApi {
    /**
     * Version segment placed right after the base path, or after "private" for the API-key
     * authenticity path, in every endpoint URI.
     */
    @NonNull
    private static final String API_VERSION = "v2.0";
    @NonNull
    private static final String TAG = "DocumentRecognitionApi";

    /**
     * Per-call timeouts in milliseconds for setTimeout: 2000 for key lookups, 5000 for recognition
     * uploads and 10000 for authenticity checks; DEFAULT_TIMEOUT_MS equals the recognition value,
     * so the ID card upload also waits 5000.
     */
    private static final int KEY_TIMEOUT_MS = 2000;
    private static final int RECOGNITION_TIMEOUT_MS = 5000;
    private static final int DEFAULT_TIMEOUT_MS = RECOGNITION_TIMEOUT_MS;
    private static final int AUTHENTICITY_TIMEOUT_MS = 10000;

    /**
     * Builds base/v2.0/appkeys/{appKey}/public-keys, and getPublicKey appends the key type as one
     * more segment. appendPath encodes each segment, so an app key containing a slash stays a
     * single segment.
     */
    private static Uri buildPublicKeysUri(@NonNull String baseUrl, @NonNull String appKey) {
        return Uri.parse(baseUrl).buildUpon()
                .appendPath(API_VERSION)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("public-keys")
                .build();
    }

    private static Uri buildCreditCardUri(@NonNull String baseUrl, @NonNull String appKey) {
        return Uri.parse(baseUrl).buildUpon()
                .appendPath(API_VERSION)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("credit-card")
                .build();
    }

    private static Uri buildIdCardUri(@NonNull String baseUrl, @NonNull String appKey) {
        return Uri.parse(baseUrl).buildUpon()
                .appendPath(API_VERSION)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("id-card")
                .build();
    }

    /**
     * With withApiKey false the path is base/v2.0/appkeys/{appKey}/id-card/authenticity; with
     * true, "private" is inserted right after the base path, giving base/private/v2.0/.... Any
     * path already in baseUrl stays in front of these segments.
     */
    private static Uri buildAuthenticityUri(@NonNull String baseUrl,
                                            @NonNull String appKey,
                                            boolean withApiKey) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();

        if (withApiKey) {
            builder.appendPath("private");
        }

        return builder.appendPath(API_VERSION)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("id-card")
                .appendPath("authenticity")
                .build();
    }

    @NonNull
    private final HttpExecutor httpClient;
    /**
     * Sent unchanged as the Authorization header on every request, including the API-key
     * authenticity call.
     */
    @NonNull
    private final String secretKey;

    /**
     * All URIs are final and built in the constructor, so a different baseUrl or appKey needs a
     * new instance.
     */
    @NonNull
    private final Uri publicKeysUri;
    @NonNull
    private final Uri creditCardUri;
    @NonNull
    private final Uri idCardUri;
    @NonNull
    private final Uri authenticityUri;
    @NonNull
    private final Uri privateAuthenticityUri;

    OcrApiImpl(@NonNull HttpExecutor httpClient,
               @NonNull String baseUrl,
               @NonNull String appKey,
               @NonNull String secretKey) {
        this.httpClient = httpClient;

        this.publicKeysUri = buildPublicKeysUri(baseUrl, appKey);
        this.creditCardUri = buildCreditCardUri(baseUrl, appKey);
        this.idCardUri = buildIdCardUri(baseUrl, appKey);
        this.authenticityUri = buildAuthenticityUri(baseUrl, appKey, false);
        this.privateAuthenticityUri = buildAuthenticityUri(baseUrl, appKey, true);

        this.secretKey = secretKey;
    }

    /**
     * Fetches the public key of the given type with a GET and the short key timeout, e.g. type
     * {type} requests .../public-keys/{type}. An HTTP error keeps its HTTP code, a server-side
     * failure keeps the result code and message from the JSON header, and only non-null data is
     * returned.
     */
    @NonNull
    @Override
    public PublicKeyData getPublicKey(@NonNull String type) throws OcrApiException {
        Uri uri = this.publicKeysUri.buildUpon()
                .appendPath(type)
                .build();

        HttpRequest request = HttpRequest.builder()
                .setUrl(uri.toString())
                .addHeader("Authorization", secretKey)
                .get()
                .setTimeout(KEY_TIMEOUT_MS)
                .build();

        Logger.d(TAG, "Request: " + request);

        try {
            HttpResponse response = httpClient.execute(request);

            // Checked before the body is read, so an HTTP error reports the transport status and
            // message rather than a JSON parse error.
            if (response.isSuccessful() == false) {
                throw new OcrApiException(response.getCode(), response.getMessage());
            }

            ResponseBody body = response.getBody();
            if (body == null) {
                throw new OcrApiException(-1, "Response body is null.");
            }

            // PublicKeyResponse throws JSONException when the body is not JSON or lacks a header
            // object; the catch below turns that into code -1.
            String bodyString = body.readString();
            PublicKeyResponse publicKeyResponse = new PublicKeyResponse(bodyString);

            if (publicKeyResponse.isSuccessful() == false) {
                throw new OcrApiException(publicKeyResponse.getResultCode(), publicKeyResponse.getResultMessage());
            }

            PublicKeyData data = publicKeyResponse.getData();
            if (data == null) {
                throw new OcrApiException(-1, "Data is null.");
            }

            return data;
        } catch (IOException | JSONException e) {
            // IO and parse errors lose any code of their own and are reported as -1 with the cause
            // attached.
            throw new OcrApiException(-1, e.getMessage(), e);
        }
    }

    /**
     * Uploads the already encrypted image bytes as a multipart field named "image" with file name
     * credit_card.jpg, while the encrypted symmetric and SDK check keys, the public key version
     * and the SDK version travel as headers.
     */
    @NonNull
    @Override
    public CreditCardDocumentRecognitionData recognizeCreditCard(@NonNull byte[] encryptedImage,
                                                                 @NonNull byte[] encryptedSymmetricKey,
                                                                 @NonNull byte[] encryptedSdkCheckKey,
                                                                 @NonNull String publicKeyVersion,
                                                                 @NonNull String sdkVersion) throws OcrApiException {

        MultipartRequestBody body = MultipartRequestBody.builder()
                .setContentType("multipart/form-data")
                .addFormData("image", "credit_card.jpg", ByteArrayRequestBody.create(encryptedImage, "image/jpg"))
                .build();

        HttpRequest request = HttpRequest.builder()
                .setUrl(this.creditCardUri.toString())
                .addHeader("Authorization", this.secretKey)
                .addHeader("X-Key-Version", publicKeyVersion)
                .addHeader("Symmetric-Key", Base64.encodeToString(encryptedSymmetricKey, Base64.NO_WRAP))
                .addHeader("Sdk-Check-Key", Base64.encodeToString(encryptedSdkCheckKey, Base64.NO_WRAP))
                .addHeader("Sdk-Version", sdkVersion)
                .post(body)
                .setTimeout(RECOGNITION_TIMEOUT_MS)
                .build();

        Logger.d(TAG, "Request: " + request);

        try {
            HttpResponse response = httpClient.execute(request);

            if (response.isSuccessful() == false) {
                throw new OcrApiException(response.getCode(), response.getMessage());
            }

            ResponseBody responseBody = response.getBody();
            if (responseBody == null) {
                throw new OcrApiException(-1, "Response body is null.");
            }

            String bodyString = responseBody.readString();
            CreditCardRecognitionResponse recognitionResponse = new CreditCardRecognitionResponse(bodyString);

            if (recognitionResponse.isSuccessful() == false) {
                throw new OcrApiException(recognitionResponse.getResultCode(), recognitionResponse.getResultMessage());
            }

            CreditCardDocumentRecognitionData data = recognitionResponse.getData();
            if (data == null) {
                throw new OcrApiException(-1, "Data is null.");
            }

            return data;
        } catch (IOException | JSONException e) {
            throw new OcrApiException(-1, e.getMessage(), e);
        }
    }

    /**
     * Same upload as recognizeCreditCard but to the id-card endpoint with file name id_card.jpg,
     * and the Request-Key response header becomes part of the returned data.
     */
    @NonNull
    @Override
    public IdCardDocumentRecognitionData recognizeIdCard(@NonNull byte[] encryptedImage,
                                                         @NonNull byte[] encryptedSymmetricKey,
                                                         @NonNull byte[] encryptedSdkCheckKey,
                                                         @NonNull String publicKeyVersion,
                                                         @NonNull String sdkVersion) throws OcrApiException {
        MultipartRequestBody body = MultipartRequestBody.builder()
                .setContentType("multipart/form-data")
                .addFormData("image", "id_card.jpg", ByteArrayRequestBody.create(encryptedImage, "image/jpg"))
                .build();

        HttpRequest request = HttpRequest.builder()
                .setUrl(this.idCardUri.toString())
                .addHeader("Authorization", this.secretKey)
                .addHeader("X-Key-Version", publicKeyVersion)
                .addHeader("Symmetric-Key", Base64.encodeToString(encryptedSymmetricKey, Base64.NO_WRAP))
                .addHeader("Sdk-Check-Key", Base64.encodeToString(encryptedSdkCheckKey, Base64.NO_WRAP))
                .addHeader("Sdk-Version", sdkVersion)
                .post(body)
                .setTimeout(DEFAULT_TIMEOUT_MS)
                .build();

        Logger.d(TAG, "Request: " + request);

        try {
            HttpResponse response = httpClient.execute(request);

            if (response.isSuccessful() == false) {
                throw new OcrApiException(response.getCode(), response.getMessage());
            }

            ResponseBody responseBody = response.getBody();
            if (responseBody == null) {
                throw new OcrApiException(-1, "Response body is null.");
            }

            String bodyString = responseBody.readString();
            // Read before parsing because the response object needs it to build its data; a
            // missing header gives null here instead of failing at once.
            String requestKey = response.getHeader("Request-Key");

            IdCardDocumentRecognitionResponse recognitionResponse = new IdCardDocumentRecognitionResponse(requestKey, bodyString);
            // Success is checked before the key, so a server-side failure reports its own result
            // code even when Request-Key is also missing.
            if (recognitionResponse.isSuccessful() == false) {
                throw new OcrApiException(recognitionResponse.getResultCode(), recognitionResponse.getResultMessage());
            }

            // Without this check a missing key would surface only as the generic "Data is null."
            // error, since the response skips parsing when the key is null.
            if (requestKey == null) {
                throw new OcrApiException(-1, "Request-Key not exist in the header.");
            }

            IdCardDocumentRecognitionData data = recognitionResponse.getData();
            if (data == null) {
                throw new OcrApiException(-1, "Data is null.");
            }
            return data;
        } catch (IOException | JSONException e) {
            throw new OcrApiException(-1, e.getMessage(), e);
        }
    }

    /**
     * Common tail of both authenticity calls: sends the prepared request and returns the Boolean
     * that AuthenticityResponse extracts. Both true and false count as a completed check; only a
     * null value is an error.
     */
    private boolean executeAuthenticityRequest(@NonNull HttpRequest request) throws OcrApiException {
        Logger.d(TAG, "Request: " + request);

        try {
            HttpResponse response = httpClient.execute(request);

            if (response.isSuccessful() == false) {
                throw new OcrApiException(response.getCode(), response.getMessage());
            }

            ResponseBody responseBody = response.getBody();
            if (responseBody == null) {
                throw new OcrApiException(-1, "Response body is null.");
            }

            String bodyString = responseBody.readString();
            AuthenticityResponse authenticityResponse = new AuthenticityResponse(bodyString);
            if (authenticityResponse.isSuccessful() == false) {
                throw new OcrApiException(authenticityResponse.getResultCode(), authenticityResponse.getResultMessage());
            }

            // Kept boxed so a missing value is reported as an OcrApiException rather than failing
            // on unboxing.
            Boolean data = authenticityResponse.getData();
            if (data == null) {
                throw new OcrApiException(-1, "Data is null.");
            }
            return data;
        } catch (IOException | JSONException e) {
            throw new OcrApiException(-1, e.getMessage(), e);
        }
    }

    /**
     * A JSONException from toJsonObject becomes code -1 here, before any network traffic happens.
     */
    private RequestBody buildAuthenticityBody(@NonNull IdCardAuthenticityRequestData requestData) throws OcrApiException {
        try {
            return JsonRequestBody.create(requestData.toJsonObject());
        } catch (JSONException e) {
            throw new OcrApiException(-1, e.getMessage(), e);
        }
    }

    /**
     * Asks the server to verify an ID card, sending the same key headers as the uploads plus
     * Request-Key, the header name recognizeIdCard reads from its reply. The body is built first,
     * so a serialization error throws without sending anything.
     */
    @Override
    public boolean authenticateIdCard(@NonNull byte[] encryptedSymmetricKey,
                                      @NonNull byte[] encryptedSdkCheckKey,
                                      @NonNull String publicKeyVersion,
                                      @NonNull String sdkVersion,
                                      @NonNull String requestKey,
                                      @NonNull IdCardAuthenticityRequestData requestData) throws OcrApiException {
        RequestBody body = buildAuthenticityBody(requestData);

        HttpRequest request = HttpRequest.builder()
                .setUrl(this.authenticityUri.toString())
                .addHeader("Authorization", this.secretKey)
                .addHeader("X-Key-Version", publicKeyVersion)
                .addHeader("Symmetric-Key", Base64.encodeToString(encryptedSymmetricKey, Base64.NO_WRAP))
                .addHeader("Sdk-Check-Key", Base64.encodeToString(encryptedSdkCheckKey, Base64.NO_WRAP))
                .addHeader("Sdk-Version", sdkVersion)
                .addHeader("Request-Key", requestKey)
                .post(body)
                .setTimeout(AUTHENTICITY_TIMEOUT_MS)
                .build();

        return executeAuthenticityRequest(request);
    }

    /**
     * Variant for callers holding an API key: posts to the "private" URI and sends the key in the
     * x-nhn-apikey header instead of Request-Key; the Authorization header, the other headers and
     * the timeout match authenticateIdCard.
     */
    @Override
    public boolean authenticateIdCardWithApiKey(@NonNull byte[] encryptedSymmetricKey,
                                                @NonNull byte[] encryptedSdkCheckKey,
                                                @NonNull String publicKeyVersion,
                                                @NonNull String sdkVersion,
                                                @NonNull String apiKey,
                                                @NonNull IdCardAuthenticityRequestData requestData) throws OcrApiException {
        RequestBody body = buildAuthenticityBody(requestData);

        HttpRequest request = HttpRequest.builder()
                .setUrl(this.privateAuthenticityUri.toString())
                .addHeader("Authorization", this.secretKey)
                .addHeader("X-Key-Version", publicKeyVersion)
                .addHeader("Symmetric-Key", Base64.encodeToString(encryptedSymmetricKey, Base64.NO_WRAP))
                .addHeader("Sdk-Check-Key", Base64.encodeToString(encryptedSdkCheckKey, Base64.NO_WRAP))
                .addHeader("Sdk-Version", sdkVersion)
                .addHeader("x-nhn-apikey", apiKey)
                .post(body)
                .setTimeout(AUTHENTICITY_TIMEOUT_MS)
                .build();

        return executeAuthenticityRequest(request);
    }
}
