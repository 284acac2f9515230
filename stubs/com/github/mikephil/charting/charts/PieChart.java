// Stand-in for MPAndroidChart's PieChart (not served by Maven; a chart renderer): only the members this project calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws the slices of its PieData clockwise from the top, each a share of the circle in the data
 * set's colours, as a ring around the hole when the hole is on. No texts, legend or description
 * are drawn, and it takes no touches.
 */
public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    /** Share of each slice drawn, 0..1, raised by animateY. */
    private float phase = 1f;
    private ValueAnimator animator;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Centre text is never drawn by the stand-in. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** Slice labels are never drawn by the stand-in. */
    public void setDrawSliceText(boolean enabled) {
    }

    /** The stand-in never rotates. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** The stand-in takes no touches. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** Hole radius, percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** Colour of the ring just outside the hole, drawn at alpha 100. */
    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
        invalidate();
    }

    /** Outer radius of that ring, percent of the chart's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Descriptions are never drawn by the stand-in. */
    public void setDescription(Description description) {
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Grows the slices from nothing to their full size over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        phase = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing is drawn here; MPAndroidChart shows its no-data text instead.
        if (data == null || data.getDataSet() == null)
            return;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        int slices = 0;
        for (PieEntry e : entries) {
            total += Math.abs(e.getValue());
            if (e.getValue() != 0f)
                slices++;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        if (total <= 0f || radius <= 0f)
            return;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        float hole = drawHole ? radius * Math.max(0f, Math.min(100f, holeRadius)) / 100f : 0f;

        // Each slice is a stroked arc along the middle of the ring from the hole to the edge.
        float middle = (hole + radius) / 2f;
        oval.set(cx - middle, cy - middle, cx + middle, cy + middle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius - hole);
        float gap = slices > 1 ? (float) Math.toDegrees(set.getSliceSpace() * getResources().getDisplayMetrics().density / middle) : 0f;
        int[] colors = set.getColors();
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * Math.abs(entries.get(i).getValue()) / total * phase;
            if (sweep > gap) {
                paint.setColor(colors[i % colors.length]);
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, false, paint);
            }
            angle += sweep;
        }

        if (!drawHole)
            return;
        float ring = radius * Math.max(0f, Math.min(100f, transparentCircleRadius)) / 100f;
        if (ring > hole && Color.alpha(transparentCircleColor) != 0) {
            paint.setColor((transparentCircleColor & 0x00FFFFFF) | (100 << 24));
            paint.setStrokeWidth(ring - hole);
            canvas.drawCircle(cx, cy, (ring + hole) / 2f, paint);
        }
        if (hole > 0f && Color.alpha(holeColor) != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }
    }
}
