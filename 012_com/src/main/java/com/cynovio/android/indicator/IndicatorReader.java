package com.cynovio.android.indicator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.indicator.data.DataProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 데이터 제공자를 이용하여 지정한 수집 항목에 대해 실제 값을 조회하는 Reader 입니다.<br>
 *
 * @param <T> 필드 타입을 정의합니다.
 */
class IndicatorReader<T> {

    @NonNull
    private final Context context;
    /**
     * One provider per key; adding the same key again replaces the earlier provider.
     */
    @NonNull
    private final Map<T, DataProvider> providers;

    /**
     * 수집항목과 이를 수집할 수 있는 데이터 제공자를 저장하는 Reader객체를 생성합니다.
     *
     * @param context Android 시스템에서 애플리케이션의 현재 상태에 대한 전역 정보를 가져오기 위한 Interface
     */
    IndicatorReader(@NonNull Context context) {
        this.context = context;
        this.providers = new HashMap<>();
    }

    /**
     * Reader 에서 수집해야할 항목과 이를 수집할 수 있는 데이터 제공자를 추가합니다.
     *
     * @param key          수집항목 필드 이름
     * @param dataProvider key를 수집할 수 있는 데이터 제공자
     * @return 요청한 필드에 대한 데이터 제공자가 추가된 Reader 객체
     */
    IndicatorReader<T> add(@NonNull T key, @NonNull DataProvider dataProvider) {
        this.providers.put(key, dataProvider);
        return this;
    }

    /**
     * 지정한 수집 항목에 대해 등록된 데이터 제공자를 실행하고 그 결과를 반환합니다.
     *
     * @param keys 수집하고자 하는 항목 키값
     * @return 요청한 수집 항목과 이에 대응하는 수집 데이터 값의 Map 컬렉션
     */
    @NonNull
    @WorkerThread
    Map<T, Object> readAll(@NonNull T[] keys) {
        // The list is a fixed-size view over the array; read() only iterates it. A duplicate key
        // is read twice and the last value wins.
        return read(Arrays.asList(keys));
    }

    /**
     * 요청한 수집해야 할 항목에 대해 등록된 데이터 제공자를 실행하고 그 결과를 반환합니다.
     * 지정한 수집 항목에 대한 데이터 제공자가 없거나 조회에 실패한 항목은 결과에서 제외됩니다.
     *
     * @param keys 수집하고자 하는 항목 키값 컬렉션
     * @return 요청한 수집 항목과 이에 대응하는 수집 데이터 값의 Map 컬렉션
     */
    @NonNull
    @WorkerThread
    Map<T, Object> read(@NonNull Collection<T> keys) {
        Map<T, Object> data = new HashMap<>();
        for (T key : keys) {
            DataProvider provider = providers.get(key);
            // A key with no provider is left out of the result rather than mapped to null.
            if (provider == null)
                continue;

            // A failing provider drops only its own key; the remaining keys are still read. A
            // provider that returns null stores a null value.
            try {
                data.put(key, provider.provide(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
