package com.cynovio.android.ocr;

/**
 * OCR 서비스 기능 인터페이스
 * <p>
 * {@link CynoVioOcrServices}에서 생성되는 OCR 서비스의 기반 인터페이스입니다.
 *
 * @see CynoVioOcrServices
 */
public interface OcrService {
}
