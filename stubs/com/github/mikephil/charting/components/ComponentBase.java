// Stand-in for MPAndroidChart's ComponentBase: shared by legend and axes.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    private boolean mEnabled = true;
    private float mTextSize = 10f;
    /**
     * Stored only, unlike MPAndroidChart, which shifts the component by this offset.
     */
    private float mYOffset;
    private Typeface mTypeface;

    public void setTypeface(Typeface tf) { mTypeface = tf; }

    /** In dp. */
    public void setTextSize(float size) { mTextSize = size; }

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public void setYOffset(float offset) { mYOffset = offset; }

    public boolean isEnabled() { return mEnabled; }

    public float getTextSize() { return mTextSize; }

    public Typeface getTypeface() { return mTypeface; }
}
