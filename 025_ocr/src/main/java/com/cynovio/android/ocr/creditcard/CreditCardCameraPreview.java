package com.cynovio.android.ocr.creditcard;

import com.cynovio.android.ocr.view.OcrCameraPreview;

/**
 * 신용 카드 스캔을 수행하기 위한 카메라 미리보기(preview)
 */
public interface CreditCardCameraPreview extends OcrCameraPreview {
    /**
     * 신용 카드 스캔 방향을 설정한다.
     *
     * @param orientation 스캔 방향
     */
    void setScanOrientation(@CreditCardScanOrientation int orientation);

    /**
     * 신용 카드 스캔 방향을 반환한다.
     *
     * @return 현재 설정된 스캔 방향
     */
    @CreditCardScanOrientation
    int getScanOrientation();
}
