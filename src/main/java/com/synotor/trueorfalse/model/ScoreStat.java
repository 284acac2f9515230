/*
 * Pairs a count with its total to give a fraction, e.g. 3 of 4 gives 0.75, and returns 0 when
 * total is 0 or below instead of dividing; the label always resolves missingString.
 */
package com.synotor.trueorfalse.model;

import androidx.annotation.StringRes;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.supers.App;

public class ScoreStat {

    @StringRes
    private int labelRes;
    private long value;
    private long total;

    public ScoreStat(long value, long total) {
        this.value = value;
        this.total = total;
        labelRes = R.string.missingString;
    }

    public String getLabel() {
        return App.getStringById(labelRes);
    }

    public float getRatio() {
        return total > 0 ? ((float) value / total) : 0f;
    }
}
