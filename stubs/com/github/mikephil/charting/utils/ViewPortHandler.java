// Stand-in for MPAndroidChart's ViewPortHandler: a type only (the formatters take it and ignore it).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
