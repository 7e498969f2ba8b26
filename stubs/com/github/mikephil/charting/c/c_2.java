// Stand-in for MPAndroidChart's Legend (obfuscated name kept as the app calls it): labels and
// colours come from the data set on the chart.
package com.github.mikephil.charting.c;

import java.util.List;

public class c_2 extends ComponentBase {

    /** LegendPosition */
    public enum c_3 { PIECHART_CENTER, BELOW_CHART_CENTER }

    private c_3 mPosition = c_3.BELOW_CHART_CENTER;
    private String[] mLabels = new String[0];
    private int[] mColors = new int[0];

    /** setPosition */
    public void setPosition(c_3 position) { mPosition = position; }

    /** getLabels */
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
