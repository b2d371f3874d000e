package com.cynovio.android.ocr.idcard;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * <pre xml:lang="en">
 * Resident Registration Card Information Obtained from Image.
 * </pre>
 *
 * <pre xml:lang="ko">
 * 주민등록증 이미지 인식 결과 데이터.
 * </pre>
 */
public class IdCardResidentRecognitionData extends IdCardRecognitionData {

    /**
     * These hold the values looked up from the recognition map, so the getters below return them
     * without looking them up again.
     */
    @NonNull
    private final IdCardValue nameValue;
    @NonNull
    private final IdCardValue residentNumberValue;
    @NonNull
    private final IdCardValue issueDateValue;
    @NonNull
    private final IdCardValue issuerValue;

    /**
     * <pre xml:lang="en">
     * Create Resident Registration Card Image Recognition result object.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 주민등록증 이미지 인식 결과 객체를 생성합니다.
     * </pre>
     *
     * @param originBitmap   <pre xml:lang="en">Original bitmap.</pre>
     *                       <pre xml:lang="ko">원본 비트맵.</pre>
     * @param detectedBitmap <pre xml:lang="en">Detected bitmap.</pre>
     *                       <pre xml:lang="ko">검출된 비트맵.</pre>
     * @param requestKey     <pre xml:lang="en">Request key</pre>
     *                       <pre xml:lang="ko">요청한 키</pre>
     * @param idType         <pre xml:lang="en">ID card type</pre>
     *                       <pre xml:lang="ko">신분증의 종류</pre>
     * @param idCardValues   <pre xml:lang="en">Map of Resident Registration Results from images.</pre>
     *                       <pre xml:lang="ko">이미지에서 인식한 주민등록증 결과 맵.</pre>
     * @param originJsonData <pre xml:lang="en">An origin data(JSON)</pre>
     *                       <pre xml:lang="ko">원본 데이터(JSON)</pre>
     */
    public IdCardResidentRecognitionData(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap,
                                         @NonNull String requestKey, @NonNull String resolution, @NonNull String idType,
                                         @NonNull Map<String, IdCardValue> idCardValues, @NonNull String originJsonData) {
        // Java requires this call first; the lookups below use the inherited getIdCardValue, so
        // they run only after the superclass has been built from idCardValues.
        super(originBitmap, detectedBitmap, requestKey, resolution, idType, idCardValues, originJsonData);

        // Each field is resolved once here by its IdCardValueKeys key, for example "name" for the
        // name; renaming a key constant changes which entry every resident result reads.
        nameValue = getIdCardValue(IdCardValueKeys.KEY_NAME);
        residentNumberValue = getIdCardValue(IdCardValueKeys.KEY_RESIDENT_NUMBER);
        issueDateValue = getIdCardValue(IdCardValueKeys.KEY_ISSUE_DATE);
        issuerValue = getIdCardValue(IdCardValueKeys.KEY_ISSUER);
    }

    /**
     * <pre xml:lang="en">
     * Returns name.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 성명을 반환합니다.
     * </pre>
     *
     * @return <pre xml:lang="en">Name</pre>
     * <pre xml:lang="ko">성명</pre>
     */
    @NonNull
    public IdCardValue getName() {
        // Returns the value cached at construction rather than calling getIdCardValue again.
        return nameValue;
    }

    /**
     * <pre xml:lang="en">
     * Returns social security number.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 주민등록번호를 반환합니다.
     * </pre>
     *
     * @return <pre xml:lang="en">Resident number</pre>
     * <pre xml:lang="ko">주민등록번호</pre>
     */
    @NonNull
    public IdCardValue getResidentNumber() {
        return residentNumberValue;
    }

    /**
     * <pre xml:lang="en">
     * Returns the issue date.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 발행일자를 반환합니다.
     * </pre>
     *
     * @return <pre xml:lang="en">Date of issue</pre>
     * <pre xml:lang="ko">발행일자</pre>
     */
    @NonNull
    public IdCardValue getIssueDate() {
        return issueDateValue;
    }

    /**
     * <pre xml:lang="en">
     * Returns issuer information.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 발행처 정보를 반환합니다.
     * </pre>
     *
     * @return <pre xml:lang="en">Issuer</pre>
     * <pre xml:lang="ko">발행처</pre>
     */
    @NonNull
    public IdCardValue getIssuer() {
        return issuerValue;
    }
}
