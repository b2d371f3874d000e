package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 바이트 배열로 {@link RequestBody} 를 생성한다.
 */
public class ByteArrayRequestBody implements RequestBody {
    @NonNull
    private final byte[] content;

    @Nullable
    private final String contentType;

    ByteArrayRequestBody(@NonNull byte[] content, @Nullable String contentType) {
        // The array is kept as given, not copied, so changes the caller makes afterwards change
        // both the bytes sent and the reported length.
        this.content = content;
        this.contentType = contentType;
    }

    /**
     * 주어진 바이트 배열과 컨텐츠 타입을 갖는 {@code RequestBody} 객체를 생성한다.
     * @param content 바이트 배열
     * @param contentType 컨텐츠 타입
     * @return {@code RequestBody} 객체
     * @see ContentTypes#APPLICATION_JSON
     * @see ContentTypes#IMAGE_JPG
     */
    @NonNull
    public static RequestBody create(@NonNull byte[] content, @Nullable String contentType) {
        return new ByteArrayRequestBody(content, contentType);
    }

    @Nullable
    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public long getContentLength() {
        // An empty array reports 0 and writes nothing.
        return content.length;
    }

    @Override
    public void writeTo(@NonNull OutputStream stream) throws IOException {
        stream.write(content);
    }
}
