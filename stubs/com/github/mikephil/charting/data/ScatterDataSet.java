// Stand-in for MPAndroidChart's ScatterDataSet: points of one series with their shape and size.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {

    private float mShapeSize = 15f;
    private ScatterChart.ScatterShape mShape = ScatterChart.ScatterShape.CIRCLE;

    public ScatterDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** In dp. */
    public void setScatterShapeSize(float size) { mShapeSize = size; }

    public void setScatterShape(ScatterChart.ScatterShape shape) { mShape = shape; }

    public float getScatterShapeSize() { return mShapeSize; }
}
