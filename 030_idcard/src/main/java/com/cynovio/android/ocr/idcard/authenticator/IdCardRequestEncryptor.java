package com.cynovio.android.ocr.idcard.authenticator;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.api.DriverAuthenticityRequestData;
import com.cynovio.android.ocr.api.IdCardAuthenticityRequestData;
import com.cynovio.android.ocr.api.ResidentAuthenticityRequestData;
import com.cynovio.android.ocr.crypto.AESCipher;
import com.cynovio.android.ocr.crypto.AESKey;
import com.cynovio.android.ocr.crypto.CipherException;
import com.cynovio.android.ocr.crypto.Ciphers;
import com.cynovio.android.ocr.idcard.IdCardData;
import com.cynovio.android.ocr.idcard.IdCardDriverData;
import com.cynovio.android.ocr.idcard.IdCardDriverRecognitionData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.idcard.IdCardResidentData;
import com.cynovio.android.ocr.idcard.IdCardResidentRecognitionData;
import com.cynovio.android.ocr.security.SecureByteArray;
import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.security.Secures;

/**
 * 신분증 위변조 검증 요청시 필요한 데이터의 생성을 실제로 담당한다.
 *
 * 검증을 요청할 때는 신분증 정보를 암호화해서 보내게 되는데, 이 클래스에서는 이 암호화 작업을 담당한다.
 * 입력된 값들은 외부에서 전달 받은 {@link AESKey}로 AES 암호화된 뒤 Base64로 인코딩된다.
 */
class IdCardRequestEncryptor {

    /**
     * 암복호화 작업을 담당하는 객체
     * lazy creation 기법으로 첫번째로 사용될 때 생성된다.
     */
    @Nullable
    private AESCipher cipher;

    /**
     * 입력된 데이터를 암호화하고 Base64로 인코딩한다.
     *
     * {@link AESCipher} 객체로 {@code data}를 암호화하고 이 암호화된 데이터를 Base64로 인코딩한다.
     *
     * 암호화를 위해 {@link SecureString}에서 새로운 {@code byte[]}를 생성하지만,
     * {@link SecureByteArray}를 사용하면서 작업이 끝나면 바로 해당 데이터는 삭제된다.
     *
     * @param secureString 암호화할 데이터.
     * @param encryptionKey 데이터를 암호화하기 위한 AES 키.
     * @return Base64 로 변경된 데이터.
     */
    @NonNull
    private String encryptToBase64(@NonNull SecureString secureString, @NonNull AESKey encryptionKey) throws CipherException {
        // The plain bytes are wrapped so that they can be wiped as soon as encryption is done.
        SecureByteArray encBytesToSecure = SecureByteArray.wrap(Secures.asBytes(secureString));
        try {
            // NO_WRAP keeps the Base64 output free of line breaks, so each encrypted field stays a
            // single-line value.
            return Base64.encodeToString(
                    getCipher().encrypt(encBytesToSecure.getBytes(), encryptionKey.getKey(), encryptionKey.getIv()),
                    Base64.NO_WRAP
            );
        } finally {
            // Runs even when encrypt throws, so the plain bytes never outlive this call.
            encBytesToSecure.clear();
        }
    }

    /**
     * 암호화 작업을 담당하는 {@link AESCipher} 객체를 반환한다.
     *
     * @return {@link AESCipher} 객체.
     */
    @NonNull
    private AESCipher getCipher() throws CipherException {
        // The cipher is created on first use and reused for every field of every request built by
        // this instance.
        if (cipher == null) {
            cipher = Ciphers.aes();
        }
        return cipher;
    }

