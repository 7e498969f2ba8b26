// Stand-in for MPAndroidChart's ScatterChart: one solid circle per value at (x index, value), with
// the left axis labels and the x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

public class ScatterChart extends BarLineChartBase<ScatterData> {

    /**
     * CIRCLE is the only shape here. MPAndroidChart's ScatterShape also has others, such as SQUARE
     * and TRIANGLE.
     */
    public enum ScatterShape { CIRCLE }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        int slots = mData.getXVals().size();
        for (ScatterDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                slots = Math.max(slots, e.getXIndex() + 1);
            }
        }
        RectF plot = new RectF(area);
        plot.bottom -= drawXLabels(canvas, plot, slots, false);
        plot.left += drawLeftAxis(canvas, plot);
        drawXLabels(canvas, plot, slots, true);
        float slot = plot.width() / slots;
        for (ScatterDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                canvas.drawCircle(plot.left + slot * (e.getXIndex() + 0.5f), yPos(plot, e.getVal()),
                        set.getScatterShapeSize() * mDensity / 2, fill(set.getColor(0)));
            }
        }
    }
}
