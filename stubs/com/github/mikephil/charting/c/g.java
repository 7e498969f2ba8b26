// Stand-in for MPAndroidChart's YAxis (obfuscated name kept as the app calls it).
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class g extends AxisBase {

    private ValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private float mAxisMaxValue = Float.NaN;
    private float mSpaceTop = 10f;
    private boolean mShowOnlyMinMax;

    /** setValueFormatter */
    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    /** setLabelCount */
    public void setLabelCount(int count, boolean force) { mLabelCount = count; }

    /** setAxisMaxValue */
    public void setAxisMaxValue(float max) { mAxisMaxValue = max; }

    /** setSpaceTop (percent) */
    public void setSpaceTop(float percent) { mSpaceTop = percent; }

    /** setShowOnlyMinMax */
    public void setShowOnlyMinMax(boolean enabled) { mShowOnlyMinMax = enabled; }

    public ValueFormatter getValueFormatter() { return mValueFormatter; }

    public int getLabelCount() { return mLabelCount; }

    /** The set maximum, or NaN when none was set. */
    public float getAxisMaxValue() { return mAxisMaxValue; }

    public float getSpaceTop() { return mSpaceTop; }

    public boolean isShowOnlyMinMaxEnabled() { return mShowOnlyMinMax; }
}