    /**
     * {@code IdCardData} 값을 이용하여 {@link IdCardAuthenticityRequestData} 객체를 생성한다.
     *
     * @param idCardData 서버로 요청할 신분증 데이터를 가지고 있는 객체.
     * @param encryptionKey 데이터를 암호화하기 위한 AES 키.
     * @return {@link IdCardAuthenticityRequestData} 객체.
     * @throws CipherException 암호화 처리 중 문제가 있는 경우.
     */
    @NonNull
    IdCardAuthenticityRequestData createRequestData(@NonNull IdCardData idCardData, @NonNull AESKey encryptionKey) throws CipherException {
        // Any IdCardData that is not IdCardResidentData is cast to IdCardDriverData, so another
        // subtype would throw ClassCastException here.
        if (idCardData instanceof IdCardResidentData) {
            IdCardResidentData residentData = (IdCardResidentData) idCardData;
            SecureString residentNumber = removeHyphens(residentData.getResidentNumber());
            // The issue date is turned into eight characters before encryption; see
            // formatIssueDate.
            SecureString issuedDate = formatIssueDate(residentData.getIssueDate());
            return createResidentRequestData(residentData.getName(), residentNumber, issuedDate, encryptionKey);
        } else {
            IdCardDriverData driverData = (IdCardDriverData) idCardData;
            // The driver request carries only the first seven characters left after hyphen
            // removal, e.g. "123456-1234567" becomes "1234561".
            SecureString residentNumber = removeHyphens(driverData.getResidentNumber()).substring(0, 7);
            SecureString driverLicenseNumber = removeHyphens(driverData.getDriverLicenseNumber());

            return createDriverRequestData(driverData.getName(), residentNumber, driverLicenseNumber,
                    driverData.getSerialNumber(), encryptionKey);
        }
    }

    /**
     * {@code IdCardRecognitionData} 값을 이용하여 {@link IdCardAuthenticityRequestData} 객체를 생성한다.
     *
     * @param idCardData 서버로 요청할 신분증 데이터를 가지고 있는 객체.
     * @param encryptionKey 데이터를 암호화하기 위한 AES 키.
     * @return {@link IdCardAuthenticityRequestData} 객체.
     * @throws CipherException 암호화 처리 중 문제가 있는 경우.
     */
    @NonNull
    IdCardAuthenticityRequestData createRequestData(@NonNull IdCardRecognitionData idCardData, @NonNull AESKey encryptionKey) throws CipherException {
        // Uses the same branching as the IdCardData overload, but every field is read through
        // getValue() of the recognition result.
        if (idCardData instanceof IdCardResidentRecognitionData) {
            IdCardResidentRecognitionData residentData = (IdCardResidentRecognitionData) idCardData;
            SecureString residentNumber = removeHyphens(residentData.getResidentNumber().getValue());
            SecureString issuedDate = formatIssueDate(residentData.getIssueDate().getValue());
            return createResidentRequestData(residentData.getName().getValue(), residentNumber, issuedDate, encryptionKey);
        } else {
            IdCardDriverRecognitionData driverData = (IdCardDriverRecognitionData) idCardData;
            // The same seven-character cut as the IdCardData path applies here.
            SecureString residentNumber = removeHyphens(driverData.getResidentNumber().getValue()).substring(0, 7);
            SecureString driverLicenseNumber = removeHyphens(driverData.getDriverLicenseNumber().getValue());

            return createDriverRequestData(driverData.getName().getValue(), residentNumber, driverLicenseNumber,
                    driverData.getSerialNumber().getValue(), encryptionKey);
        }
    }

    /**
     * 주민등록증에 대한 위변조 여부 검증 요청을 위한 정보를 만든다.
     *
     * 성명, 주민번호, 발급일자를 암호화하여 주민등록증 위변조 검증 API에 전달할 값을 생성한다.
     * 신분증 종류는 {@code "resident"}로 지정한다.
     *
     * @param name 성명.
     * @param residentNumber 주민번호.
     * @param issuedDate 발급일자.
     * @param encryptionKey 데이터를 암호화하기 위한 AES 키.
     * @return 인증 API를 호출하기 위한 데이터를 포함하는 객체.
     */
    @NonNull ResidentAuthenticityRequestData createResidentRequestData(@NonNull SecureString name, @NonNull SecureString residentNumber,
                                                                              @NonNull SecureString issuedDate, @NonNull AESKey encryptionKey) throws CipherException {
        // Every field is encrypted with the same key and IV taken from encryptionKey.
        String encName = encryptToBase64(name, encryptionKey);
        String encResidentNumber = encryptToBase64(residentNumber, encryptionKey);
        String encIssuedDate = encryptToBase64(issuedDate, encryptionKey);

        // The type string is always "resident" for this request, whatever the input object was.
        return new ResidentAuthenticityRequestData("resident", encName, encResidentNumber, encIssuedDate);
    }

