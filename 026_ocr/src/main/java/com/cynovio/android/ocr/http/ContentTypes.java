package com.cynovio.android.ocr.http;

/**
 * HTTP 요청에 사용되는 Content-Type 정의를 모아놓은 클래스이다.
 */
public class ContentTypes {

    /**
     * Content-Type: application/json
     */
    public static final String APPLICATION_JSON = "application/json";

    /**
     * Content-Type: multipart/form-data
     */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Content-Type: image/jpg
     */
    public static final String IMAGE_JPG = "image/jpg";
}
