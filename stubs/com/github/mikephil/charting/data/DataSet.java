// Stand-in for MPAndroidChart's DataSet: the entries of one series, its label, colours and formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class DataSet<E extends Entry> {

    private final List<E> mYVals;
    private final String mLabel;
    private int[] mColors = { Color.rgb(140, 234, 255) };
    private ValueFormatter mValueFormatter;

    public DataSet(List<E> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public void setColors(int[] colors) { mColors = colors; }

    public void setColor(int color) { mColors = new int[] { color }; }

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    public List<E> getYVals() { return mYVals; }

    public String getLabel() { return mLabel; }

    public int getColor(int index) { return mColors[index % mColors.length]; }

    /**
     * Null here when no formatter was set; MPAndroidChart hands back a default formatter instead.
     */
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
}
