/*
 * Text view that shrinks its text until it fits the space it has, choosing a pixel size between a
 * minimum of 8sp and a maximum set through setTextSize. Changes to view size, text or line limits
 * post a resize task to the UI thread. The task subtracts padding and compound drawables from the
 * view's size, then binary-searches sizes using a tester that lays the text out at each probe
 * size. Results are cached by text length. Cached results are cleared by a view size change,
 * setLines, setMaxLines, setTextSize and setEnableSizeCache. Caller calls to setTextSize move the
 * upper bound rather than set the shown size.
 */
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

@SuppressWarnings("unused")
public class AutoResizeTextView extends CFTextView {

    /**
     * Upper bound of the search in pixels; it starts as the size from the attributes and each
     * setTextSize call replaces it.
     */
    private float maxTextSize;
    /**
     * Lower bound in pixels; initAutoSize sets it to 8sp converted with the display metrics.
     */
    private float minTextSize = 1.0f;
    /**
     * Separate copy of the view's paint, so probe sizes never change the paint that draws the
     * text.
     */
    private TextPaint textPaint;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    /**
     * Line limit read by the tester: 1 means measure as one line and -1 means no limit.
     */
    private int maxLines;
    /**
     * Space left for text, written by the posted resize task; availableWidth is also the wrap
     * width of the tester's layout.
     */
    private int availableHeight;
    private int availableWidth;
    private SizeTester sizeTester;
    private SpannableString originalText;
    /**
     * Box the text must fit in, with left and top at 0; the resize task sets right and bottom.
     */
    private final RectF textBounds = new RectF();
    /**
     * SparseIntArray.get returns 0 for a missing key, so a stored 0 also reads as "not cached".
     */
    private final SparseIntArray sizeCache = new SparseIntArray();
    private boolean sizeCacheEnabled = true;
    /**
     * Set at the end of initAutoSize; resize tasks that run before that do nothing.
     */
    private boolean ready = false;
    private boolean allCaps = false;
    /**
     * Largest available sizes seen so far; when a dimension is WRAP_CONTENT and the new
     * measurement is not larger, the search uses these instead.
     */
    private int measuredMaxWidth = 0;
    private int measuredMaxHeight = 0;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Measured sizes are read when the posted task runs, not at call time; the layout editor skips
     * resizing.
     */
    private void scheduleResize() {
        if (isInEditMode()) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    return;
                }

                int minSize = (int) minTextSize;

                availableHeight = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
                availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

                // The 2000000000 checks below ignore a maximum that is effectively unlimited, such
                // as Integer.MAX_VALUE.
                int maxWidth = getMaxWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
                int maxHeight = getMaxHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();

