/*
 * Denies a log that repeats the type, level and message of one seen within the expiry window,
 * which defaults to 2000 ms. It keeps a list of DuplicateLogEntry digests sorted by creation time.
 * Each filter call first drops entries older than the window and then rejects the log if an equal
 * digest remains. Otherwise it records the log, evicting the oldest entry when the list already
 * holds capacity entries (default 2048). A result of 1 means deny and 0 means allow.
 */
package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DuplicateLogFilter extends LogFilter {

    private static final String NAME = "DuplicateLogFilter";

    private static final int DEFAULT_CAPACITY = 2048;
    private static final long DEFAULT_EXPIRE_MILLIS = 2000; // 2 seconds

    private final List<DuplicateLogEntry> entries = new ArrayList<>();

    private final int capacity;
    private long expireTimeMillis;

    DuplicateLogFilter(int capacity, long expireTimeMillis, boolean enabled) {
        super(NAME, enabled);

        this.capacity = capacity;
        this.expireTimeMillis = expireTimeMillis;
    }

    DuplicateLogFilter(long expireTimeMillis, boolean enabled) {
        this(DEFAULT_CAPACITY, expireTimeMillis, enabled);
    }

    public DuplicateLogFilter(boolean enabled) {
        this(DEFAULT_CAPACITY, DEFAULT_EXPIRE_MILLIS, enabled);
    }

    public void setExpireTimeMillis(long expireTimeMillis) {
        this.expireTimeMillis = expireTimeMillis;
    }

    long getExpireTimeMillis() {
        return expireTimeMillis;
    }

    @Override
    public int filter(@NonNull LogData data) {
        if (!isEnabled()) {
            return 0;
        }

        String type = data.getLogType();
        LogLevel level = data.getLogLevel();
        String logString = data.getLogMessage();
        long createTimeMillis = data.getCreateTime();

        // Logs missing any field, or with a zero creation time, are let through and never
        // recorded.
        if (type == null || level == null || logString == null || createTimeMillis == 0) {
            return 0;
        }

        long currentTimeMillis = System.currentTimeMillis();

        // remove expired entries.
        for (Iterator<DuplicateLogEntry> iterator = entries.iterator(); iterator.hasNext(); ) {
            DuplicateLogEntry entry = iterator.next();
            // Age is measured from the current wall-clock time against each entry's log creation
            // time: with a 2000 ms window at time 10000, an entry from 7500 is dropped and an
            // entry from 8200 stops the scan.
            if (entry.getCreateTime() < (currentTimeMillis - expireTimeMillis)) {
                iterator.remove();
            } else {
                break; // Entries are sorted by create time.
            }
        }

        DuplicateLogEntry entry;
        try {
            entry = new DuplicateLogEntry(type, level, logString, createTimeMillis);
        } catch (NoSuchAlgorithmException e) {
            return 0;
        }

        // deny if an equal entry already exists.
        if (entries.contains(entry)) {
            return 1;
        }

        // remove oldest entry if capacity exceed.
        if (entries.size() >= capacity) {
            // Index 0 holds the earliest creation time because of the sort below, so a full list
            // of 2048 loses its oldest entry before the new one is added.
            entries.remove(0);
        }

        // add new entry & sort entries.
        entries.add(entry);
        // Sorting keeps the early break in the expiry loop correct when logs arrive with creation
        // times out of order.
        Collections.sort(entries, new Comparator<DuplicateLogEntry>() {
            @Override
            public int compare(DuplicateLogEntry e1, DuplicateLogEntry e2) {
                return e1.compareTo(e2);
            }
        });

        return 0;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
