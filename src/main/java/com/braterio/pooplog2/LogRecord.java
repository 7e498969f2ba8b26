package com.braterio.pooplog2;

import java.util.ArrayList;

/**
 * A titled group of log entries (a month, a day or a page) with its entry count and entries.
 */
public class LogRecord {

    private String title;
    private String description;
    private long date;
    private int entryCount;
    private ArrayList<PeriodRecord> entries;


    public String getDescription() {
        return description;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setEntries(ArrayList<PeriodRecord> entries) {
        this.entries = entries;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<PeriodRecord> getEntries() {
        return entries;
    }
}
