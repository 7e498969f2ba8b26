// Stand-in for MPAndroidChart's BarLineChartBase: charts with an x axis and a left/right y axis.
// It draws every x value (no scrolling or zoom) and the left axis labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders;
    private boolean mAutoScaleMinMax;
    private boolean mDoubleTapToZoom = true;
    private boolean mPinchZoom;
    private boolean mScaleEnabled = true;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private int mLowestVisibleXIndex;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }

    public void setAutoScaleMinMaxEnabled(boolean enabled) { mAutoScaleMinMax = enabled; }

    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoom = enabled; }

    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }

    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public void setVisibleXRangeMaximum(float range) { mVisibleXRangeMaximum = range; }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public int getLowestVisibleXIndex() { return mLowestVisibleXIndex; }

    /** Remembers the first visible x index (this stand-in draws every x value). */
    public void moveViewToX(float xIndex) { mLowestVisibleXIndex = (int) xIndex; }

    /** Top of the left axis: its set maximum, else the data's maximum plus the top space. */
    protected float axisMax() {
        float max = mAxisLeft.getAxisMaxValue();
        if (Float.isNaN(max)) {
            max = mData.getYMax() * (1f + mAxisLeft.getSpaceTop() / 100f);
        }
        return max > 0 ? max : 1f;
    }

    /** Draws the left axis labels at the left of the area; returns the width they take. */
    protected float drawLeftAxis(Canvas canvas, RectF plot) {
        if (!mAxisLeft.isEnabled() || !mAxisLeft.isDrawLabelsEnabled()) {
            return 0f;
        }
        Paint paint = textPaint(mAxisLeft.getTypeface(), mAxisLeft.getTextSize(), Color.DKGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        int count = Math.max(mAxisLeft.getLabelCount(), 2);
        String[] labels = new String[count];
        float width = 0f;
        for (int i = 0; i < count; i++) {
            labels[i] = format(mAxisLeft.getValueFormatter(), axisMax() * i / (count - 1), null, 0);
            width = Math.max(width, paint.measureText(labels[i]));
        }
        width += paint.getTextSize() / 2;
        for (int i = 0; i < count; i += mAxisLeft.isShowOnlyMinMaxEnabled() ? count - 1 : 1) {
            canvas.drawText(labels[i], plot.left + width - paint.getTextSize() / 2,
                    plot.bottom - plot.height() * i / (count - 1) + paint.getTextSize() / 3, paint);
        }
        return width;
    }

    /** Draws the x labels under the area, skipping labels that would overlap; returns their height. */
    protected float drawXLabels(Canvas canvas, RectF plot, int slots, boolean draw) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return 0f;
        }
        Paint paint = textPaint(mXAxis.getTypeface(), mXAxis.getTextSize(), Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        if (draw) {
            float slot = plot.width() / slots;
            int step = 1;
            for (String label : mData.getXVals()) {
                step = Math.max(step, (int) Math.ceil(paint.measureText(label + "  ") / slot));
            }
            for (int i = 0; i < mData.getXVals().size(); i += step) {
                canvas.drawText(mData.getXVals().get(i), plot.left + slot * (i + 0.5f),
                        plot.bottom + paint.getTextSize() * 1.2f, paint);
            }
        }
        return paint.getTextSize() * 1.5f;
    }

    /** The y position of a value inside the plot area. */
    protected float yPos(RectF plot, float value) {
        return plot.bottom - plot.height() * value / axisMax();
    }
}
