/*
 * Stand-in for MPAndroidChart (not served here, and a renderer): only the members
 * StatisticsActivity calls. Style settings are taken and dropped; nothing is drawn.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.LargeValueFormatter;

public class YAxis extends AxisBase {
    public void setValueFormatter(LargeValueFormatter formatter) {
    }

    public void setSpaceTop(float percent) {
    }
}
