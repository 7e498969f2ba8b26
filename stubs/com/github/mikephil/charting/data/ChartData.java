// Stand-in for MPAndroidChart's ChartData: the x labels, the data sets and how their values are shown.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {

    private final List<String> mXVals;
    private final List<T> mDataSets;
    private float mYMax;
    private Typeface mValueTypeface;
    private float mValueTextSize = 9f;
    private boolean mDrawValues = true;
    private int mValueTextColor = Color.BLACK;
    /**
     * Stored only. MPAndroidChart uses it to let values be highlighted by tapping.
     */
    private boolean mHighlightEnabled = true;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
        notifyDataChanged();
    }

    public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }

    /** In dp. */
    public void setValueTextSize(float size) { mValueTextSize = size; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    /** Given to every data set. */
    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }

    /** Recomputes the largest value. */
    public void notifyDataChanged() {
        // Starts at 0, so data whose values are all negative gives 0. In MPAndroidChart the
        // maximum is the largest value itself.
        mYMax = 0f;
        for (T set : mDataSets) {
            for (Entry e : set.getYVals()) {
                mYMax = Math.max(mYMax, e.getVal());
            }
        }
    }

    public float getYMax() { return mYMax; }

    public List<String> getXVals() { return mXVals; }

    public List<T> getDataSets() { return mDataSets; }

    public Typeface getValueTypeface() { return mValueTypeface; }

    public float getValueTextSize() { return mValueTextSize; }

    public boolean isDrawValues() { return mDrawValues; }

    public int getValueTextColor() { return mValueTextColor; }
}
