/*
 * Keeps report settings in one shared instance held in a static field: a date window as
 * millisecond timestamps, current and previous record counts, a report type, logged-option flags
 * and text, and a 30-slot array of selection values. Callers get the instance from getInstance and
 * read or write fields through plain accessors. reset returns every field to its default, and
 * resetSelected clears only the selections. Nothing is copied or locked, so every caller reads and
 * changes the same values and arrays.
 */
package com.braterio.pooplog2;

import android.text.format.DateFormat;

import java.util.Arrays;

public class ReportOptions {

  /**
   * Holds 30 entries, one for each slot of selectedOptions, and maps positions 0 to 29 onto values
   * 0 to 20; several positions share a value, for example positions 4 and 5 both give 2.
   */
  public static final int[] sectionIndexMap = {0, 0, 0, 0, // 0-3
      2, 2, // 4-5
      0, 0, // 6-7
      1, // 8
      3, 4, // 9 - 10
      4, // 11
      5,6,7,8,9,9,10,11,12,12,13,14,15,16,17, // 12 - 26
      18,19,20 // 27 - 29
  };

  /**
   * Created on the first getInstance call and then kept, so values set on one screen are still
   * there on the next.
   */
  private static ReportOptions instance = null;
  private String logTag = "ReportOptions";
  private int recordCount;
  private int previousRecordCount;
  private boolean recordCountAll;
  /**
   * -1 is both the starting value and the value reset restores.
   */
  private int reportType = -1;
  /**
   * Milliseconds, as toString passes them to DateFormat.format; 0 after construction and after
   * reset.
   */
  private Long firstDate = (long) 0;
  private Long lastDate = (long) 0;
  /**
   * Stays null until a caller sets it; the setter keeps the caller's array reference, so later
   * changes to that array show here.
   */
  private boolean[] loggedOptionFlags;
  private String loggedOptions = "";

  /**
   * Every slot is 0 from Java's array default until resetSelected or reset runs, which sets every
   * slot to -1.
   */
  private int[] selectedOptions = new int[30];

  /**
   * Return the one and only instance of this class (singleton pattern)
   *
   * @return This class
   */
  public static final ReportOptions getInstance() {
    if (instance == null) {
      instance = new ReportOptions();
    }
    return instance;
  }

  /**
   * Get the int value of the selection at specified index position
   *
   * @param i Index position
   * @return Index value
   */
  public int getSelected(int i) {
      // The index must be 0 to 29, or ArrayIndexOutOfBoundsException is thrown; a slot cleared by
      // resetSelected returns -1.
      return selectedOptions[i];
  }

  /**
   * Set the int value of the selection to specified value at specified index position
   *
   * @param i Index position
   * @param v Index value
   */
  public void setSelected(int i, int v) {
    selectedOptions[i] = v;
  }

  public void setFirstDate(Long l) {
    firstDate = l;
  }

  public void setLoggedOptions(String v) {
    loggedOptions = v;
  }

  public void setRecordCountAll(boolean b) {
    recordCountAll = b;
  }

  public void setLoggedOptionFlags(boolean[] b) {
    loggedOptionFlags = b;
  }

  /**
   * Reset ALL options to default
   */
  public void reset() {

    AppLog.debug(logTag, "running reset()");

    recordCount = 0;
    previousRecordCount = 0;
    recordCountAll = false;
    firstDate = (long) 0;
    lastDate = (long) 0;
    loggedOptionFlags = null;
    loggedOptions = "";
    // Shares the clearing step with resetSelected, so both reset paths leave the selections at -1.
    resetSelected();
    reportType = -1;

  }

  public void setRecordCount(int i) {
    recordCount = i;
  }

  public void setLastDate(Long l) {
    lastDate = l;
  }

  public int getRecordCount() {
    return recordCount;
  }

  public void setReportType(int i) {
    AppLog.debug(logTag, "running setReportType(" + i + ")");
    reportType = i;
  }

  public Long getFirstDate() {
    return firstDate;
  }

  public void setPreviousRecordCount(int i) {
    previousRecordCount = i;
  }

  public Long getLastDate() {
    return lastDate;
  }

  public boolean[] getLoggedOptionFlags() {
    return loggedOptionFlags;
  }

  public String getLoggedOptions() {
    return loggedOptions;
  }

  public int getReportType() {
    return reportType;
  }

  public boolean isRecordCountAll() {
    return recordCountAll;
  }

  /**
   * Just reset the selected values
   */
  public void resetSelected() {
    AppLog.warn(logTag, "!!##############################!! HEY!!!! running reset_selected()");
    // Every slot becomes -1, the value getSelected then returns for a cleared slot.
    Arrays.fill(selectedOptions, -1);
  }

  public int getPreviousRecordCount() {
    return previousRecordCount;
  }

  /**
   * The wizard's choices live in this one shared instance, which the report generator reads, so
   * there is nothing further to store.
   */
  public void persist() {
    AppLog.debug(logTag, "running persist()");
  }

  /**
   * Get values for easy logging
   */
  @Override
  public String toString() {
    // Each date is printed twice, once formatted with the pattern shown and once as raw
    // milliseconds; a null array prints as the text null.
    return "ReportOptions.toString() [" + "\n recordCount=" + recordCount
        + "\n previousRecordCount=" + getPreviousRecordCount() + "\n recordCountAll="
        + recordCountAll + "\n reportType=" + reportType + "\n firstDate="
        + DateFormat.format("MMM dd yy h:mmaa", firstDate) + " (" + firstDate + ")"
        + "\n lastDate=" + DateFormat.format("MMM dd yy h:mmaa", lastDate) + " (" + lastDate + ")"
        + "\n _loggedOptions="
        + (loggedOptionFlags == null ? "null" : Arrays.toString(loggedOptionFlags))
        + "\n loggedOptions=" + loggedOptions + "\n _selected="
        + (selectedOptions == null ? "null" : Arrays.toString(selectedOptions)) + "]";
  }

}
