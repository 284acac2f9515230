/*
 * Button whose two setTypeface overloads, outside the layout editor, discard the given typeface
 * and apply the one FontCache returns for a style. The two-argument form passes the requested
 * style straight through, while the one-argument form reads the style from the given typeface.
 */
package com.synotor.trueorfalse.views.extended;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.synotor.trueorfalse.data.FontCache;

/**
 * Button that replaces its typeface with the app's cached one for the requested style
 */
public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setTypeface(Typeface tf, int style) {
        // In edit mode the preview keeps the given typeface and does no cache lookup.
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {
            Typeface typeface = FontCache.getTypeface(getContext(), style);
            super.setTypeface(typeface);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (isInEditMode()) {
            super.setTypeface(tf);
        } else {
            // A null typeface maps to the cached NORMAL font instead of calling getStyle on null.
            Typeface typeface = FontCache.getTypeface(getContext(), tf != null ? tf.getStyle() : Typeface.NORMAL);
            super.setTypeface(typeface);
        }
    }
}
