package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 목록으로 저장된 로그
 */
public class BulkData extends AbstractList<LogData> {

    // UUID 를 생성하는 데 쓰이는 카운터
    private static final AtomicLong counter = new AtomicLong();

    /**
     * The caller's list is copied, so later changes to that list do not change the bulk.
     */
    private final List<LogData> logs;
    private final UUID uuid;

    /**
     * 생성자
     *
     * @param uuid UUID
     * @param logs 로그 데이터
     */
    public BulkData(@NonNull UUID uuid, @NonNull List<LogData> logs) {
        this.logs = new ArrayList<>(logs);
        this.uuid = uuid;
    }

    /**
     * 생성자
     *
     * @param logs 로그 데이터
     */
    public BulkData(@NonNull List<LogData> logs) {
        this(generateUuid(), logs);
    }

    /**
     * 기본 생성자
     */
    public BulkData() {
        this(new ArrayList<LogData>());
    }

    /**
     * The current millisecond is combined with a process-wide counter. Two bulks made in the same
     * millisecond t still differ, as (t, 5) and (t, 6).
     */
    private static UUID generateUuid() {
        return new UUID(System.currentTimeMillis(), counter.getAndIncrement());
    }

    /**
     * add is the only mutator overridden. set and remove keep AbstractList's
     * UnsupportedOperationException.
     */
    @Override
    public boolean add(LogData item) {
        return logs.add(item);
    }

    @Override
    public LogData get(int index) {
        return logs.get(index);
    }

    @Override
    public int size() {
        return logs.size();
    }

    /**
     * 고유번호를 반환한다.
     *
     * @return 고유번호
     */
    @NonNull
    public UUID getUuid() {
        return uuid;
    }

    /**
     * 로그 생성 시간을 지정한다.
     *
     * @param time 로그 생성 시간
     */
    public void setTime(long time) {
        // Replaces createTime on every log in the bulk, including values set by the caller.
        for (LogData item : logs) {
            item.setCreateTime(time);
        }
    }
}
