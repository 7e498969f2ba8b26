package com.braterio.pooplog2;

/**
 * One day of a TimelineSection: its row id, day of month as level, most frequent type as count
 * and, as selected, whether the day has more than one entry.
 */
public class DaySegment {
    private long rowId;
    private int level;
    private int count;
    /**
     * New values start unselected.
     */
    private boolean selected = false;
    private long timestamp;

    public int getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
