// Stand-in for MPAndroidChart's ChartTouchListener (obfuscated name kept as the app calls it):
// only its gesture type is used.
package com.github.mikephil.charting.h;

public abstract class b_2 {

    /** ChartGesture */
    public enum a_2 { }
}
