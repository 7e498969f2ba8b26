// Stand-in for MPAndroidChart's BarDataSet: bar entries with stack labels and bar spacing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private String[] mStackLabels;
    private float mBarSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setStackLabels(String[] labels) { mStackLabels = labels; }

    public void setBarSpacePercent(float percent) { mBarSpacePercent = percent; }

    /**
     * Null until set in this stub; MPAndroidChart starts with one "Stack" label.
     */
    public String[] getStackLabels() { return mStackLabels; }

    public float getBarSpace() { return mBarSpacePercent / 100f; }
}
