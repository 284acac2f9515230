// Stand-in for androidx RecyclerView's GridLayoutManager (Android archive, not compilable from Maven): only the members this project calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Describes the grid a {@link RecyclerView} lays its items out in: {@code app:spanCount} columns,
 * rows running down. RecyclerView does the measuring and placing and keeps {@link #getWidth()} /
 * {@link #getHeight()} up to date.
 */
public class GridLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int spanCount;
    /** Size of the RecyclerView: its measure spec sizes while measuring, its real size once laid out. */
    int width, height;

    /** The constructor RecyclerView calls for {@code app:layoutManager}. */
    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = RecyclerView.appAttr(context, attrs, "spanCount", defStyleAttr, defStyleRes);
        spanCount = Math.max(1, a.getInt(0, 1));
        a.recycle();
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
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new RecyclerView.LayoutParams(lp);
    }

    /**
     * Always vertical here, since the orientation attribute is never read; the library scrolls
     * horizontally when its orientation is HORIZONTAL.
     */
    public boolean canScrollHorizontally() {
        return false;
    }

    public boolean canScrollVertically() {
        return true;
    }
}
