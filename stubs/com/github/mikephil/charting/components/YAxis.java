// Stand-in for MPAndroidChart's YAxis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis extends AxisBase {

    private ValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private float mAxisMaxValue = Float.NaN;
    private float mSpaceTop = 10f;
    private boolean mShowOnlyMinMax;

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    /**
     * The force flag is ignored. In MPAndroidChart it makes the axis show exactly this many
     * labels.
     */
    public void setLabelCount(int count, boolean force) { mLabelCount = count; }

    public void setAxisMaxValue(float max) { mAxisMaxValue = max; }

    /** In percent. */
    public void setSpaceTop(float percent) { mSpaceTop = percent; }

    public void setShowOnlyMinMax(boolean enabled) { mShowOnlyMinMax = enabled; }

    public ValueFormatter getValueFormatter() { return mValueFormatter; }

    public int getLabelCount() { return mLabelCount; }

    /** The set maximum, or NaN when none was set. */
    public float getAxisMaxValue() { return mAxisMaxValue; }

    public float getSpaceTop() { return mSpaceTop; }

    public boolean isShowOnlyMinMaxEnabled() { return mShowOnlyMinMax; }
}
