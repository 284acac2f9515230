/*
 * Relative layout that inflates a small progress layout into itself and serves as a ranking list
 * entry of type LOAD, with a section and list position set from outside.
 */
package com.synotor.trueorfalse.views.lists.ranking;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.synotor.trueorfalse.R;

/**
 * Loading view
 */
public class LoadingItem extends RelativeLayout implements RankingItem {
    int section = 0;
    int listPosition = 0;
    /**
     * The shorter constructors chain to the three-argument one, so the progress layout is inflated
     * once whichever constructor is used.
     */
    public LoadingItem(Context context) {
        this(context,null);
    }
    private void inflateLayout() {
        // Passing this as the root attaches the inflated views as children of this layout.
        inflate(getContext(), R.layout.simple_progressdialog_small, this);
    }

    public LoadingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    @Override
    public int getListPosition() {
        return listPosition;
    }

    @Override
    public int getSection() {
        return section;
    }
    @Override
    public ItemType getType() {
        return ItemType.LOAD;
    }
    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
