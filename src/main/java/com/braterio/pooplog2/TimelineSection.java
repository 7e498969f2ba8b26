package com.braterio.pooplog2;

import java.util.ArrayList;

/**
 * One month of the history timeline, holding one DaySegment per day with entries.
 */
public class TimelineSection {

    private String name;
    private long date;
    private String note;
    private int severity;
    private ArrayList<DaySegment> options;

    public long getDate() {
        return date;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list is stored as given, so later changes to it by the caller show here.
     */
    public void setOptions(ArrayList<DaySegment> options) {
        this.options = options;
    }

    public ArrayList<DaySegment> getOptions() {
        return options;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
