package com.cynovio.android.ocr.http;

/**
 * HTTP 요청에 사용할 HTTP 메소드를 모아놓은 클래스이다.
 */
class HttpMethods {

    /**
     * GET Method
     */
    static final String GET = "GET";

    /**
     * POST Method
     */
    static final String POST = "POST";

    /**
     * HEAD Method
     */
    static final String HEAD = "HEAD";
}
