// Stand-in for androidx RecyclerView (Android archive, not compilable from Maven): only the members this project calls.
package androidx.recyclerview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one holder per adapter item (no recycling: every item has its own view) and lays the
 * holders out in the grid of the {@link GridLayoutManager} named by {@code app:layoutManager}:
 * {@code getSpanCount()} cells across the lines, item i in line i / spans, cell i % spans. The
 * lines run down (vertical) or across (horizontal) and can be scrolled along that direction when
 * the layout manager allows it and they do not fit.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final String TAG = "RecyclerView";

    private final GridLayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter<?> adapter;
    /** Cell edges across the lines, from the start padding; spans + 1 entries. */
    private int[] borders = new int[0];
    /** Size of each line of cells along the lines' direction. */
    private int[] lines = new int[0];
    private ValueAnimator scroller;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String name = appAttrString(context, attrs, "layoutManager");
        layout = name == null || name.trim().isEmpty() ? null : createLayoutManager(context, attrs, name.trim());
        if (layout == null)
            Log.w(TAG, "No app:layoutManager set; items are created but not laid out");
    }

    /** Builds app:layoutManager's class through its (Context, AttributeSet, int, int) constructor. */
    private static GridLayoutManager createLayoutManager(Context context, AttributeSet attrs, String name) {
        if (name.startsWith("."))
            name = context.getPackageName() + name;
        else if (name.indexOf('.') < 0)
            name = "androidx.recyclerview.widget." + name;
        try {
            Class<? extends GridLayoutManager> type = Class.forName(name, false, RecyclerView.class.getClassLoader())
                    .asSubclass(GridLayoutManager.class);
            Constructor<? extends GridLayoutManager> ctor = type.getConstructor(Context.class, AttributeSet.class, int.class, int.class);
            return ctor.newInstance(context, attrs, 0, 0);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException(attrs.getPositionDescription() + ": cannot build layout manager " + name, e);
        }
    }

    /** An app-namespace attribute by name, resolved through the app's R.attr id. */
    static String appAttrString(Context context, AttributeSet attrs, String name) {
        if (attrs == null)
            return null;
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0)
            return attrs.getAttributeValue(RES_AUTO, name);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {id});
        try {
            return a.getString(0);
        } finally {
            a.recycle();
        }
    }

    static int appAttrInt(Context context, AttributeSet attrs, String name, int fallback, int defStyleAttr, int defStyleRes) {
        if (attrs == null)
            return fallback;
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0)
            return attrs.getAttributeIntValue(RES_AUTO, name, fallback);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {id}, defStyleAttr, defStyleRes);
        try {
            return a.getInt(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null)
            this.adapter.hosts.remove(this);
        for (ViewHolder h : holders) {
            h.position = NO_POSITION;
            removeView(h.itemView);
        }
        holders.clear();
        this.adapter = adapter;
        if (adapter != null && !adapter.hosts.contains(this))
            adapter.hosts.add(this);
        scrollTo(0, 0);
        syncHolders();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /** Makes as many holders as there are items, drops the extra ones and binds them all. */
    private void syncHolders() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder h = holders.remove(holders.size() - 1);
            h.position = NO_POSITION;
            removeView(h.itemView);
        }
        while (holders.size() < count) {
            ViewHolder h = adapter.onCreateViewHolder(this, 0);
            holders.add(h);
            addView(h.itemView);
        }
        for (int i = 0; i < count; i++) {
            holders.get(i).position = i;
            adapter.bind(holders.get(i), i);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Catches up with changes made while detached.
        if (adapter != null && !adapter.hosts.contains(this)) {
            adapter.hosts.add(this);
            syncHolders();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null)
            adapter.hosts.remove(this);
        if (scroller != null)
            scroller.cancel();
    }

    // Children's layout params come from the layout manager.

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return layout != null ? layout.generateDefaultLayoutParams() : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return layout != null ? layout.generateLayoutParams(p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && (layout == null || layout.checkLayoutParams((LayoutParams) p));
    }

    private boolean vertical() {
        return layout.orientation == GridLayoutManager.VERTICAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        layout.width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthSpec);
        layout.height = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightSpec);
        boolean vertical = vertical();
        int crossSpec = vertical ? widthSpec : heightSpec, mainSpec = vertical ? heightSpec : widthSpec;
        int crossPad = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int cross = MeasureSpec.getMode(crossSpec) == MeasureSpec.UNSPECIFIED ? -1 : Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad);
        int main = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED ? -1 : Math.max(0, MeasureSpec.getSize(mainSpec) - mainPad);
        int usedCross = measureItems(cross, main) + crossPad;
        int usedMain = contentLength() + mainPad;
        setMeasuredDimension(resolveSize(vertical ? usedCross : usedMain, widthSpec),
                resolveSize(vertical ? usedMain : usedCross, heightSpec));
    }

    /**
     * Measures every item in its cell. cross / main are the inner sizes across and along the lines,
     * -1 when unknown. Fills {@link #borders} and {@link #lines}; returns the size used across.
     */
    private int measureItems(int cross, int main) {
        boolean vertical = vertical();
        int spans = Math.max(1, layout.getSpanCount());
        for (ViewHolder h : holders) {
            ViewGroup.LayoutParams p = h.itemView.getLayoutParams();
            if (!checkLayoutParams(p))
                h.itemView.setLayoutParams(generateLayoutParams(p));
        }
        boolean mainScrolls = vertical ? layout.canScrollVertically() : layout.canScrollHorizontally();
        if (cross < 0) {
            // No size given across: the widest item sets the cell size.
            int cell = 0;
            for (ViewHolder h : holders) {
                measureItem(h.itemView, -1, main, mainScrolls);
                cell = Math.max(cell, crossSize(h.itemView));
            }
            cross = cell * spans;
        }
        borders = new int[spans + 1];
        for (int i = 0; i <= spans; i++)
            borders[i] = (int) ((long) cross * i / spans);
        lines = new int[(holders.size() + spans - 1) / spans];
        for (int i = 0; i < holders.size(); i++) {
            View v = holders.get(i).itemView;
            int col = i % spans;
            measureItem(v, borders[col + 1] - borders[col], main, mainScrolls);
            lines[i / spans] = Math.max(lines[i / spans], mainSize(v));
        }
        return cross;
    }

    private void measureItem(View v, int cell, int main, boolean mainScrolls) {
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        int hm = lp.leftMargin + lp.rightMargin, vm = lp.topMargin + lp.bottomMargin;
        if (vertical())
            v.measure(childSpec(lp.width, cell < 0 ? -1 : cell - hm, false), childSpec(lp.height, main < 0 ? -1 : main - vm, mainScrolls));
        else
            v.measure(childSpec(lp.width, main < 0 ? -1 : main - hm, mainScrolls), childSpec(lp.height, cell < 0 ? -1 : cell - vm, false));
    }

    /** Spec for a child dimension given the room it has (-1: unknown). */
    private static int childSpec(int dimension, int room, boolean scrolls) {
        if (dimension >= 0)
            return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
        if (room < 0)
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        room = Math.max(0, room);
        if (dimension == ViewGroup.LayoutParams.MATCH_PARENT)
            return MeasureSpec.makeMeasureSpec(room, MeasureSpec.EXACTLY);
        return scrolls ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST);
    }

    private int crossSize(View v) {
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        return vertical() ? v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin : v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private int mainSize(View v) {
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        return vertical() ? v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin : v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int contentLength() {
        int sum = 0;
        for (int line : lines)
            sum += line;
        return sum;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null)
            return;
        boolean vertical = vertical();
        layout.width = r - l;
        layout.height = b - t;
        int innerW = Math.max(0, r - l - getPaddingLeft() - getPaddingRight());
        int innerH = Math.max(0, b - t - getPaddingTop() - getPaddingBottom());
        // Measures again at the final size (a no-op for items whose specs did not change).
        measureItems(vertical ? innerW : innerH, vertical ? innerH : innerW);
        int spans = borders.length - 1;
        int offset = 0;
        for (int i = 0; i < holders.size(); i++) {
            if (i > 0 && i % spans == 0)
                offset += lines[i / spans - 1];
            View v = holders.get(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            int across = borders[i % spans];
            int x = getPaddingLeft() + (vertical ? across : offset) + lp.leftMargin;
            int y = getPaddingTop() + (vertical ? offset : across) + lp.topMargin;
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
        scrollMainTo(mainScroll());
    }

    // Scrolling along the lines, through the view's own scroll offset.

    private boolean canScrollMain() {
        return layout != null && (vertical() ? layout.canScrollVertically() : layout.canScrollHorizontally()) && maxScroll() > 0;
    }

    private int maxScroll() {
        int view = vertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentLength() - view);
    }

    private int mainScroll() {
        return vertical() ? getScrollY() : getScrollX();
    }

    private void scrollMainTo(int position) {
        position = canScrollMain() ? Math.max(0, Math.min(position, maxScroll())) : 0;
        if (vertical())
            scrollTo(getScrollX(), position);
        else
            scrollTo(position, getScrollY());
    }

    /** Scrolls, animated, just far enough to show the item whole. */
    public void smoothScrollToPosition(int position) {
        if (!canScrollMain() || position < 0 || position >= holders.size())
            return;
        boolean vertical = vertical();
        View v = holders.get(position).itemView;
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        int start = vertical ? v.getTop() - lp.topMargin : v.getLeft() - lp.leftMargin;
        int end = vertical ? v.getBottom() + lp.bottomMargin : v.getRight() + lp.rightMargin;
        int from = mainScroll();
        int viewStart = from + (vertical ? getPaddingTop() : getPaddingLeft());
        int viewEnd = from + (vertical ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight());
        int target = from;
        if (start < viewStart)
            target -= viewStart - start;
        else if (end > viewEnd)
            target += Math.min(end - viewEnd, start - viewStart);
        target = Math.max(0, Math.min(target, maxScroll()));
        if (scroller != null)
            scroller.cancel();
        if (target == from)
            return;
        scroller = ValueAnimator.ofInt(from, target);
        scroller.setDuration(250);
        scroller.addUpdateListener(a -> scrollMainTo((Integer) a.getAnimatedValue()));
        scroller.start();
    }

    /** Supplies the items: a count, a holder per item and the binding of an item to its holder. */
    public abstract static class Adapter<VH extends ViewHolder> {
        /** The RecyclerViews showing this adapter. */
        private final List<RecyclerView> hosts = new ArrayList<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /** Rebinds every item; the item count may have changed. */
        public final void notifyDataSetChanged() {
            for (RecyclerView host : new ArrayList<>(hosts))
                host.syncHolders();
        }

        @SuppressWarnings("unchecked")
        private void bind(ViewHolder holder, int position) {
            onBindViewHolder((VH) holder, position);
        }
    }

    /** An item's view and the position it is bound to. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null)
                throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /** The item this holder shows, or NO_POSITION once removed. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
