/*
 * Waits for a re-inflated layout to settle before notifying BaseActivity. On the second layout
 * pass, or 100 ms after the first, it removes itself, runs the activity's callbacks and reports
 * the orientation.
 */
package com.synotor.trueorfalse.supers;

import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.synotor.trueorfalse.utils.StringUtils;

class LayoutStabilizer implements ViewTreeObserver.OnGlobalLayoutListener {
    final BaseActivity activity;
    int layoutCount;
    boolean layoutApplied;

    LayoutStabilizer(BaseActivity activity) {
        this.activity = activity;
        this.layoutCount = 0;
        this.layoutApplied = false;
    }

    final void applyLayoutChange() {
        try {
            // This is set before the listener is removed, so the retry skips a second apply even
            // if the steps below throw.
            this.layoutApplied = true;
            ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.activity.runListeners();
            this.activity.onOrientationChanged(StringUtils.isLandscape(this.activity.orientation));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetState() {
        this.layoutApplied = false;
        this.layoutCount = 0;
    }

    @Override
    public void onGlobalLayout() {
        this.layoutCount++;
        if (this.layoutCount % 2 == 0) {
            applyLayoutChange();
            return;
        }
        this.layoutApplied = false;
        new Handler().postDelayed(new LayoutRetry(this), 100);
    }
}
