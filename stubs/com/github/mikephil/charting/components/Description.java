// Stand-in for MPAndroidChart (not served by Maven; a chart renderer): the project uses it only as a type.
package com.github.mikephil.charting.components;

/** A chart's description text; the stand-in chart never draws one. */
public class Description {
}
