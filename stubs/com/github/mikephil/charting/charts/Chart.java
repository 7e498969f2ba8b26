// Stand-in for MPAndroidChart's Chart: keeps what the app sets and draws the data in the plainest
// form (one solid shape per value, with its label). No animation, touch or styling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected final float mDensity;
    private final Legend mLegend = new Legend();
    private String mDescription = "";
    private boolean mTouchEnabled = true;
    private float mExtraRightOffset;
    private com.github.mikephil.charting.listener.OnChartGestureListener mGestureListener;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    /**
     * Stored only. Nothing in this stub draws the description, while MPAndroidChart draws it as
     * text on the chart.
     */
    public void setDescription(String description) { mDescription = description; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public void setExtraRightOffset(float offset) { mExtraRightOffset = offset; }

    public void setOnChartGestureListener(com.github.mikephil.charting.listener.OnChartGestureListener listener) { mGestureListener = listener; }

    /** Sets the data and computes the legend's labels and colours from its data sets. */
    public void setData(T data) {
        mData = data;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (DataSet<?> set : data.getDataSets()) {
            String[] stackLabels = set instanceof BarDataSet ? ((BarDataSet) set).getStackLabels() : null;
            if (stackLabels != null || set instanceof PieDataSet) {
                int n = stackLabels != null ? stackLabels.length : set.getYVals().size();
                for (int i = 0; i < n; i++) {
                    labels.add(stackLabels != null ? stackLabels[i] : data.getXVals().get(i));
                    colors.add(set.getColor(i));
                }
                labels.add(set.getLabel());
                colors.add(Color.TRANSPARENT);
            } else {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
        mLegend.setComputedLabels(labels);
        mLegend.setComputedColors(colors);
        invalidate();
    }

    public T getData() { return mData; }

    public Legend getLegend() { return mLegend; }

    /** This stand-in does not animate, it draws at once. */
    public void animateY(int durationMillis) { invalidate(); }

    /** This stand-in does not animate, it draws at once. */
    public void animateX(int durationMillis) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart shows a no-data message
        // instead.
        if (mData == null) {
            return;
        }
        float pad = 8 * mDensity;
        RectF area = new RectF(pad, pad, getWidth() - pad - mExtraRightOffset * mDensity, getHeight() - pad);
        // The legend always goes along the bottom here, whatever position it is given.
        // MPAndroidChart places it by the Legend's position, for example in the centre of a pie.
        if (mLegend.isEnabled()) {
            float height = drawLegend(canvas, area, 0, false);
            area.bottom -= height;
            drawLegend(canvas, area, area.bottom, true);
        }
        drawData(canvas, area);
    }

    /** Draws the data sets inside the given area. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** Lays the legend out in rows (colour square and label) from top; returns its height. */
    private float drawLegend(Canvas canvas, RectF area, float top, boolean draw) {
        Paint paint = textPaint(mLegend.getTypeface(), mLegend.getTextSize(), Color.DKGRAY);
        String[] labels = mLegend.getLabels();
        int[] colors = mLegend.getColors();
        float box = paint.getTextSize();
        float gap = box / 2;
        float x = area.left;
        float y = top + gap;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null || labels[i].isEmpty()) {
                continue;
            }
            float width = box + gap + paint.measureText(labels[i]) + 2 * gap;
            if (x + width > area.right && x > area.left) {
                x = area.left;
                y += box * 1.5f;
            }
            if (draw) {
                Paint fill = new Paint();
                fill.setColor(colors[i]);
                canvas.drawRect(x, y, x + box, y + box, fill);
                canvas.drawText(labels[i], x + box + gap, y + box * 0.85f, paint);
            }
            x += width;
        }
        return y + box * 1.5f - top;
    }

    protected Paint textPaint(Typeface typeface, float sizeDp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(sizeDp * mDensity);
        paint.setColor(color);
        return paint;
    }

    protected Paint valuePaint() {
        return textPaint(mData.getValueTypeface(), mData.getValueTextSize(), mData.getValueTextColor());
    }

    protected static Paint fill(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    protected static String format(ValueFormatter formatter, float value, Entry entry, int dataSetIndex) {
        return formatter != null ? formatter.getFormattedValue(value, entry, dataSetIndex, null) : String.valueOf(value);
    }
}