                if (measuredMaxWidth < availableWidth) {
                    measuredMaxWidth = availableWidth;
                }else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    availableWidth = measuredMaxWidth;
                }

                // A set maximum larger than the measured space enlarges the box; e.g. measured 300
                // and maxWidth 500 lets the text be sized for 500.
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

                // Drawables come back as left, top, right, bottom; side widths come off the width
                // and top and bottom heights come off the height.
                Drawable[] drawables = getCompoundDrawables();
                int drawableLeftWidth = drawables[0] != null ? drawables[0].getIntrinsicWidth() : 0;
                int drawableRightWidth = drawables[2] != null ? drawables[2].getIntrinsicWidth() : 0;
                availableWidth =  availableWidth - (drawableLeftWidth + drawableRightWidth);

                int drawableTopHeight = drawables[1] != null ? drawables[1].getIntrinsicHeight() : 0;
                int drawableBottomHeight = drawables[3] != null ? drawables[3].getIntrinsicHeight() : 0;
                availableHeight =  availableHeight - (drawableBottomHeight + drawableTopHeight);
                // If nothing is left, e.g. while sizes are still 0, the current text size stays.
                if (availableWidth <= 0) {
                    return;
                }
                if (availableHeight <= 0) {
                    return;
                }
                textBounds.right = availableWidth;
                textBounds.bottom = availableHeight;
                applyTextSize(minSize);
            }
        });
    }    //this is a binary search algorithm and it's like playing "higher/lower" with a number

    /**
     * Searches sizes start..end-1, where the tester's negative result means "fits". Trace with
     * start 8, end 40 and sizes up to 28 fitting: middle 23 fits, so start becomes 24. Middle 31
     * is too big, so high becomes 30. Middle 27 fits, so start becomes 28. Middle 29 is too big,
     * so high becomes 28. Middle 28 fits, so lastBest becomes 28 and start becomes 29. The loop
     * ends and returns 28.
     */
    private int findBestSize(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        int lastBest = start;
        int high;
        int middle;

        high = end - 1;
        while (start <= high) {
            // The unsigned shift halves the sum correctly even if start + high overflows int.
            middle = (start + high) >>> 1;
            int measures = sizeTester.measure(middle, availableSpace);
            if (measures < 0) {
                lastBest = start;
                start = middle + 1;
            } else if (measures > 0) {
                lastBest = middle - 1;
                high = lastBest;
            } else {
                return middle;
            }
        }
        return lastBest;
    }

    /**
     * The text is upper-cased and each span is re-attached at its old start and end with flags 0.
     */
    public static Spanned toAllCaps(@NonNull Spanned text) {
        Object[] spans = text.getSpans(0, text.length(), Object.class);
        SpannableString spannable = new SpannableString(text.toString().toUpperCase());
        for (Object span : spans)
            spannable.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), 0);
        return spannable;
    }

    /**
     * The key is the current text length, so two texts of equal length share one cached size until
     * the cache is cleared.
     */
    private int getCachedSize(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        if (!sizeCacheEnabled) {
            return findBestSize(start, end, sizeTester, availableSpace);
        }

        String text = getText().toString();
        int key = text == null ? 0 : text.length();

        int size = sizeCache.get(key);
        if (size != 0) {
            return size;
        }

        size = findBestSize(start, end, sizeTester, availableSpace);
        sizeCache.put(key, size);
        return size;
    }

    private void requestResize() {
        scheduleResize();
    }

    /**
     * Calls the superclass with pixels, bypassing this class's setTextSize, which would store the
     * result as the new maximum and post another resize.
     */
    private void applyTextSize(int minSize) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, getCachedSize(minSize, (int) maxTextSize, sizeTester, textBounds));
    }

    /**
     * Runs a search against the last box if nothing is cached; it does not read the size currently
     * shown.
     */
    public int getCurrentTextSize() {
        return getCachedSize((int) minTextSize, (int) maxTextSize, sizeTester, textBounds);
    }

    /**
     * Returns the tracked limit, -1 for unlimited, which the tester relies on.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            requestResize();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestResize();
    }

    /**
     * Re-applies the stored original text so setText adds or removes the upper-casing.
     */
    @Override
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        setText(originalText);
    }

    public void setEnableSizeCache(boolean enableSizeCache) {
        this.sizeCacheEnabled = enableSizeCache;
        sizeCache.clear();
        scheduleResize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);

        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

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

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        if (sizeCache != null)
            sizeCache.clear();
        requestResize();
    }

    /**
     * The cache is not cleared here, so a cached size for the current text length is reused.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestResize();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        requestResize();
    }

    /**
     * originalText keeps the caller's text, so with all caps setText("yes") shows "YES" and later
     * restores "yes". If the text equals what is shown, originalText is left unchanged.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType bufferType) {
        if (text == null)
            text = "";
        if (text.equals(getText().toString())) {
            super.setText(text, bufferType);
            return;
        }
        originalText = new SpannableString(text);
        super.setText(allCaps ? AutoResizeTextView.toAllCaps(originalText) : originalText, bufferType);
    }

    /**
     * Stores the value unconverted as the maximum in pixels; the shown size changes only through
     * the posted search.
     */
    @Override
    public void setTextSize(float size) {
        maxTextSize = size;
        sizeCache.clear();
        scheduleResize();

    }

    /**
     * The measuring paint gets the same FontCache typeface that CFTextView draws with, so
     * measurements match the drawn text.
     */
    @Override
    public void setTypeface(Typeface tf) {
        if (textPaint == null) {
            textPaint = new TextPaint(getPaint());
        }
        if (!isInEditMode())
            textPaint.setTypeface(FontCache.getTypeface(getContext(), tf == null ? Typeface.NORMAL : tf.getStyle()));
        super.setTypeface(tf);
    }

    public void initAutoSize() {
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        maxTextSize = getTextSize();

        // 0 means no limit was set during construction; the tester treats -1 as unlimited.
        if (maxLines == 0) {
            maxLines = -1;
        }

        // Returns -1 when the text at textSize fits inside bounds and 1 otherwise.
        sizeTester = new SizeTester() {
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
                // Sets the size on the shared paint; paint below is the same object.
                textPaint.setTextSize(textSize);

                paint = textPaint;
                String text = getText().toString();
                // One line is measured as font spacing high and measureText wide. Otherwise the
                // text wraps at availableWidth: too many lines counts as too big, and the widest
                // line sets the width.
                boolean singleLine = getMaxLines() == 1;
                if (singleLine) {
                    textBounds.bottom = paint.getFontSpacing();
                    textBounds.right = paint.measureText(text);

                } else {
                    StaticLayout layout = new StaticLayout(text, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    }
                    textBounds.bottom = layout.getHeight();
                    int maxWidth = -1;

                    for (int i = 0; i < layout.getLineCount(); i++) {
                        if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i)) {
                            maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
                        }
                    }
                    textBounds.right = maxWidth;
                }
                // Moving the box to the origin makes contains compare sizes only.
                textBounds.offsetTo(0, 0);

                if (bounds.contains(textBounds)) {
                    return -1;
                }
                return 1;
            }
        };

        ready = true;
    }

    /**
     * An all-caps transformation from the attributes is replaced by this class's own upper-casing
     * and the superclass's is switched off. initAutoSize runs last, after the attributes are
     * applied.
     */
    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TransformationMethod transformationMethod = getTransformationMethod();
        if (transformationMethod != null && transformationMethod.getClass().getSimpleName().equals("AllCapsTransformationMethod"))
            setAllCaps(true);
        super.setAllCaps(false);
        initAutoSize();
    }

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
     * Converts to pixels with the context's display metrics, or the system's when there is no
     * context.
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
        maxTextSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        sizeCache.clear();
        scheduleResize();
    }

    /**
     * Returns < 0 when the text at suggestedSize fits availableSpace and > 0 when it does not; 0
     * ends the search at that size.
     */
    private interface SizeTester {
        int measure(int suggestedSize, RectF availableSpace);
    }
}
