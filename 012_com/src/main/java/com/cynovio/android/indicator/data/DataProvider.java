package com.cynovio.android.indicator.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 지표 항목 하나의 값을 읽는다. 값이 없으면 null 을 반환한다.
 */
public interface DataProvider {
    @Nullable
    Object provide(@NonNull Context context) throws Exception;
}
