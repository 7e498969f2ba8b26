// Stand-in for MPAndroidChart's BarEntry: one bar, either one value or a stack of values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float[] mVals;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        mVals = vals;
    }

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
        mVals = null;
    }

    /** The stacked values, or null for a plain bar. */
    public float[] getVals() { return mVals; }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
