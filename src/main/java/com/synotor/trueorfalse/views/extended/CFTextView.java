/*
 * Text view that, at run time, replaces any typeface it is given with FontCache's typeface for the
 * requested style, keeping only that style.
 */
package com.synotor.trueorfalse.views.extended;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synotor.trueorfalse.data.FontCache;

@SuppressWarnings("ALL")
public class CFTextView extends TextView {

    public CFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CFTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The layout editor gets the typeface unchanged; at run time a null typeface counts as
        // NORMAL style.
        if (isInEditMode())
            super.setTypeface(tf);
        else
            super.setTypeface(FontCache.getTypeface(this.getContext(), tf == null ? Typeface.NORMAL : tf.getStyle()));
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (isInEditMode())
            super.setTypeface(tf, style);
        else
            super.setTypeface(FontCache.getTypeface(this.getContext(), style));
    }
}
