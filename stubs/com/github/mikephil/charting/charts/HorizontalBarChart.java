// Stand-in for MPAndroidChart's HorizontalBarChart: one solid horizontal bar per value, its x
// label at the left and its value text at its end.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        int slots = Math.max(mData.getXVals().size(), 1);
        Paint labels = textPaint(getXAxis().getTypeface(), getXAxis().getTextSize(), Color.DKGRAY);
        float labelWidth = 0f;
        for (String label : mData.getXVals()) {
            labelWidth = Math.max(labelWidth, labels.measureText(label + "  "));
        }
        RectF plot = new RectF(area.left + labelWidth, area.top, area.right, area.bottom);
        float slot = plot.height() / slots;
        for (int i = 0; i < mData.getXVals().size(); i++) {
            canvas.drawText(mData.getXVals().get(i), area.left,
                    plot.top + slot * (i + 0.5f) + labels.getTextSize() / 3, labels);
        }
        Paint values = valuePaint();
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (BarEntry e : set.getYVals()) {
                float top = plot.top + slot * (e.getXIndex() + set.getBarSpace() / 2);
                float end = plot.left + plot.width() * e.getVal() / axisMax();
                // A stacked entry is drawn as one bar of its sum in one colour, and the bars of
                // all data sets for one x index share one slot. MPAndroidChart draws each stack
                // segment in its own colour.
                canvas.drawRect(plot.left, top, end, top + slot * (1 - set.getBarSpace()), fill(set.getColor(e.getXIndex())));
                if (mData.isDrawValues()) {
                    canvas.drawText(format(set.getValueFormatter(), e.getVal(), e, s), end + values.getTextSize() / 2,
                            plot.top + slot * (e.getXIndex() + 0.5f) + values.getTextSize() / 3, values);
                }
            }
        }
    }
}
