package com.cynovio.android.indicator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.indicator.data.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 지표를 구성하는 필드를 수집하는 역할을 합니다. <br>
 *
 * @param <T> 필드 타입을 정의합니다.
 */
public class IndicatorFieldCollector<T> {

    private final Context context;
    private final Map<T, DataProvider> providers;
    /**
     * Kept as a list, so each field check is a linear scan.
     */
    private final List<T> excludedFields;

    /**
     * 하나의 지표를 구성하는 필드를 수집하는 객체를 생성합니다.
     *
     * @param context 애플리케이션의 Context
     */
    public IndicatorFieldCollector(@NonNull Context context) {
        this.context = context;
        this.providers = new HashMap<>();
        this.excludedFields = new ArrayList<>();
    }

    /**
     * 수집할 지표 필드에 수집 데이터 제공자를 추가합니다. 등록되어 있지 않은 필드의 경우 수집을 건너뛰게 됩니다.
     *
     * @param field        지표 필드 값
     * @param dataProvider 지표 필드에 대한 수집 데이터 제공자
     * @return 데이터 제공자가 등록된 Field Collector 객체
     */
    @NonNull
    public IndicatorFieldCollector<T> add(@NonNull T field, @NonNull DataProvider dataProvider) {
        // Registering a field again replaces its previous provider.
        providers.put(field, dataProvider);
        return this;
    }

    /**
     * 등록된 수집 데이터 제공자를 이용하여 지표를 구성하는 필드의 값을 수집합니다. 제외 설정된 필드는 수집하지 않습니다.
     *
     * @param fields 수집할 지표 필드 컬렉션
     * @return 수집 결과 Map 을 반환합니다.
     */
    @NonNull
    @WorkerThread
    public Map<T, Object> collect(@NonNull Collection<T> fields) {
        Map<T, Object> data = new HashMap<>();
        for (T field : fields) {
            // Exclusion is checked before the provider lookup, so an excluded field is never
            // provided, even when registered.
            if (excludedFields.contains(field))
                continue;

            DataProvider provider = providers.get(field);

            if (provider == null)
                continue;

            // A provider that throws drops only its own field; the other fields are still
            // collected.
            try {
                data.put(field, provider.provide(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 수집 대상에서 제외할 지표 필드 값을 설정합니다.
     *
     * @param fields 수집 대상에서 제외할 지표 필드 컬렉션
     */
    public void setExcludedFields(@NonNull Collection<T> fields) {
        // Replaces the previous exclusions rather than merging them; an empty collection clears
        // them all.
        if (!excludedFields.isEmpty()) {
            excludedFields.clear();
        }
        excludedFields.addAll(fields);
    }
}
