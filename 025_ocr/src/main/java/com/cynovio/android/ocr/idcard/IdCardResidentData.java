package com.cynovio.android.ocr.idcard;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.security.SecureString;

/**
 * <pre xml:lang="en">
 * A class representing information on the ID card after ID card recognition.
 * </pre>
 *
 * <pre xml:lang="ko">
 * 신분증 인식 후 신분증의 정보를 나타내는 클래스.
 * </pre>
 */
public class IdCardResidentData extends IdCardData {

    /**
     * All four fields are final and set once in the constructor, so an instance never swaps one
     * value for another after creation.
     */
    @NonNull
    private final SecureString name;
    @NonNull
    private final SecureString residentNumber;
    @NonNull
    private final SecureString issueDate;
    @NonNull
    private final SecureString issuer;

    /**
     * <pre xml:lang="en">
     * Create an ID card data storage object.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 신분증 데이터 저장 객체를 생성합니다.
     * </pre>
     *
     * @param requestKey     <pre xml:lang="en">Request key</pre>
     *                       <pre xml:lang="ko">요청한 키</pre>
     * @param idType         <pre xml:lang="en">ID card type</pre>
     *                       <pre xml:lang="ko">신분증의 종류</pre>
     * @param name           <pre xml:lang="en">Name</pre>
     *                       <pre xml:lang="ko">성명</pre>
     * @param residentNumber <pre xml:lang="en">Resident number</pre>
     *                       <pre xml:lang="ko">주민등록번호</pre>
     * @param issueDate      <pre xml:lang="en">Date of issue</pre>
     *                       <pre xml:lang="ko">발행일자</pre>
     * @param issuer         <pre xml:lang="en">Issuer</pre>
     *                       <pre xml:lang="ko">발행처</pre>
     */
    public IdCardResidentData(@NonNull String requestKey,
                              @NonNull String idType,
                              @NonNull SecureString name,
                              @NonNull SecureString residentNumber,
                              @NonNull SecureString issueDate,
                              @NonNull SecureString issuer) {
        // The request key and card type are kept by the superclass; only the resident fields are
        // stored in this class.
        super(requestKey, idType);

        // References are stored as given, with no null check or copy; @NonNull states the caller's
        // contract rather than enforcing it.
        this.name = name;
        this.residentNumber = residentNumber;
        this.issueDate = issueDate;
        this.issuer = issuer;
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
    public SecureString getName() {
        // Returns the stored instance itself, so every call yields the same object the constructor
        // received.
        return name;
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
    public SecureString getResidentNumber() {
        // Same rule as the other getters: the instance passed to the constructor is returned
        // unchanged.
        return residentNumber;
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
    public SecureString getIssueDate() {
        return issueDate;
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
    public SecureString getIssuer() {
        return issuer;
    }
}
