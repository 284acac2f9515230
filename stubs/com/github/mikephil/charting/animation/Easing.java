// Stand-in for MPAndroidChart (not served by Maven; a chart renderer): only the members this project calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {
    private Easing() {
    }

    /** Easing curves for chart animations. */
    public enum EasingOption implements TimeInterpolator {
        /** Speeds up through the first half and slows down through the second. */
        EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            return t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
        }
    }
}
