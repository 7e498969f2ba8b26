// Stand-in for MPAndroidChart's AxisBase: what x and y axes share.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    /**
     * The grid and axis line settings are stored only and nothing here reads them, while
     * MPAndroidChart draws with them.
     */
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private float mGridLineWidth = 1f;
    private float mAxisLineWidth = 1f;
    private int mGridColor;
    private int mAxisLineColor;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    public void setGridLineWidth(float width) { mGridLineWidth = width; }

    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }

    public void setGridColor(int color) { mGridColor = color; }

    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
}
