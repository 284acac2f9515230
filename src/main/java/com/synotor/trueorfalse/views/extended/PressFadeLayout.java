/*
 * Percent relative layout that drops to half opacity while a touch is down and returns to full
 * opacity when the touch ends or is cancelled.
 */
package com.synotor.trueorfalse.views.extended;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.percentlayout.widget.PercentRelativeLayout;

/**
 * A relative layout that reduces its alpha value while pressed
 */
public class PressFadeLayout extends PercentRelativeLayout {
    public PressFadeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressFadeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Move and other actions leave the alpha as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            setAlpha(0.5f);
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            setAlpha(1f);
        // The event still goes to the superclass, so click handling and the return value are not
        // changed by the fade.
        return super.onTouchEvent(event);
    }
}
