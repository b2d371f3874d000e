/*
 * Denies any log whose type string exactly matches one in a configurable set, returning 1 to deny
 * and 0 to allow. The set is a CopyOnWriteArraySet, so duplicate types collapse and filter
 * iterates a snapshot while the setters replace or extend the set. With an empty set every log
 * passes. The Crash, Normal and Session subclasses preset the set through the name-and-type
 * constructors.
 */
package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LogTypeFilter extends LogFilter {

    private static final String NAME = "LogTypeFilter";

    private final Set<String> types;

    public LogTypeFilter(@NonNull String name, @Nullable List<String> types, boolean enabled) {
        super(name, enabled);

        this.types = new CopyOnWriteArraySet<>();
        if (types != null) {
            this.types.addAll(types);
        }
    }

    LogTypeFilter(@NonNull String name, @Nullable String type, boolean enabled) {
        // A null type becomes a null list, which leaves the set empty.
        this(name, type != null ? Collections.singletonList(type) : null, enabled);
    }

    LogTypeFilter(@NonNull String type, boolean enabled) {
        this(NAME, type, enabled);
    }

    LogTypeFilter(@NonNull List<String> types, boolean enabled) {
        this(NAME, types, enabled);
    }

    public LogTypeFilter(boolean enabled) {
        this(NAME, (String) null, enabled);
    }

    private void setType(@Nullable String type) {
        List<String> types = null;
        if (type != null) {
            types = Collections.singletonList(type);
        }
        setTypes(types);
    }

    @Nullable
    List<String> getTypes() {
        // An empty set is reported as null rather than as an empty list; otherwise callers get a
        // copy they can change without affecting the filter.
        if (types.isEmpty()) {
            return null;
        }

        return new ArrayList<>(types);
    }

    public void setTypes(@Nullable List<String> types) {
        // Replaces rather than merges: the set is cleared first, so passing null or an empty list
        // turns the filter into a pass-through.
        if (!this.types.isEmpty())
            this.types.clear();

        if (types != null) {
            this.types.addAll(types);
        }
    }

    void addType(@NonNull String type) {
        this.types.add(type);
    }

    void addTypes(@NonNull List<String> types) {
        this.types.addAll(types);
    }

    void removeType(@NonNull String type) {
        this.types.remove(type);
    }

    @Override
    public int filter(@NonNull LogData data) {
        if (!isEnabled()) {
            return 0;
        }

        // deny logs whose type is in the set
        for (String item : types) {
            // The comparison is called on the set's entry, so a log with a null type never matches
            // and passes.
            if (item.equals(data.getLogType())) {
                return 1;
            }
        }

        return 0;
    }
}
