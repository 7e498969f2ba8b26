/*
 * Splits a millisecond duration into whole weeks, days, hours, minutes, seconds and leftover
 * milliseconds, returned in a seven-element array whose last slot holds the total. breakDown takes
 * a duration directly and rejects negatives, while breakDownBetween uses the absolute gap between
 * two Dates, so argument order does not matter there.
 */
package com.braterio.pooplog2;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateDiffUtil {
  public static long[] breakDown(long duration) {
    // Zero passes this check and gives all zeros.
    if (duration < 0)
      throw new IllegalArgumentException("Duration must be greater than zero!");

    long total = duration;
    long[] diff = new long[7];
    // Each step divides by the unit size and keeps the remainder for the next smaller unit; for
    // example 694,861,001 ms gives 1 week, 1 day, 1 hour, 1 minute, 1 second and 1 ms. The largest
    // product, 604,800,000, fits in an int, so it does not overflow.
    long weeks = duration / (7 * 24 * 60 * 60 * 1000);
    duration %= (7 * 24 * 60 * 60 * 1000);
    long days = duration / (24 * 60 * 60 * 1000);
    duration %= (24 * 60 * 60 * 1000);
    long hours = duration / (60 * 60 * 1000);
    duration %= (60 * 60 * 1000);
    long minutes = duration / (60 * 1000);
    duration %= (60 * 1000);
    long seconds = duration / 1000;
    duration %= 1000;
    long milliseconds = duration;

    diff[0] = weeks;
    diff[1] = days;
    diff[2] = hours;
    diff[3] = minutes;
    diff[4] = seconds;
    diff[5] = milliseconds;
    diff[6] = total;
    return diff;
  }

  /**
   * Whole days between two millisecond times, whichever is earlier.
   */
  public static int getDayDiff(long time1, long time2) {
    long[] diff = breakDown(Math.abs(time2 - time1));
    return (int) (diff[0] * 7 + diff[1]);
  }

  public static long[] breakDownBetween(Date date1, Date date2) {
    long[] diff = new long[7];
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date1);
    long timeInMillis1 = calendar.getTimeInMillis();

    calendar.setTime(date2);
    long timeInMillis2 = calendar.getTimeInMillis();
    // The absolute value makes the result the same whichever date is earlier.
    long duration = Math.abs(timeInMillis2 - timeInMillis1);

    long weeks = duration / (7 * 24 * 60 * 60 * 1000);
    duration %= (7 * 24 * 60 * 60 * 1000);
    long days = duration / (24 * 60 * 60 * 1000);
    duration %= (24 * 60 * 60 * 1000);
    long hours = duration / (60 * 60 * 1000);
    duration %= (60 * 60 * 1000);
    long minutes = duration / (60 * 1000);
    duration %= (60 * 1000);
    long seconds = duration / 1000;
    duration %= 1000;
    long milliseconds = duration;

    diff[0] = weeks;
    diff[1] = days;
    diff[2] = hours;
    diff[3] = minutes;
    diff[4] = seconds;
    diff[5] = milliseconds;
    diff[6] = Math.abs(timeInMillis2 - timeInMillis1);
    return diff;

  }
}
