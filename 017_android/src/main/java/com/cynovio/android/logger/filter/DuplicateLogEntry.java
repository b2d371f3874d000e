/*
 * Represents one remembered log for duplicate detection: an MD5 digest of type, level and message,
 * plus the log's creation time. Equality compares only the digest, so DuplicateLogFilter finds a
 * repeat with contains whatever the time. Ordering compares only creation time, so the filter can
 * keep its entries oldest first.
 */
package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

class DuplicateLogEntry implements Comparable<DuplicateLogEntry> {

    private final String hash;
    private final long createTime;

    DuplicateLogEntry(@NonNull String type, @NonNull LogLevel level, @NonNull String log, long createTime)
            throws NoSuchAlgorithmException {
        // hash of log type + level + message
        StringBuilder builder = new StringBuilder()
                .append(type)
                .append(level)
                .append(log);

        // The level is appended in its string form; if MD5 is unavailable,
        // NoSuchAlgorithmException propagates and DuplicateLogFilter then allows the log.
        this.hash = HashAlgorithm.md5().hash(builder.toString()).toString();
        this.createTime = createTime;
    }

    @NonNull
    private String getHash() {
        return hash;
    }

    long getCreateTime() {
        return createTime;
    }

    @Override
    public int hashCode() {
        int result = 31 + hash.hashCode();
        result = 31 * result + Long.valueOf(createTime).hashCode();

        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (getClass() != object.getClass()) {
            return false;
        }

        if (this == object) {
            return true;
        }

        DuplicateLogEntry other = (DuplicateLogEntry) object;

        return hash.equals(other.getHash());
    }

    @Override
    public int compareTo(@NonNull DuplicateLogEntry other) {
        // Orders by creation time only, so two entries with equal times compare as 0 even when
        // their digests differ.
        if (createTime < other.getCreateTime()) {
            return -1;
        } else if (createTime > other.getCreateTime()) {
            return 1;
        }

        return 0;
    }

    @Override
    public String toString() {
        return "{\n" +
                "\thashMd5= " + hash + "\n" +
                "\tcreateTime= " + createTime + "\n" +
                "}";
    }
}
