// Stand-in for MPAndroidChart's ComponentBase (obfuscated in the app's build): shared by legend and axes.
package com.github.mikephil.charting.c;

import android.graphics.Typeface;

public abstract class ComponentBase {

    private boolean mEnabled = true;
    private float mTextSize = 10f;
    private float mYOffset;
    private Typeface mTypeface;

    /** setTypeface */
    public void setTypeface(Typeface tf) { mTypeface = tf; }

    /** setTextSize (dp) */
    public void setTextSize(float size) { mTextSize = size; }

    /** setEnabled */
    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    /** setYOffset */
    public void setYOffset(float offset) { mYOffset = offset; }

    public boolean isEnabled() { return mEnabled; }

    public float getTextSize() { return mTextSize; }

    public Typeface getTypeface() { return mTypeface; }
}
