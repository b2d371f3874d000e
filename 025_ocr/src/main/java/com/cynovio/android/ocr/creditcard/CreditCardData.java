package com.cynovio.android.ocr.creditcard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.security.SecureString;

/**
 * 신용 카드 인식의 결과 데이터 클래스
 */
public class CreditCardData {
    /**
     * All three values are kept as given. The number fields must not be null; the expiration date
     * may be.
     */
    private final @NonNull SecureString fullNumber;
    private final @NonNull SecureString[] cardNumbers;
    private final @Nullable SecureString expirationDate;

    /**
     * @param fullCardNumber 전체 신용 카드 번호
     * @param cardNumbers    신용 카드 번호
     * @param expirationDate 카드 만료년월
     */
    public CreditCardData(@NonNull SecureString fullCardNumber, @NonNull SecureString[] cardNumbers, @Nullable SecureString expirationDate) {
        this.fullNumber = fullCardNumber;
        this.cardNumbers = cardNumbers;
        this.expirationDate = expirationDate;
    }

    /**
     * 인식된 카드의 번호
     *
     * @return 카드 번호
     */
    @NonNull public SecureString getFullNumber() {
        return fullNumber;
    }

    /**
     * This returns the stored array itself, so a caller that writes into it changes what this
     * object holds.
     */
    public @NonNull SecureString[] getCardNumbers() {
        return cardNumbers;
    }

    /**
     * 인식된 신용 카드의 만료년월
     *
     * @return 만료 년월. 만료년월이 파악되지 않는 경우 'null' 반환
     */
    public @Nullable SecureString getExpirationDate() {
        return expirationDate;
    }
}
