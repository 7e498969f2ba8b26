package com.braterio.pooplog2;

import java.util.ArrayList;

/**
 * One log entry as held in a backup, with its option values.
 */
public class BackupEntry {

    private String name;
    private long date;
    private String note;
    private int severity;
    private ArrayList<OptionValue> options;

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
    public void setOptions(ArrayList<OptionValue> options) {
        this.options = options;
    }

    public ArrayList<OptionValue> getOptions() {
        return options;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
