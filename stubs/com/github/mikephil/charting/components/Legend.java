// Stand-in for MPAndroidChart (not served by Maven; a chart renderer): only the members this project calls.
package com.github.mikephil.charting.components;

/** The chart's legend; the stand-in chart never draws one. */
public class Legend {
    public void setEnabled(boolean enabled) {
    }
}
