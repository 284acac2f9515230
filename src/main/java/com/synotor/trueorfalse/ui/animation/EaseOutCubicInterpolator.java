/*
 * A cubic ease-out curve, 1 − (1 − t)³: 0.5 maps to 0.875, giving a fast start.
 */
package com.synotor.trueorfalse.ui.animation;

import android.view.animation.Interpolator;

public class EaseOutCubicInterpolator implements Interpolator {

    public float getInterpolation(float input) {
        return (float) (1f - Math.pow(1f - input, 3));
    }

}
