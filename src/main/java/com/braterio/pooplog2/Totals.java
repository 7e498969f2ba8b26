/*
 * Holds summary statistics about log entries that callers fill in through setters and read back
 * through getters. The fields are entry counts overall, with photos, over 7 and 14 days, and by
 * time of day. It also keeps most-common type and volume codes, shortest, longest and average gaps
 * between entries, and a per-option tally map. Every field starts at zero or empty, so a fresh
 * instance reports zeros until a caller sets values. The tally map is the only state with logic:
 * incrementCount builds on getCount and putCount. toString dumps every field for logging.
 */
package com.braterio.pooplog2;

import java.util.HashMap;
import java.util.Map;

public class Totals {
    /**
     * Each counter is set on its own, and nothing here keeps the photo or windowed counts at or
     * below numberOfEntries.
     */
    private int numberOfEntries = 0;
    private int numberOfEntriesWithPhotos = 0;
    private int numberOfEntries7Days = 0;
    private int numberOfEntries14Days = 0;

    private int multiEntryDayCount = 0;
    /**
     * The morning, afternoon and night counts are not checked against each other or against
     * numberOfEntries, so they need not add up to the total.
     */
    private int morningEntriesCount = 0;
    private int afternoonEntriesCount = 0;
    private int nightEntriesCount = 0;

    /**
     * These are int codes whose meaning belongs to the caller; each stays 0 until it is set.
     */
    private int mostCommonType = 0;
    private int mostCommonType7Days = 0;
    private int mostCommonType14Days = 0;
    private int mostCommonVolume = 0;
    private int mostCommonVolume7Days = 0;
    private int mostCommonVolume14Days = 0;
    /**
     * Starts as an empty string rather than null, so toString prints nothing in its place until a
     * value is set.
     */
    private String mostCommonOption = "";

    /**
     * None of these three is derived here: the average is not computed from the other two, and
     * each stays 0 until set.
     */
    private long shortestTimeBetweenEntries = 0;
    private long longestTimeBetweenEntries = 0;
    private long averageTimeBetweenEntries = 0;

    /**
     * Starts as an empty HashMap, so incrementCount works without any call to setMapTotals.
     */
    private Map<String, Integer> mapTotals = new HashMap<>();

    private long dateWithMostEntries = 0;

    public int getNumberOfEntries() {
        return numberOfEntries;
    }

    public void setNumberOfEntries(final int numberOfEntries) {
        this.numberOfEntries = numberOfEntries;
    }

    public void setShortestTimeBetweenEntries(final long shortestTimeBetweenEntries) {
        this.shortestTimeBetweenEntries = shortestTimeBetweenEntries;
    }

    /**
     * Stores the caller's map reference, so later increments write into that same map; passing
     * null makes incrementCount and getCount throw NullPointerException.
     */
    public void setMapTotals(final Map<String, Integer> mapTotals) {
        this.mapTotals = mapTotals;
    }

    public int getNumberOfEntriesWithPhotos() {
        return numberOfEntriesWithPhotos;
    }

    public void setNumberOfEntriesWithPhotos(final int numberOfEntriesWithPhotos) {
        this.numberOfEntriesWithPhotos = numberOfEntriesWithPhotos;
    }

    public void setLongestTimeBetweenEntries(final long longestTimeBetweenEntries) {
        this.longestTimeBetweenEntries = longestTimeBetweenEntries;
    }

    public void setMostCommonOption(final String mostCommonOption) {
        this.mostCommonOption = mostCommonOption;
    }

    public int getMostCommonType() {
        return mostCommonType;
    }

    public void setMostCommonType(final int mostCommonType) {
        this.mostCommonType = mostCommonType;
    }

    public void setAverageTimeBetweenEntries(final long averageTimeBetweenEntries) {
        this.averageTimeBetweenEntries = averageTimeBetweenEntries;
    }

    /**
     * A first sighting stores 1, and each later call stores the old count plus one; calling it
     * twice with "A" gives 1 and then 2.
     */
    public void incrementCount(final String sOption) {
        if (mapTotals.containsKey(sOption)) {
            putCount(sOption, getCount(sOption) + 1);
        } else {
            putCount(sOption, 1);
        }
    }

    public int getMostCommonVolume() {
        return mostCommonVolume;
    }

    public void setMostCommonVolume(final int mostCommonVolume) {
        this.mostCommonVolume = mostCommonVolume;
    }

