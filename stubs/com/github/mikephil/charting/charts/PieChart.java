// Stand-in for MPAndroidChart's PieChart: one solid slice per value, with its value text and the
// slice names in the legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    /**
     * The hole, centre text, transparent circle and slice text settings are stored only. drawData
     * fills whole slices and draws no centre text or slice labels, while MPAndroidChart draws all
     * of these.
     */
    private String mCenterText = "";
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private float mHoleRadius = 50f;
    private boolean mHoleColorTransparent;
    private int mTransparentCircleColor;
    private float mTransparentCircleRadius = 55f;
    private boolean mUsePercentValues;
    private boolean mDrawSliceText = true;
    private float mRotationAngle = 270f;
    /**
     * Stored only. MPAndroidChart uses it to let the user spin the pie by touch.
     */
    private boolean mRotationEnabled = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(String text) { mCenterText = text; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }

    public void setHoleRadius(float percent) { mHoleRadius = percent; }

    public void setHoleColorTransparent(boolean enabled) { mHoleColorTransparent = enabled; }

    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }

    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    public void setDrawSliceText(boolean enabled) { mDrawSliceText = enabled; }

    public void setRotationAngle(float angle) { mRotationAngle = angle; }

    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        PieDataSet set = mData.getDataSets().get(0);
        float total = 0f;
        for (Entry e : set.getYVals()) {
            total += e.getVal();
        }
        float radius = Math.min(area.width(), area.height()) / 2;
        float cx = area.centerX();
        float cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        Paint values = valuePaint();
        values.setTextAlign(Paint.Align.CENTER);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getYVals().size(); i++) {
            Entry e = set.getYVals().get(i);
            float sweep = total > 0 ? 360f * e.getVal() / total : 0f;
            if (sweep <= 0) {
                continue;
            }
            canvas.drawArc(oval, angle, sweep, true, fill(set.getColor(i)));
            if (mData.isDrawValues()) {
                double mid = Math.toRadians(angle + sweep / 2);
                float value = mUsePercentValues ? e.getVal() / total * 100f : e.getVal();
                canvas.drawText(format(set.getValueFormatter(), value, e, 0),
                        cx + (float) Math.cos(mid) * radius * 0.7f,
                        cy + (float) Math.sin(mid) * radius * 0.7f, values);
            }
            angle += sweep;
        }
    }
}
