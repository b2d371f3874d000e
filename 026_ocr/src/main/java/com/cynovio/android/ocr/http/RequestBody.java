package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * http request에 body에 담길 컨텐츠 정보를 갖는 인터페이스
 */
public interface RequestBody {
    /**
     * 컨텐츠 데이터 타입
     *
     * @return 컨텐츠 데이터 타입
     */
    @Nullable
    String getContentType();

    /**
     * 컨텐츠 데이터 크기
     *
     * @return 컨텐츠 데이터 크기
     */
    long getContentLength();

    /**
     * 주어진 Stream 에 컨텐츠를 기록한다.
     *
     * @param stream {@link OutputStream}
     * @throws IOException 컨텐츠를 기록하는 도중 에러가 발생한 경우
     */
    void writeTo(@NonNull OutputStream stream) throws IOException;
}
