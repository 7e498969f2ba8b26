/*
 * What the report generator hands back: the report text and the figures the create screen shows
 * about it (type, entries, lines, days covered, most common type and volume).
 */
package com.braterio.pooplog2;

import java.util.ArrayList;
import java.util.List;

public class ReportSummary {

  private long generatedTime;
  /**
   * The output format code. It has no getter and is read back only by describe().
   */
  private int format;
  private int recordCount;
  private int reportType;
  /**
   * Set apart from recordCount. Only recordCount has a getter; totalEntries appears only in
   * describe().
   */
  private int totalEntries;
  private int lineCount;
  private int mostCommonType;
  private int mostCommonVolume;
  private long startTime;
  private long endTime;
  /**
   * The number of days covered, as the caller sets it through setDayDiff. It is read back through
   * getDayCount, since there is no getDayDiff.
   */
  private int dayDiff;
  private String body;
  /**
   * Names of the entry fields that appeared in the report, each listed once.
   */
  private List<String> includedFields = new ArrayList<>();

  public void setGeneratedTime(long l) {
    generatedTime = l;
  }

  public long getGeneratedTime() {
    return generatedTime;
  }

  public void setFormat(int i) {
    format = i;
  }

  public void setRecordCount(int i) {
    recordCount = i;
  }

  public int getRecordCount() {
    return recordCount;
  }

  public void setReportType(int i) {
    reportType = i;
  }

  public int getReportType() {
    return reportType;
  }

  public void setTotalEntries(int i) {
    totalEntries = i;
  }

  public void setLineCount(int i) {
    lineCount = i;
  }

  public int getLineCount() {
    return lineCount;
  }

  public void setMostCommonType(int i) {
    mostCommonType = i;
  }

  public int getMostCommonType() {
    return mostCommonType;
  }

  public void setMostCommonVolume(int i) {
    mostCommonVolume = i;
  }

  public int getMostCommonVolume() {
    return mostCommonVolume;
  }

  public void setStartTime(long l) {
    startTime = l;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setEndTime(long l) {
    endTime = l;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setDayDiff(int i) {
    dayDiff = i;
  }

  public int getDayCount() {
    return dayDiff;
  }

  public void setBody(String s) {
    body = s;
  }

  public String getBody() {
    return body;
  }

  public void markIncluded(String field) {
    // The contains check keeps out repeats and keeps the order in which fields were first marked.
    // It is a linear scan, which suits a short list of field names.
    if (!includedFields.contains(field)) {
      includedFields.add(field);
    }
  }

  /**
   * Get values for easy logging
   */
  public String describe() {
    // Builds a multi-line dump of every field except body, so the large report text stays out of
    // the log.
    return "ReportSummary [" + "\n generatedTime=" + generatedTime + "\n format=" + format
        + "\n reportType=" + reportType + "\n recordCount=" + recordCount + "\n totalEntries="
        + totalEntries + "\n lineCount=" + lineCount + "\n mostCommonType=" + mostCommonType
        + "\n mostCommonVolume=" + mostCommonVolume + "\n startTime=" + startTime + "\n endTime="
        + endTime + "\n dayDiff=" + dayDiff + "\n includedFields=" + includedFields + "]";
  }
}
