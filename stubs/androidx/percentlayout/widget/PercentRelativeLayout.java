// Stand-in for androidx.percentlayout PercentRelativeLayout (Android archive, not served by Maven): only the members this project calls.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children may be sized as a share of this layout's size (less padding):
 * {@code app:layout_widthPercent} / {@code app:layout_heightPercent}, e.g. "25%". While measuring,
 * such a child's width / height is that share; afterwards its layout params hold what they held.
 */
public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).getLayoutParams() instanceof LayoutParams)
                ((LayoutParams) getChildAt(i).getLayoutParams()).applyPercents(width, height);
        // This stub measures only once; the library's PercentRelativeLayout also measures a second
        // time when a child's percent size came out too small for its content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).getLayoutParams() instanceof LayoutParams)
                ((LayoutParams) getChildAt(i).getLayoutParams()).restoreSize();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof RelativeLayout.LayoutParams)
            return new LayoutParams((RelativeLayout.LayoutParams) p);
        if (p instanceof MarginLayoutParams)
            return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** The shares of the parent's size a child takes; -1 means not sized by share. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        private final PercentLayoutInfo info = new PercentLayoutInfo();
        private int keptWidth, keptHeight;
        private boolean applied;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // This stub reads only the width and height percents, while the library also reads
            // percent margins and an aspect ratio.
            info.widthPercent = percentAttr(context, attrs, "layout_widthPercent");
            info.heightPercent = percentAttr(context, attrs, "layout_heightPercent");
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(RelativeLayout.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                info.widthPercent = ((LayoutParams) source).info.widthPercent;
                info.heightPercent = ((LayoutParams) source).info.heightPercent;
            }
        }

        public PercentLayoutInfo getPercentLayoutInfo() {
            return info;
        }

        void applyPercents(int parentWidth, int parentHeight) {
            keptWidth = width;
            keptHeight = height;
            applied = true;
            if (info.widthPercent >= 0)
                width = Math.round(parentWidth * info.widthPercent);
            if (info.heightPercent >= 0)
                height = Math.round(parentHeight * info.heightPercent);
        }

        void restoreSize() {
            if (!applied)
                return;
            applied = false;
            if (info.widthPercent >= 0)
                width = keptWidth;
            if (info.heightPercent >= 0)
                height = keptHeight;
        }

        /** A share attribute ("25%") as a fraction, -1 when absent. */
        private static float percentAttr(Context context, AttributeSet attrs, String name) {
            int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {id});
            try {
                return a.getFraction(0, 1, 1, -1f);
            } finally {
                a.recycle();
            }
        }
    }
}
