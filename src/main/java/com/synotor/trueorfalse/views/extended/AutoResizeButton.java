package com.synotor.trueorfalse.views.extended;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.synotor.trueorfalse.data.FontCache;

/**
 * Button that picks the largest whole-pixel text size between minTextSize and maxTextSize that
 * fits its text area and line limit. The setTextSize overloads set that upper bound, not the size
 * shown.
 */
@SuppressWarnings("WeakerAccess")
public class AutoResizeButton extends FontButton {

    /**
     * Only the sign of the result matters: negative continues the search upward, positive
     * continues it downward, and zero ends it at once.
     */
    private interface SizeTester {
        /**
         * @param suggestedSize  Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it takes less space than {@code availableSpace}, > 0
         * otherwise
         */
        int measure(int suggestedSize, RectF availableSpace);
    }

    // Space available for the text
    private final RectF textBounds = new RectF();

    // Best text size, keyed by text length
    private final SparseIntArray sizeCache = new SparseIntArray();
    // Maximum size of the text in pixels
    private float maxTextSize;
    // Minimum size of the text in pixels
    private float minTextSize = 1.0f;
    private TextPaint textPaint;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    //Text's max lines
    private int maxLines;
    /**
     * Recomputed by each resize run; the multi-line tester also wraps text at availableWidth.
     */
    private int availableHeight;
    private int availableWidth;
    private SizeTester sizeTester;
    private SpannableString originalText;
    private boolean sizeCacheEnabled = true;
    /**
     * Posted resize runs that find this false do nothing; it becomes true at the end of
     * initAutoSize.
     */
    private boolean ready = false;
    private boolean allCaps = false;
    // Largest sizes seen so far, reused when the layout size is WRAP_CONTENT
    private int measuredMaxWidth = 0;
    private int measuredMaxHeight = 0;

    public AutoResizeButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Schedule resize task
     */
    private void scheduleResize() {
        // The layout editor preview never auto-sizes.
        if (isInEditMode()) {
            return;
        }

        // Posted so the measured sizes read below come from a finished layout pass. Each call
        // posts its own run.
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    return;
                }

                // Lower bound of the size search, in whole pixels.
                int minSize = (int) minTextSize;

                availableHeight = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
                availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

                int maxWidth = getMaxWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
                int maxHeight = getMaxHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();

