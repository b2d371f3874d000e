package com.cynovio.android.ocr.idcard.ui;

import androidx.annotation.Nullable;

import com.cynovio.android.ocr.OcrException;

/* 화면 전환 정보를 관리하는 클래스 */
public class NavigationDirections {

    /**
     * Must be a NavigationId value; navigate throws IllegalStateException for anything else.
     */
    private final int id;

    /**
     * Set for ERROR only.
     */
    @Nullable
    private final OcrException exception;

    /**
     * 화면 전환 정보 객체를 생성한다.
     *
     * @param id 화면 전환 식별자.
     * @param exception 오류로 전환하는 경우의 오류.
     */
    public NavigationDirections(int id, @Nullable OcrException exception) {
        this.id = id;
        this.exception = exception;
    }

    /**
     * 이동할 화면 전환 식별자를 반환한다.
     *
     * @return 화면 전환 식별자
     */
    public int getId() {
        return id;
    }

    /**
     * 오류로 전환하는 경우의 오류를 반환한다.
     *
     * @return 오류
     */
    @Nullable
    public OcrException getException() {
        return exception;
    }
}
