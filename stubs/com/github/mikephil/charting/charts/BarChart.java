// Stand-in for MPAndroidChart's BarChart: one solid bar per value (a stacked bar is one solid
// block per stack value), with the x labels under it and the values over it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is stored but drawData never reads it, so no bar shadows are drawn here.
     * MPAndroidChart, unlike this stub, draws a shadow behind each bar when this is enabled.
     */
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        int slots = Math.max(mData.getXVals().size(), 1);
        RectF plot = new RectF(area);
        plot.bottom -= drawXLabels(canvas, plot, slots, false);
        plot.top += valuePaint().getTextSize() * 1.5f;
        plot.left += drawLeftAxis(canvas, plot);
        drawXLabels(canvas, plot, slots, true);
        float slot = plot.width() / slots;
        Paint values = valuePaint();
        values.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (BarEntry e : set.getYVals()) {
                float left = plot.left + slot * (e.getXIndex() + set.getBarSpace() / 2);
                float right = left + slot * (1 - set.getBarSpace());
                float[] stack = e.getVals() != null ? e.getVals() : new float[] { e.getVal() };
                float base = 0f;
                for (int k = 0; k < stack.length; k++) {
                    canvas.drawRect(left, yPos(plot, base + stack[k]), right, yPos(plot, base),
                            fill(set.getColor(e.getVals() != null ? k : e.getXIndex())));
                    base += stack[k];
                }
                if (mData.isDrawValues()) {
                    canvas.drawText(format(set.getValueFormatter(), e.getVal(), e, s), (left + right) / 2,
                            yPos(plot, base) - values.getTextSize() / 2, values);
                }
            }
        }
    }
}
