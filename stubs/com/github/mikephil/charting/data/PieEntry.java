// Stand-in for MPAndroidChart (not served by Maven; a chart renderer): only the members this project calls.
package com.github.mikephil.charting.data;

/** One slice's value; the data object the caller passes is a tag the chart does not use. */
public class PieEntry {
    private final float value;

    public PieEntry(float value, Object data) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
