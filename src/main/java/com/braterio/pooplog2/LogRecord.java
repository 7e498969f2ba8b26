package com.braterio.pooplog2;

import java.util.ArrayList;

/**
 * A titled log record with a severity and the periods it covers.
 */
public class LogRecord {

    private String title;
    private String description;
    private long date;
    private int severity;
    private ArrayList<PeriodRecord> periods;


    public String getDescription() {
        return description;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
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
    public void setPeriods(ArrayList<PeriodRecord> periods) {
        this.periods = periods;
    }

    public int getSeverity() {
        return severity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<PeriodRecord> getPeriods() {
        return periods;
    }
}
