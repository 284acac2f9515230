// Stand-in for MPAndroidChart (not served by Maven; a chart renderer): only the members this project calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The slices and how they look. The label and the value texts are never drawn. */
public class PieDataSet {
    private final List<PieEntry> entries;
    private int[] colors = {0xFF8CEAFF};
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
    }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float spaceDp) {
        // Only negative values are clamped here; MPAndroidChart also caps the space at 20 dp.
        sliceSpace = Math.max(0f, spaceDp);
    }

    /** Slice colours, used in turn. */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0)
            this.colors = colors.clone();
    }

    /** Value texts are never drawn by the stand-in chart. */
    public void setDrawValues(boolean enabled) {
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int[] getColors() {
        return colors;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