                // Keeps the largest width seen. A WRAP_CONTENT view that now measures narrower
                // reuses that width, so the text is not shrunk to fit a view that has itself
                // shrunk around the text.
                if (measuredMaxWidth < availableWidth) {
                    measuredMaxWidth = availableWidth;
                }else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    availableWidth = measuredMaxWidth;
                }

                // A set max width widens the space up to it; values of 2,000,000,000 or more count
                // as no limit.
                if (availableWidth < maxWidth && maxWidth < 2000000000) {
                    availableWidth = maxWidth;
                }

                if (measuredMaxHeight < availableHeight) {
                    measuredMaxHeight = availableHeight;
                }else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    availableHeight = measuredMaxHeight;
                }

                if (availableHeight < maxHeight && maxHeight < 2000000000) {
                    availableHeight = maxHeight;
                }

                Drawable[] drawables = getCompoundDrawables();
                // getCompoundDrawables is ordered left, top, right, bottom, so index 0 is left and
                // 2 is right.
                int drawableLeftWidth = drawables[0] != null ? drawables[0].getIntrinsicWidth() : 0;
                int drawableRightWidth = drawables[2] != null ? drawables[2].getIntrinsicWidth() : 0;
                availableWidth =  availableWidth - (drawableLeftWidth + drawableRightWidth);

                int drawableTopHeight = drawables[1] != null ? drawables[1].getIntrinsicHeight() : 0;
                int drawableBottomHeight = drawables[3] != null ? drawables[3].getIntrinsicHeight() : 0;
                availableHeight =  availableHeight - (drawableBottomHeight + drawableTopHeight);
                // No room yet, or drawables fill the view: the current size is kept. A later size
                // change posts another run.
                if (availableWidth <= 0) {
                    return;
                }
                if (availableHeight <= 0) {
                    return;
                }
                // left and top stay 0, so right and bottom alone give the box the tester must fit
                // inside.
                textBounds.right = availableWidth;
                textBounds.bottom = availableHeight;
                //calculate if the text is going to fit the new textView size when resized
                applyTextSize(minSize);
            }
        });
    }    //this is a binary search algorithm and it's like playing "higher/lower" with a number

    /**
     * Binary search to find best size
     *
     * @return best size
     */
    private int findBestSize(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        // index between start and end and it points to the middle of those
        // let's make a little trial to see what is the calculated result
        int lastBest = start;
        int high;
        int middle;

        // The upper end is exclusive: sizes start to end-1 are tried. Example: start 10, end 14;
        // 11 fits, 12 fits, 13 is too big, and 12 is returned.
        high = end - 1;
        while (start <= high) {
            // The unsigned shift keeps the midpoint non-negative even if the sum overflows int.
            middle = (start + high) >>> 1; // "middle = (start + high) / 2"
            int measures = sizeTester.measure(middle, availableSpace);
            if (measures < 0) {
                lastBest = start;
                start = middle + 1;
            } else if (measures > 0) {
                lastBest = middle - 1;
                high = lastBest;
            } else {
                // Perfect fit!
                return middle;
            }
        }
        return lastBest;
    }

    /**
     * Span offsets are copied unchanged, so they only line up when upper-casing keeps the text's
     * length.
     */
    public static Spanned toAllCaps(@NonNull Spanned text) {
        Object[] spans = text.getSpans(0, text.length(), Object.class);
        SpannableString spannable = new SpannableString(text.toString().toUpperCase());
        for (Object span : spans)
            spannable.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), 0);
        return spannable;
    }

    /**
     * Best size, cached by text length when the cache is enabled
     *
     * @return best size
     */
    private int getCachedSize(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        // With the cache off, every call runs a fresh search.
        if (!sizeCacheEnabled) {
            return findBestSize(start, end, sizeTester, availableSpace);
        }

        String text = getText().toString();
        // The key is only the length, so two texts of equal length share one size until the cache
        // is cleared.
        int key = text == null ? 0 : text.length();

        int size = sizeCache.get(key);
        // 0 is what SparseIntArray returns for a missing key, so a stored size of 0 is never
        // reused and is searched again.
        if (size != 0) {
            return size;
        }

        size = findBestSize(start, end, sizeTester, availableSpace);
        sizeCache.put(key, size);
        return size;
    }

    /**
     * Schedule a resize
     */
    private void requestResize() {
        scheduleResize();
    }





    private void applyTextSize(int minSize) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, getCachedSize(minSize, (int) maxTextSize, sizeTester, textBounds));
    }

    /**
     * Returns current text size in pixels
     *
     * @return text size in pixels
     */
    public int getCurrentTextSize() {
        return getCachedSize((int) minTextSize, (int) maxTextSize, sizeTester, textBounds);
    }

    /**
     * Returns the max lines
     *
     * @return max lines
     */
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Returns the max text size in pixels
     *
     * @return max text size in pixels
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached sizes belong to the old box, so they are dropped on every size callback, even
        // when the size is unchanged.
        sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            requestResize();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Every text change posts a resize, including the setText done by setAllCaps.
        requestResize();
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        // Re-applies the text as first given, so caps can be added or removed without losing its
        // original case.
        setText(originalText);
    }

    /* Re-size related methods */

    /**
     * Enable binary search size cache
     *
     * @param enableSizeCache flag indicating whether uniqe cache is to be used
     */
    public void setEnableSizeCache(boolean enableSizeCache) {
        this.sizeCacheEnabled = enableSizeCache;
        sizeCache.clear();
        scheduleResize();
    }

    /**
     * Set line spacing
     *
     * @param add  line spacing to be incremented in pixels
     * @param mult line spacing multiplier
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);

        // Kept for the StaticLayout the tester builds; no resize is posted here.
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Set text lines
     *
     * @param lines max lines
     */
    @Override
    public void setLines(int lines) {
        super.setLines(lines);

        maxLines = lines;
        // Sizes cached for the old line limit are dropped; TextView's constructor calls this
        // before the cache exists.
        if (sizeCache != null)
            sizeCache.clear();
        requestResize();
    }

    /**
     * Set max lines
     *
     * @param maxLines max lines
     */
    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        if (sizeCache != null)
            sizeCache.clear();
        requestResize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestResize();
    }

    /**
     * Set single line
     */
    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        requestResize();
    }

    /**
     * Keeps the original text and applies all caps if enabled
     *
     * @param text       text is going to change
     * @param bufferType buffer type
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType bufferType) {
        if (text == null)
            text = "";
        // Text equal to what is shown goes straight to super and leaves originalText unchanged.
        if (text.equals(getText().toString())) {
            super.setText(text, bufferType);
            return;
        }
        originalText = new SpannableString(text);
        // originalText keeps the text as given; only the displayed copy is upper-cased.
        super.setText(allCaps ? AutoResizeButton.toAllCaps(originalText) : originalText, bufferType);
    }

    /**
     * Set max size of the text when resizing
     *
     * @param size max text size
     */
    @Override
    public void setTextSize(float size) {
        // Stored as is, in pixels, as the upper bound; the displayed size comes from the posted
        // resize.
        maxTextSize = size;
        sizeCache.clear();
        scheduleResize();

    }

    /**
     * Keeps the typeface of the measuring paint in sync.
     */
    @Override
    public void setTypeface(Typeface tf) {
        // textPaint is created lazily here or by the tester, whichever runs first.
        if (textPaint == null) {
            textPaint = new TextPaint(getPaint());
        }
        if (!isInEditMode())
            textPaint.setTypeface(FontCache.getTypeface(getContext(), tf == null ? Typeface.NORMAL : tf.getStyle()));
        super.setTypeface(tf);
    }

    public void initAutoSize() {
        // 8 sp in pixels, e.g. 16 px at a scaled density of 2.0.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        // The size from XML or style becomes the upper bound.
        maxTextSize = getTextSize();

        // -1 means the tester applies no line limit.
        if (maxLines == 0) {
            // no value was assigned during constructions
            maxLines = -1;
        }

        // prepare size tester:
        sizeTester = new SizeTester() {
            // The tester's own box for the measured text, separate from the outer field passed in
            // as the available space.
            final RectF textBounds = new RectF();

            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public int measure(int textSize, RectF bounds) {
                TextPaint paint;

                if (textPaint == null) {
                    textPaint = new TextPaint(getPaint());
                    textPaint.setTypeface(getTypeface());
                }
                // Each probe resizes the shared textPaint itself; paint below is the same
                // object, not a copy.
                textPaint.setTextSize(textSize);

                paint = textPaint;
                String text = getText().toString();
                // A single line is measured unwrapped, as one run of text.
                boolean singleLine = getMaxLines() == 1;
                if (singleLine) {
                    textBounds.bottom = paint.getFontSpacing();
                    textBounds.right = paint.measureText(text);

                } else {
                    StaticLayout layout = new StaticLayout(text, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
                    // Needing more lines than allowed counts as too big, whatever the height.
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    }
                    textBounds.bottom = layout.getHeight();
                    int maxWidth = -1;

                    // Uses the widest line, measured right minus left, because a line need not
                    // start at 0.
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i)) {
                            maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
                        }
                    }
                    textBounds.right = maxWidth;
                }
                // Both boxes start at the origin, so contains compares width and height only.
                textBounds.offsetTo(0, 0);

                if (bounds.contains(textBounds)) {
                    return -1;
                }
                // the text is too big
                return 1;
            }
        };

        ready = true;
    }

    public AutoResizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TransformationMethod transformationMethod = getTransformationMethod();
        // The platform caps transformation is matched by class name. Caps are then applied to the
        // text itself, and super.setAllCaps(false) stops them being applied twice.
        if (transformationMethod != null && transformationMethod.getClass().getSimpleName().equals("AllCapsTransformationMethod"))
            setAllCaps(true);
        super.setAllCaps(false);
        // Runs after super construction so getTextSize reflects the XML or style size.
        initAutoSize();
    }

    /**
     * Track single line mode in the max lines used for resizing
     *
     * @param singleLine single line
     */
    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = -1;
        }
        requestResize();
    }

    /**
     * Override the set text size to allow resizing
     *
     * @param unit unit
     * @param size size
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setTextSize(int unit, float size) {
        Context context = getContext();
        Resources resources;
        if (context == null)
            resources = Resources.getSystem();
        else
            resources = context.getResources();
        // Converted to pixels, e.g. 20 sp at a scaled density of 1.5 gives 30 px.
        // Resources.getSystem() is used when there is no context.
        maxTextSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        sizeCache.clear();
        scheduleResize();
    }
}
