/*
 * Grid layout manager that forces every child to a fixed size taken from its own current width and
 * height, and disables scrolling in both directions. The generate methods pass new layout params
 * through applySize, and checkLayoutParams rejects params whose size no longer matches, so
 * RecyclerView regenerates them after the manager's size changes.
 */
package com.synotor.trueorfalse.views.extended;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equally divides itemSize to fill the whole view
 */
public class NoScrollFixedSizeGridLayoutManager extends GridLayoutManager {
    public NoScrollFixedSizeGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int measureSize(int orientation) {
        // Width is split by the span count and height is used whole. For example, width 1000 with
        // 3 spans gives round(333.33) = 333 per child, and each child takes the full height.
        return Math.round((float) (orientation == HORIZONTAL ? getWidth() : getHeight()) / (orientation == HORIZONTAL ? getSpanCount() : 1));
    }

    private RecyclerView.LayoutParams applySize(RecyclerView.LayoutParams layoutParams) {
        layoutParams.width = measureSize(HORIZONTAL);
        layoutParams.height = measureSize(VERTICAL);
        return layoutParams;
    }
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && lp.width == measureSize(HORIZONTAL) && lp.height == measureSize(VERTICAL);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applySize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return applySize(super.generateLayoutParams(layoutParams));
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
