package com.cynovio.android.ocr.creditcard.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

/* 화면 전환 정보를 관리하는 클래스 */
public class NavigationDirections {

    /**
     * Must be a NavigationId value; navigate throws IllegalStateException for anything else.
     */
    private final int id;

    /**
     * Null for SCAN. For INFO it must be set, or navigate throws.
     */
    @Nullable
    private final Bundle arguments;

    /**
     * 화면 전환 정보 객체를 생성한다.
     *
     * @param id 화면 전환 식별자.
     * @param arguments 사용할 인자.
     */
    public NavigationDirections(int id, @Nullable Bundle arguments) {
        this.id = id;
        this.arguments = arguments;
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
     * 화면 전환에 사용할 인자 객체를 반환한다.
     *
     * @return 화면 전환 인자 객체
     */
    @Nullable
    public Bundle getArguments() {
        return arguments;
    }
}
