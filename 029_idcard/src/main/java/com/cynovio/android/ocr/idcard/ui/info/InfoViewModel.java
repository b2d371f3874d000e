/*
 * Converts a recognition result into what the info screen shows: the original bitmap and plain
 * card data without confidence values. Each value is held in its own MutableLiveData. Public
 * read-only LiveData fields point at the same objects, so only this class can write them.
 * InfoFragment feeds results in through updateFromRecognition and observes the two outputs.
 */
package com.cynovio.android.ocr.idcard.ui.info;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cynovio.android.ocr.idcard.IdCardData;
import com.cynovio.android.ocr.idcard.IdCardDriverData;
import com.cynovio.android.ocr.idcard.IdCardDriverRecognitionData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.idcard.IdCardResidentData;
import com.cynovio.android.ocr.idcard.IdCardResidentRecognitionData;

public class InfoViewModel extends ViewModel {

    /**
     * Private writable holders. Outside code gets them only through the read-only fields below.
     */
    @NonNull
    private final MutableLiveData<Bitmap> imageData;
    @NonNull
    private final MutableLiveData<IdCardData> cardData;

    @NonNull
    public final LiveData<Bitmap> imageLiveData;
    @NonNull
    public final LiveData<IdCardData> cardLiveData;

    public InfoViewModel() {
        imageData = new MutableLiveData<>();
        cardData = new MutableLiveData<>();

        // These are the same objects as the private holders, exposed under the read-only type, not
        // copies.
        imageLiveData = imageData;
        cardLiveData = cardData;
    }

    private void setImage(@Nullable Bitmap image) {
        // setValue must be called on the main thread. InfoFragment calls updateFromRecognition
        // from a LiveData observer, which runs there.
        imageData.setValue(image);
    }

    private void setCardData(@Nullable IdCardData idCard) {
        cardData.setValue(idCard);
    }

    /* package */
    void updateFromRecognition(@Nullable IdCardRecognitionData recognitionData) {
        Bitmap cardImage;
        IdCardData idCardData;
        // A null result resets both outputs to null, so observers clear the image and the confirm
        // button finds no card data.
        if (recognitionData != null) {
            cardImage = recognitionData.getOriginBitmap();
            idCardData = toIdCardData(recognitionData);
        } else {
            cardImage = null;
            idCardData = null;
        }
        // The image is published before the card data, so observers of the image are notified
        // first.
        setImage(cardImage);
        setCardData(idCardData);
    }

    /**
     * Copies the request key and ID type as they are, and takes getValue() from each recognized
     * field, dropping its confidence. Any input that is not resident data is cast to driver data.
     */
    @VisibleForTesting
    @NonNull
    IdCardData toIdCardData(@NonNull IdCardRecognitionData recognitionData) {
        if (recognitionData instanceof IdCardResidentRecognitionData) {
            IdCardResidentRecognitionData residentData = (IdCardResidentRecognitionData) recognitionData;
            return new IdCardResidentData(
                    residentData.getRequestKey(),
                    residentData.getIdType(),
                    residentData.getName().getValue(),
                    residentData.getResidentNumber().getValue(),
                    residentData.getIssueDate().getValue(),
                    residentData.getIssuer().getValue()
            );
        } else {
            IdCardDriverRecognitionData driverData = (IdCardDriverRecognitionData) recognitionData;
            return new IdCardDriverData(
                    driverData.getRequestKey(),
                    driverData.getIdType(),
                    driverData.getName().getValue(),
                    driverData.getResidentNumber().getValue(),
                    driverData.getIssueDate().getValue(),
                    driverData.getIssuer().getValue(),
                    driverData.getDriverLicenseNumber().getValue(),
                    driverData.getLicenseType().getValue(),
                    driverData.getCondition().getValue(),
                    driverData.getSerialNumber().getValue()
            );
        }
    }
}
