/*
 * Stand-in for MPAndroidChart (not served here, and a renderer): only the members
 * StatisticsActivity calls. Style settings are taken and dropped; nothing is drawn.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendPosition { ABOVE_CHART_RIGHT }

    public void setPosition(LegendPosition position) {
    }

    public void setFormSize(float size) {
    }
}
