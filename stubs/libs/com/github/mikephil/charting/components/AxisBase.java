/*
 * Stand-in for MPAndroidChart (not served here, and a renderer): only the members
 * StatisticsActivity calls. Style settings are taken and dropped; nothing is drawn.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }
}
