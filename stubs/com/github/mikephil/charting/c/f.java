// Stand-in for MPAndroidChart's XAxis (obfuscated name kept as the app calls it).
package com.github.mikephil.charting.c;

public class f extends AxisBase {

    /** XAxisPosition */
    public enum a_2 { BOTTOM }

    private a_2 mPosition = a_2.BOTTOM;
    private int mSpaceBetweenLabels = 4;

    /** setPosition */
    public void setPosition(a_2 position) { mPosition = position; }

    /** setSpaceBetweenLabels (characters) */
    public void setSpaceBetweenLabels(int characters) { mSpaceBetweenLabels = characters; }
}
