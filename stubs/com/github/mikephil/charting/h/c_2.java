// Stand-in for MPAndroidChart's OnChartGestureListener (obfuscated names kept as the app calls
// them). This stand-in has no touch handling, so nothing calls it.
package com.github.mikephil.charting.h;

import android.view.MotionEvent;

public interface c_2 {

    void a(MotionEvent me, b_2.a_2 lastPerformedGesture);

    void b(MotionEvent me, b_2.a_2 lastPerformedGesture);

    void a(MotionEvent me);

    void b(MotionEvent me);

    void c(MotionEvent me);

    void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void a(MotionEvent me, float scaleX, float scaleY);

    void b(MotionEvent me, float dX, float dY);
}
