// Stand-in for MPAndroidChart's Legend: labels and colours come from the data set on the chart.
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendPosition { PIECHART_CENTER, BELOW_CHART_CENTER }

    /**
     * Stored only. The legend is always drawn below the chart, whatever position is set.
     */
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_CENTER;
    private String[] mLabels = new String[0];
    private int[] mColors = new int[0];

    public void setPosition(LegendPosition position) { mPosition = position; }

    public String[] getLabels() { return mLabels; }

    public int[] getColors() { return mColors; }

    public void setComputedLabels(List<String> labels) { mLabels = labels.toArray(new String[0]); }

    public void setComputedColors(List<Integer> colors) {
        mColors = new int[colors.size()];
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = colors.get(i);
        }
    }
}
