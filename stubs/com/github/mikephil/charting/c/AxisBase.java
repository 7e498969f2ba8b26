// Stand-in for MPAndroidChart's AxisBase (obfuscated in the app's build): what x and y axes share.
package com.github.mikephil.charting.c;

public abstract class AxisBase extends ComponentBase {

    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private float mGridLineWidth = 1f;
    private float mAxisLineWidth = 1f;
    private int mGridColor;
    private int mAxisLineColor;

    /** setDrawGridLines */
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    /** setDrawAxisLine */
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    /** setDrawLabels */
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    /** setGridLineWidth */
    public void setGridLineWidth(float width) { mGridLineWidth = width; }

    /** setAxisLineWidth */
    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }

    /** setGridColor */
    public void setGridColor(int color) { mGridColor = color; }

    /** setAxisLineColor */
    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
}