    public long getShortestTimeBetweenEntries() {
        return shortestTimeBetweenEntries;
    }

    public void setNumberOfEntries7Days(final int numberOfEntries7Days) {
        this.numberOfEntries7Days = numberOfEntries7Days;
    }

    public long getLongestTimeBetweenEntries() {
        return longestTimeBetweenEntries;
    }

    public void setMostCommonType7Days(final int mostCommonType7Days) {
        this.mostCommonType7Days = mostCommonType7Days;
    }

    /**
     * Returns the live map, so changes a caller makes to it change these tallies.
     */
    public Map<String, Integer> getMapTotals() {
        return mapTotals;
    }

    public void setMostCommonType14Days(final int mostCommonType14Days) {
        this.mostCommonType14Days = mostCommonType14Days;
    }

    public int getNumberOfEntries7Days() {
        return numberOfEntries7Days;
    }

    public void setMostCommonVolume7Days(final int mostCommonVolume7Days) {
        this.mostCommonVolume7Days = mostCommonVolume7Days;
    }

    public int getMostCommonType7Days() {
        return mostCommonType7Days;
    }

    public void setMostCommonVolume14Days(final int mostCommonVolume14Days) {
        this.mostCommonVolume14Days = mostCommonVolume14Days;
    }

    public int getMostCommonType14Days() {
        return mostCommonType14Days;
    }

    public void setNumberOfEntries14Days(final int numberOfEntries14Days) {
        this.numberOfEntries14Days = numberOfEntries14Days;
    }

    public int getNumberOfEntries14Days() {
        return numberOfEntries14Days;
    }

    public void setMultiEntryDayCount(final int multiEntryDayCount) {
        this.multiEntryDayCount = multiEntryDayCount;
    }

    public long getAverageTimeBetweenEntries() {
        return averageTimeBetweenEntries;
    }

    public void setMorningEntriesCount(final int morningEntriesCount) {
        this.morningEntriesCount = morningEntriesCount;
    }

    public int getMultiEntryDayCount() {
        return multiEntryDayCount;
    }

    public void setAfternoonEntriesCount(final int afternoonEntriesCount) {
        this.afternoonEntriesCount = afternoonEntriesCount;
    }

    public int getMorningEntriesCount() {
        return morningEntriesCount;
    }

    public void setNightEntriesCount(final int nightEntriesCount) {
        this.nightEntriesCount = nightEntriesCount;
    }

    public int getAfternoonEntriesCount() {
        return afternoonEntriesCount;
    }

    public int getNightEntriesCount() {
        return nightEntriesCount;
    }

    /**
     * Returns null, not 0, for an option that was never counted, so callers must check before
     * unboxing.
     */
    public Integer getCount(final String sOption) {
        return mapTotals.get(sOption);
    }

    /**
     * Overwrites any existing count and returns the previous value, or null when the option is
     * new, as Map.put does.
     */
    public Integer putCount(final String sOption, final Integer count) {
        return mapTotals.put(sOption, count);
    }

    @Override
    public String toString() {
        // The label for the photo count differs from the field name. mapTotals prints in HashMap
        // order, which is not fixed.
        return "Totals [numberOfEntries=" + numberOfEntries + ", numberOfEntrieswPhotos=" + numberOfEntriesWithPhotos
                + ", numberOfEntries7Days=" + numberOfEntries7Days + ", numberOfEntries14Days="
                + numberOfEntries14Days + ", multiEntryDayCount=" + multiEntryDayCount + ", morningEntriesCount="
                + morningEntriesCount + ", afternoonEntriesCount=" + afternoonEntriesCount + ", nightEntriesCount="
                + nightEntriesCount + ", mostCommonType=" + mostCommonType + ", mostCommonType7Days="
                + mostCommonType7Days + ", mostCommonType14Days=" + mostCommonType14Days + ", mostCommonVolume="
                + mostCommonVolume + ", mostCommonVolume7Days=" + mostCommonVolume7Days
                + ", mostCommonVolume14Days=" + mostCommonVolume14Days + ", mostCommonOption=" + mostCommonOption
                + ", shortestTimeBetweenEntries=" + shortestTimeBetweenEntries + ", longestTimeBetweenEntries="
                + longestTimeBetweenEntries + ", averageTimeBetweenEntries=" + averageTimeBetweenEntries
                + ", mapTotals=" + mapTotals + ", dateWithMostEntries=" + dateWithMostEntries + "]";
    }
}
