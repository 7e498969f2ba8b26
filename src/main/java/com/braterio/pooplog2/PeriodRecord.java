package com.braterio.pooplog2;

/**
 * A time span given both as start and end indices and as start and end times.
 */
public class PeriodRecord {

    private int startIndex;
    private int endIndex;
    private long startTime;
    private long endTime;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Takes a boxed Long; passing null throws on unboxing.
     */
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
