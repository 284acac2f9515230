/*
 * A cubic ease-in curve: the input is cubed, so 0.5 maps to 0.125, giving a slow start.
 */
package com.synotor.trueorfalse.ui.animation;

import android.view.animation.Interpolator;

public class EaseInCubicInterpolator implements Interpolator {

    public float getInterpolation(float input) {
        return (float) Math.pow(input, 3);
    }

}
