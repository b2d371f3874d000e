/*
 * Serializes a list of form-data parts as a multipart body. MultipartBuilder picks a boundary (a
 * random UUID unless one is given), collects parts made by addFormData, and needs setContentType
 * before build. writeTo then streams each part in turn: a boundary line, the part's headers, a
 * Content-Type and a Content-Length taken from the part's body when known, a blank line, the body
 * bytes and a CRLF. It ends with the closing boundary. The Content-Type reported for the whole
 * body carries the boundary so the receiver can split the parts.
 */
package com.cynovio.android.ocr.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * 받은 객체들로 {@link RequestBody } 를 생성한다.
 */
public class MultipartRequestBody implements RequestBody {
    @NonNull
    private static final byte[] TWO_DASHES = toUtf8Bytes("--");

    @NonNull
    private static final byte[] HEADER_SEPARATOR = toUtf8Bytes(": ");

    @NonNull
    private static final byte[] CRLF = toUtf8Bytes("\r\n");

    @NonNull
    private final String boundary;

    @NonNull
    private final String contentType;

    @NonNull
    private final List<MultipartPart> parts;

    private MultipartRequestBody(@NonNull String boundary, @NonNull String contentType,
                                 @NonNull List<MultipartPart> parts) {
        this.boundary = boundary;
        this.contentType = contentType;
        this.parts = parts;
    }

    @NonNull
    public static MultipartBuilder builder() {
        return new MultipartBuilder(null);
    }

    @NonNull
    public static MultipartBuilder builderWithBoundary(String boundary) {
        return new MultipartBuilder(boundary);
    }

    @Nullable
    @Override
    public String getContentType() {
        // For example, the content type multipart/form-data with boundary abc gives
        // multipart/form-data; boundary=abc.
        return contentType + "; boundary=" + boundary;
    }

    @Override
    public long getContentLength() {
        // The total size is not computed; -1 marks an unknown length, the same value writeTo
        // treats as unknown for a part's body.
        return -1;
    }

    @Override
    public void writeTo(@NonNull OutputStream stream) throws IOException {
        Map<String, String> headers;

        for (MultipartPart part : parts) {
            MultipartPart copy = part;

            // Each part opens with two dashes, the boundary and CRLF, e.g. --abc followed by CRLF.
            stream.write(TWO_DASHES);
            stream.write(toUtf8Bytes(boundary));
            stream.write(CRLF);

            // The headers come from a HashMap, so their order on the wire is not fixed;
            // requireNonNull throws if a key maps to null.
            headers = copy.getHeaders();
            for (String headerKey : headers.keySet()) {
                stream.write(toUtf8Bytes(headerKey));
                stream.write(HEADER_SEPARATOR);
                stream.write(toUtf8Bytes(Objects.requireNonNull(headers.get(headerKey))));
                stream.write(CRLF);
            }

            RequestBody body = copy.getBody();

            // The part's Content-Type line is written only when the body reports a type;
            // ByteArrayRequestBody may report null.
            String headerName = "Content-Type";
            String headerValue = body.getContentType();
            if (headerValue != null) {
                stream.write(toUtf8Bytes(headerName));
                stream.write(HEADER_SEPARATOR);
                stream.write(toUtf8Bytes(headerValue));
                stream.write(CRLF);
            }

            // 길이를 알 수 없는 경우(-1) Content-Length 헤더를 생략한다.
            long contentLength = body.getContentLength();
            if (contentLength != -1L) {
                stream.write(toUtf8Bytes("Content-Length"));
                stream.write(HEADER_SEPARATOR);
                stream.write(toUtf8Bytes(String.valueOf(contentLength)));
                stream.write(CRLF);
            }

            // The empty line ends the part headers, and the body bytes follow directly.
            stream.write(CRLF);

            body.writeTo(stream);

            // The CRLF after the body lets the next boundary line start on its own line.
            stream.write(CRLF);
        }

        // The closing delimiter has two dashes on both sides, e.g. --abc--, marking the end of all
        // parts.
        stream.write(TWO_DASHES);
        stream.write(toUtf8Bytes(boundary));
        stream.write(TWO_DASHES);
        stream.write(CRLF);
    }

    /**
     * Wraps the value in double quotes without escaping any quote inside it.
     */
    private static void appendQuoted(@NonNull StringBuilder target, @NonNull String key) {
        target.append('\"').append(key).append('\"');
    }

    @NonNull
    private static byte[] toUtf8Bytes(@NonNull String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    private static class MultipartPart {
        @NonNull
        private final Map<String, String> headers;

        @NonNull
        private final RequestBody body;

        private MultipartPart(@NonNull Map<String, String> headers, @NonNull RequestBody body) {
            this.headers = headers;
            this.body = body;
        }

        @NonNull
        private Map<String, String> getHeaders() {
            return headers;
        }

        @NonNull
        private RequestBody getBody() {
            return body;
        }

        @NonNull
        private static MultipartPart createFormData(@NonNull String name, @Nullable String filename,
                                                    @NonNull RequestBody body) {
            // For name image and filename a.jpg, the header value becomes form-data; name="image";
            // filename="a.jpg".
            StringBuilder disposition = new StringBuilder();
            disposition.append("form-data; name=");
            appendQuoted(disposition, name);

            // With a null filename only the name parameter is written; addFormData itself declares
            // a non-null filename.
            if (filename != null) {
                disposition.append("; filename=");
                appendQuoted(disposition, filename);
            }

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Disposition", disposition.toString());

            return new MultipartPart(headers, body);
        }
    }

    /**
     * {@link RequestBody} 타입의 멀티파트로 부터 multipart 객체를 생성하는 빌더 클래스
     */
    public static final class MultipartBuilder {
        @NonNull
        private final String boundary;

        @Nullable
        private String contentType;

        /**
         * The list is passed to the body by reference, so parts added after build also appear in
         * bodies already built.
         */
        @NonNull
        private final ArrayList<MultipartPart> parts = new ArrayList<>();

        private MultipartBuilder(@Nullable String boundary) {
            // Without a boundary from the caller, a random UUID is used, which is unlikely to
            // occur inside the part data.
            if (boundary == null) {
                boundary = UUID.randomUUID().toString();
            }

            this.boundary = boundary;
        }

        private void addPart(@NonNull MultipartPart part) {
            parts.add(part);
        }

        @NonNull
        public MultipartBuilder setContentType(@NonNull String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * {@link RequestBody} 형태의 데이터를 파라미터로 받아 {@link MultipartBuilder} 클래스를 반환하는 함수
         *
         * @param name        요청 데이터의 key 에 해당하는 값 (ex. DocumentImageKey)
         * @param filename    요청 데이터의 fileName 에 해당하는 값 (ex. DocumentImageKey.jpg)
         * @param requestBody 요청 데이터의 value 객체
         * @return {@link MultipartBuilder} 클래스
         * @see RequestBody
         * @see ByteArrayRequestBody
         */
        @NonNull
        public MultipartBuilder addFormData(@NonNull String name, @NonNull String filename,
                                            @NonNull RequestBody requestBody) {
            MultipartPart part = MultipartPart.createFormData(name, filename, requestBody);
            addPart(part);

            return this;
        }

        /**
         * 요청에 필요한 {@link RequestBody} 객체를 생성하는 함수
         *
         * @return {@link RequestBody} 객체
         */
        @NonNull
        public MultipartRequestBody build() {
            // requireNonNull throws NullPointerException if setContentType was never called.
            return new MultipartRequestBody(boundary, Objects.requireNonNull(contentType), parts);
        }
    }
}
