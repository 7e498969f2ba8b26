/*
 * Mutable holder for one month of the timeline: a name, date, note, day count and the list of
 * per-day OptionValue records. setDays stores the given list reference and getDays returns that
 * same list, so callers share one list.
 */
package com.braterio.pooplog2;

import java.util.ArrayList;

/**
 * One month of the history timeline, holding one OptionValue per day with entries.
 */
public class BackupEntry {

    private String name;
    private long date;
    private String note;
    private int dayCount;
    private ArrayList<OptionValue> days;

    public long getDate() {
        return date;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDays(ArrayList<OptionValue> days) {
        this.days = days;
    }

    public ArrayList<OptionValue> getDays() {
        return days;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
