/*
 * Holds a target URL and a list of key-value records that are sent together as one log batch,
 * built through Builder. Callers create a Builder from a URL or a string, add records with addData
 * or addAllData, then call build, which refuses an empty list. LoggingRequest later reads getUrl
 * and getData to form the POST body.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Json;
import com.cynovio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전송할 로그 데이터 / 전송할 URL을 설정하는 data class입니다.
 */
public class LoggingData {

    private final URL url;
    private final List<Map<String, Object>> data;

    private LoggingData(@NonNull URL url, @NonNull List<Map<String, Object>> data) {
        this.url = url;
        this.data = data;
    }

    /**
     * Throws MalformedURLException immediately if the string is not a valid URL, before any data
     * can be added.
     */
    public static Builder newBuilder(@NonNull String url) throws MalformedURLException {
        return new Builder(url);
    }

    public static Builder newBuilder(@NonNull URL url) {
        return new Builder(url);
    }

    @NonNull
    URL getUrl() {
        return url;
    }

    @NonNull
    List<Map<String, Object>> getData() {
        return data;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            return new JSONObject()
                .putOpt("url", url)
                .putOpt("data", new Json(data).toJsonArray())
                .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    public static class Builder {
        @NonNull
        private final URL url;
        @NonNull
        private final List<Map<String, Object>> dataList = new ArrayList<>();

        private Builder(@NonNull String url) throws MalformedURLException {
            this(new URL(url));
        }

        private Builder(@NonNull URL url) {
            this.url = url;
        }

        public Builder addData(@NonNull Map<String, Object> data) {
            // The map is stored by reference, so changes the caller makes to it afterwards appear
            // in the sent record.
            dataList.add(data);
            return this;
        }

        public Builder addAllData(@NonNull List<? extends Map<String, Object>> data) {
            dataList.addAll(data);
            return this;
        }

        public LoggingData build() {
            Validate.notNull(url, "URL cannot be null.");
            Validate.notNull(dataList,"Data cannot be null.");
            // Requiring at least one record means every LoggingData, and therefore every request
            // body, holds a non-empty array.
            if (dataList.isEmpty()) {
                throw new IllegalArgumentException("Data is empty.");
            }
            // The builder's own list is passed on, not copied, so calling addData after build also
            // changes this LoggingData.
            return new LoggingData(url, dataList);
        }
    }

}
