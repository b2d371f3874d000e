package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * JSON 객체로 부터 {@link RequestBody} 를 생성한다.
 */
public class JsonRequestBody implements RequestBody {
    @NonNull
    private final JSONObject json;

    public JsonRequestBody(@NonNull JSONObject contents) {
        this.json = contents;
    }

    /**
     * {@link JSONObject} 타입의 json 객체를 입력으로 받아 {@link JsonRequestBody} 객체를 반환한다.
     *
     * @param json {@link JSONObject} 타입의 json 객체
     * @return {@link JsonRequestBody} 객체
     */
    public static JsonRequestBody create(@NonNull JSONObject json) {
        return new JsonRequestBody(json);
    }

    @Nullable
    @Override
    public String getContentType() {
        return ContentTypes.APPLICATION_JSON;
    }

    @Override
    public long getContentLength() {
        // The JSON is serialized on every call with the platform default charset; the length
        // matches writeTo only while the object is unchanged between the two calls.
        return json.toString().getBytes().length;
    }

    @Override
    public void writeTo(@NonNull OutputStream stream) throws IOException {
        stream.write(json.toString().getBytes());
    }
}
