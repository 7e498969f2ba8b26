/*
 * Adds a switch that turns automatic formatting on or off.
 */
package com.braterio.pooplog2;

public interface ToggleableTextFormatter extends ViewTextFormatter {
    void setAutoFormat(boolean autoFormat);
}
