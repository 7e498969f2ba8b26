package com.braterio.pooplog2;

/**
 * One day of a BackupEntry: its newest entry's id, the day of month, the day's most frequent
 * type and whether the day has more than one entry.
 */
public class OptionValue {
    private long entryId;
    private int dayOfMonth;
    private int mostFrequentType;
    /**
     * New segments start with a single entry.
     */
    private boolean multipleEntries = false;
    private long timestamp;

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public boolean hasMultipleEntries() {
        return multipleEntries;
    }

    public int getMostFrequentType() {
        return mostFrequentType;
    }

    public void setMostFrequentType(int mostFrequentType) {
        this.mostFrequentType = mostFrequentType;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public void setMultipleEntries(boolean multipleEntries) {
        this.multipleEntries = multipleEntries;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
