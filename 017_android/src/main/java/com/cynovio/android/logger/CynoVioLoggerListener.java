package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.filter.LogFilter;

/**
 * The outcome of each log sent through {@link CynoVioLogger}. Crash logs are not reported here.
 */
public interface CynoVioLoggerListener {
    void onSuccess(@NonNull LogEntry log);

    void onFilter(@NonNull LogEntry log, @NonNull LogFilter filter);

    void onSave(@NonNull LogEntry log);

    void onError(@NonNull LogEntry log, @NonNull Exception e);
}
