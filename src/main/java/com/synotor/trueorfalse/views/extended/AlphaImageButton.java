/*
 * Image button that dims while pressed: its image drops to half opacity, or the whole view does
 * when there is no image, and full opacity returns on release.
 */
package com.synotor.trueorfalse.views.extended;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class AlphaImageButton extends ImageButton {

    public AlphaImageButton(Context context, AttributeSet attrs) {

        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public AlphaImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // A non-clickable button keeps its opacity, but the superclass still records the pressed
        // state first.
        if (!isClickable())
            return;
        if (getDrawable() == null)
        {
            setAlpha(pressed ? 0.5f : 1.0f);
        } else {
            // mutate() gives this button its own drawable state, so other views sharing the
            // drawable are not dimmed; 127 of 255 is about half.
            getDrawable()
                    .mutate()
                    .setAlpha(pressed ? 127 : 255); //sets the alpha of the drawable
        }
    }


}
