/*
 * Stand-in for MPAndroidChart (not served here, and a renderer): only the members
 * StatisticsActivity calls. Style settings are taken and dropped; nothing is drawn.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    public void setTextSize(float size) {
    }

    public void setEnabled(boolean enabled) {
    }
}
