/*
 * Turns one credit card recognition result into three separate LiveData values the info screen can
 * show: the original image, the card number groups joined by single spaces, and the expiration
 * date. setData is the only entry point; it pulls each part out and always sets all three values,
 * even when the data is null. The private mutable holders are exposed as read-only LiveData
 * fields.
 */
package com.cynovio.android.ocr.creditcard.ui.info;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;
import com.cynovio.android.ocr.security.SecureByteArray;
import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.security.Secures;

/**
 * The view model for credit card information.
 */
public class CreditCardInfoViewModel extends ViewModel {
    /**
     * Only this class writes to these mutable holders. Observers see them through the read-only
     * fields below.
     */
    @NonNull
    private final MutableLiveData<Bitmap> mutableCardImage;
    @NonNull
    private final MutableLiveData<SecureString> mutableCardNumbers;
    @NonNull
    private final MutableLiveData<SecureString> mutableExpirationDate;

    /**
     * A LiveData class for the card image.
     */
    @NonNull
    public final LiveData<Bitmap> cardImage;

    /**
     * A LiveData class for the card numbers.
     */
    @NonNull
    public final LiveData<SecureString> cardNumbers;

    /**
     * A LiveData class for expiration date.
     */
    @NonNull
    public final LiveData<SecureString> expirationDate;

    /**
     * Using the {@link androidx.lifecycle.ViewModelProvider} {@link androidx.lifecycle.ViewModelProvider#get(Class)} method to instance the {@link CreditCardInfoViewModel} class.
     */
    public CreditCardInfoViewModel() {
        mutableCardImage = new MutableLiveData<>();
        mutableCardNumbers = new MutableLiveData<>();
        mutableExpirationDate = new MutableLiveData<>();

        // These fields are the same objects as the mutable holders, typed as LiveData so that
        // outside code cannot call setValue.
        cardImage = mutableCardImage;
        cardNumbers = mutableCardNumbers;
        expirationDate = mutableExpirationDate;
    }

    private void setCardImage(@Nullable Bitmap cardImage) {
        mutableCardImage.setValue(cardImage);
    }

    private void setCardNumbers(@Nullable CreditCardRecognitionData.CardNumber[] cardNumbers) {
        SecureString[] cardNumberArray = null;

        // A null array stays null, and joinCardNumbers turns null into a null LiveData value,
        // which clears the number view.
        if (cardNumbers != null) {
            cardNumberArray = new SecureString[cardNumbers.length];

            for (int i = 0; i < cardNumbers.length; i++) {
                cardNumberArray[i] = cardNumbers[i].getValue();
            }
        }

        mutableCardNumbers.setValue(joinCardNumbers(cardNumberArray));
    }

    @Nullable
    @VisibleForTesting
    SecureString joinCardNumbers(@Nullable SecureString[] cardNumbers) {
        // A null or empty input yields null rather than an empty string.
        if (cardNumbers == null || cardNumbers.length == 0) {
            return null;
        }

        // Starts from the first group and appends a space and the next group each time. For
        // example, groups "1111" and "2222" become "1111 2222". A single group is returned as the
        // same object, with no concatenation.
        SecureString cardNumber = cardNumbers[0];
        SecureString space = Secures.asSecureString(SecureByteArray.wrap(" ".getBytes()));

        for (int i = 1; i < cardNumbers.length; i++) {
            cardNumber = cardNumber.concat(space).concat(cardNumbers[i]);
        }

        return cardNumber;
    }

    private void setExpirationDate(@Nullable CreditCardRecognitionData.ExpirationDate expirationDate) {
        SecureString value = null;

        // A missing expiration date publishes null, which clears the date view.
        if (expirationDate != null) {
            value = expirationDate.getValue();
        }

        mutableExpirationDate.setValue(value);
    }

    /**
     * LiveData.setValue must run on the main thread; the info fragment calls this from a LiveData
     * observer, which runs there. Null data sets all three values to null.
     */
    void setData(@Nullable CreditCardRecognitionData data) {
        Bitmap cardImage = null;
        CreditCardRecognitionData.CardNumber[] cardNumbers = null;
        CreditCardRecognitionData.ExpirationDate expirationDate = null;

        if (data != null) {
            cardImage = data.getOriginBitmap();
            cardNumbers = data.getCardNumbers();
            expirationDate = data.getExpirationDate();
        }

        setCardImage(cardImage);
        setCardNumbers(cardNumbers);
        setExpirationDate(expirationDate);
    }
}
