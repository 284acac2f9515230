// Stand-in for androidx RecyclerView (Android archive, not compilable from Maven): only the members this project calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one holder per adapter item (no recycling: every item has its own view) and lays the
 * holders out in the grid of the {@link GridLayoutManager} named by {@code app:layoutManager}:
 * {@code getSpanCount()} columns, item i in row i / spans, column i % spans. The rows can be
 * scrolled when the layout manager allows it and they do not fit.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private final GridLayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter<?> adapter;
    /** Column edges from the left padding; spans + 1 entries. */
    private int[] columns = new int[0];
    /** Height of each row. */
    private int[] rows = new int[0];

    /** Builds app:layoutManager's class through its (Context, AttributeSet, int, int) constructor. */
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = appAttr(context, attrs, "layoutManager", 0, 0);
        String name = a.getString(0);
        a.recycle();
        try {
            // Needs a full class name here. The library also takes names starting with a dot or
            // without a package, and when the attribute is missing it has no layout manager rather
            // than failing.
            layout = Class.forName(name).asSubclass(GridLayoutManager.class)
                    .getConstructor(Context.class, AttributeSet.class, int.class, int.class).newInstance(context, attrs, 0, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build layout manager " + name, e);
        }
    }

    /** An app-namespace attribute by name, resolved through the app's R.attr id; the caller recycles it. */
    static TypedArray appAttr(Context context, AttributeSet attrs, String name, int defStyleAttr, int defStyleRes) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return context.obtainStyledAttributes(attrs, new int[] {id}, defStyleAttr, defStyleRes);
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
            // The view type is always 0 here, unlike the library, which asks the adapter's
            // getItemViewType.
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
    }

    // Children's layout params come from the layout manager.

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return layout.generateDefaultLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return layout.generateLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && layout.checkLayoutParams((LayoutParams) p);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean heightKnown = MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED;
        layout.width = MeasureSpec.getSize(widthSpec);
        layout.height = heightKnown ? MeasureSpec.getSize(heightSpec) : 0;
        int padX = getPaddingLeft() + getPaddingRight(), padY = getPaddingTop() + getPaddingBottom();
        measureItems(Math.max(0, layout.width - padX), heightKnown ? Math.max(0, layout.height - padY) : -1);
        setMeasuredDimension(layout.width, resolveSize(contentHeight() + padY, heightSpec));
    }

    /** Measures every item in its cell (height -1 when unknown) and fills {@link #columns} and {@link #rows}. */
    private void measureItems(int width, int height) {
        int spans = layout.getSpanCount();
        for (ViewHolder h : holders) {
            ViewGroup.LayoutParams p = h.itemView.getLayoutParams();
            if (!checkLayoutParams(p))
                h.itemView.setLayoutParams(generateLayoutParams(p));
        }
        columns = new int[spans + 1];
        for (int i = 0; i <= spans; i++)
            columns[i] = (int) ((long) width * i / spans);
        rows = new int[(holders.size() + spans - 1) / spans];
        for (int i = 0; i < holders.size(); i++) {
            View v = holders.get(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            int col = i % spans;
            v.measure(childSpec(lp.width, columns[col + 1] - columns[col] - lp.leftMargin - lp.rightMargin, false),
                    childSpec(lp.height, height < 0 ? -1 : height - lp.topMargin - lp.bottomMargin, layout.canScrollVertically()));
            rows[i / spans] = Math.max(rows[i / spans], v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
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

    private int contentHeight() {
        int sum = 0;
        for (int row : rows)
            sum += row;
        return sum;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layout.width = r - l;
        layout.height = b - t;
        // Measures again at the final size (a no-op for items whose specs did not change).
        measureItems(Math.max(0, r - l - getPaddingLeft() - getPaddingRight()), Math.max(0, b - t - getPaddingTop() - getPaddingBottom()));
        int spans = columns.length - 1;
        int top = 0;
        for (int i = 0; i < holders.size(); i++) {
            if (i > 0 && i % spans == 0)
                top += rows[i / spans - 1];
            View v = holders.get(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            int x = getPaddingLeft() + columns[i % spans] + lp.leftMargin;
            int y = getPaddingTop() + top + lp.topMargin;
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
        scrollTo(0, Math.min(getScrollY(), maxScroll()));
    }

    private int maxScroll() {
        int view = getHeight() - getPaddingTop() - getPaddingBottom();
        return layout.canScrollVertically() ? Math.max(0, contentHeight() - view) : 0;
    }

    /** Scrolls, at once, just far enough to show the item whole. */
    public void smoothScrollToPosition(int position) {
        if (position < 0 || position >= holders.size())
            return;
        View v = holders.get(position).itemView;
        MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
        int top = v.getTop() - lp.topMargin - getPaddingTop();
        int bottom = v.getBottom() + lp.bottomMargin + getPaddingBottom() - getHeight();
        int target = getScrollY();
        if (top < target)
            target = top;
        else if (bottom > target)
            target = Math.min(bottom, top);
        scrollTo(0, Math.max(0, Math.min(target, maxScroll())));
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
            // Rebinds at once here; the library only requests a layout and binds during it.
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
