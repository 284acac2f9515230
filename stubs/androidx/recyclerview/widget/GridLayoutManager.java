// Stand-in for androidx RecyclerView's GridLayoutManager (Android archive, not compilable from Maven): only the members this project calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Describes the grid a {@link RecyclerView} lays its items out in: {@code app:spanCount} cells
 * across, lines running in {@code android:orientation} (vertical unless set). RecyclerView does the
 * measuring and placing and keeps {@link #getWidth()} / {@link #getHeight()} up to date.
 */
public class GridLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;
    private final int spanCount;
    /** Size of the RecyclerView: its measure spec sizes while measuring, its real size once laid out. */
    int width, height;

    /** The constructor RecyclerView calls for {@code app:layoutManager}. */
    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.orientation}, defStyleAttr, defStyleRes);
        orientation = a.getInt(0, VERTICAL) == HORIZONTAL ? HORIZONTAL : VERTICAL;
        a.recycle();
        spanCount = Math.max(1, RecyclerView.appAttrInt(context, attrs, "spanCount", 1, defStyleAttr, defStyleRes));
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp != null;
    }

    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return orientation == VERTICAL
                ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new RecyclerView.LayoutParams(lp);
    }

    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }
}