    /**
     * 운전면허증에 대한 위변조 여부 검증 요청을 위한 정보를 만든다.
     *
     * 성명, 주민번호, 운전면허번호, 일련번호를 암호화하여 운전면허증 위변조 검증 API에 전달할 값을 생성한다.
     * 신분증 종류는 {@code "driver"}로 지정한다.
     *
     * @param name 성명.
     * @param residentNumber 주민번호 (앞 7자리만 포함).
     * @param driverLicenseNumber 운전면허번호.
     * @param serialNumber 일련번호.
     * @param encryptionKey 데이터를 암호화하기 위한 AES 키.
     * @return 인증 API를 호출하기 위한 데이터를 포함하는 객체.
     */
    @NonNull
    DriverAuthenticityRequestData createDriverRequestData(@NonNull SecureString name, @NonNull SecureString residentNumber,
                                                                 @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber, @NonNull AESKey encryptionKey) throws CipherException {
        String encName = encryptToBase64(name, encryptionKey);
        String encResidentNumber = encryptToBase64(residentNumber, encryptionKey);
        String encDriverLicenseNumber = encryptToBase64(driverLicenseNumber, encryptionKey);
        String encSerialNumber = encryptToBase64(serialNumber, encryptionKey);

        // The type string is always "driver" here; the four fields use the same key and IV.
        return new DriverAuthenticityRequestData("driver", encName, encResidentNumber, encDriverLicenseNumber, encSerialNumber);
    }

    /**
     * {@code inputString}에서 '-' 문자를 제거한다.
     *
     * {@code inputString}의 상태는 변하지 않으며, 처리된 문자열은 별도의 객체에 만들어져서 반환된다.
     *
     * @param inputString 처리할 문자열.
     * @return 처리된 문자열.
     */
    @VisibleForTesting
    @NonNull
    SecureString removeHyphens(@NonNull SecureString inputString) {
        // Starts empty so that an input with no hyphen is copied whole; "12-34-5" gives "12345".
        SecureString result = new SecureString();

        for (SecureString item : inputString.split('-')) {
            result = result.concat(item);
        }

        return result;
    }

    /**
     * 입력된 날짜 문자열에서 구분자를 없애고, 한자리인 월(month), 일(day)에 0 padding을 추가한 문자열을 반환한다.
     *
     * @param issueDate 원본 날짜 문자열(yyyy.M.d 또는 yyyy.MM.dd 형식).
     * @return 0 padding 추가된 날짜 문자열.
     * @exception IllegalArgumentException '.'로 나눈 부분이 3개 미만일 때.
     */
    @VisibleForTesting
    @NonNull
    SecureString formatIssueDate(@NonNull SecureString issueDate) {
        // Tokens after the third are ignored, and fewer than three throw before any padding.
        SecureString[] tokens = issueDate.split('.');
        if (tokens.length < 3) {
            throw new IllegalArgumentException("Invalid issued date.");
        }

        // The year token is used as is, with no padding or length check.
        SecureString value = tokens[0];
        // Only a one-character token is padded; an empty token stays empty.
        if (tokens[1].length() == 1) {
            byte[] zeroPadding = {'0'};
            SecureString zero = Secures.asSecureString(SecureByteArray.wrap(zeroPadding));
            tokens[1] = zero.concat(tokens[1]);
        }

        value = value.concat(tokens[1]);
        if (tokens[2].length() == 1) {
            byte[] zeroPadding = {'0'};
            SecureString zero = Secures.asSecureString(SecureByteArray.wrap(zeroPadding));
            tokens[2] = zero.concat(tokens[2]);
        }

        // For example, "1234.5.6" splits into "1234", "5", "6" and comes out as "12340506".
        return value.concat(tokens[2]);
    }
}
