// Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart), which no registry
// here serves. It holds only the members STPActivity and TaskActivity call, and draws for real:
// a ring of slices, the white hole, the centre text, the legend when enabled and the description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * A pie (or ring, with a hole) of one data set. Slices start at the top and run clockwise, each
 * sized by its entry's share of the total, in the data set's colours. Sizes given in dp, as in
 * the real library, are turned into pixels with the display density.
 */
public class PieChart extends View {
    private PieData data;
    private Legend legend = new Legend();
    private boolean rotationEnabled = true;   // kept only; this stand-in has no touch rotation
    private boolean drawSliceText = true;
    private float holeRadiusPercent = 50f;
    private String description = "Description";
    private String centerText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextSize(dp(12));
        smallPaint.setTextSize(dp(10));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    // Percent of the pie's radius
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String desc) {
        description = desc;
        invalidate();
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    // In dp
    public void setCenterTextSize(float size) {
        centerPaint.setTextSize(dp(size));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), pad = dp(4);
        smallPaint.setColor(Color.BLACK);
        smallPaint.setTextAlign(Paint.Align.CENTER);
        if (data == null || data.getDataSet() == null) {
            canvas.drawText("No chart data available.", w / 2, h / 2, smallPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> labels = data.getXVals();
        float row = smallPaint.getFontSpacing() * 1.4f;
        boolean showLegend = legend.isEnabled() && !entries.isEmpty();
        boolean showDesc = description != null && !description.isEmpty();
        float bottom = h - pad - (showLegend ? row : 0) - (showDesc ? row : 0);

        // The ring fills the largest square above the legend and description rows
        float radius = Math.max(0, Math.min(w - 2 * pad, bottom - pad) / 2);
        float cx = w / 2, cy = pad + (bottom - pad) / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float holeRadius = radius * holeRadiusPercent / 100f;

        float total = 0;
        for (Entry e : entries) {
            total += Math.abs(e.getVal());
        }
        if (total > 0) {
            float angle = 270f;
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < entries.size(); i++) {
                float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, paint);
                // Slice text (x label) and value sit halfway across the ring, in white
                String text = (drawSliceText ? label(labels, entries.get(i)) + " " : "")
                        + (set.isDrawValuesEnabled() ? value(entries.get(i).getVal()) : "");
                if (sweep > 0 && !text.trim().isEmpty()) {
                    double mid = Math.toRadians(angle + sweep / 2);
                    float r = (radius + holeRadius) / 2;
                    smallPaint.setColor(Color.WHITE);
                    canvas.drawText(text.trim(), cx + r * (float) Math.cos(mid), cy + r * (float) Math.sin(mid) + smallPaint.getTextSize() / 3, smallPaint);
                }
                angle += sweep;
            }
        }

        if (holeRadius > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeRadius, paint);
        }

        // Centre text, one line per "\n", centred as a block on the hole
        if (centerText != null && !centerText.isEmpty()) {
            String[] lines = centerText.split("\n");
            float lineHeight = centerPaint.getFontSpacing();
            float y = cy - lineHeight * lines.length / 2 - centerPaint.ascent();
            for (String line : lines) {
                canvas.drawText(line, cx, y, centerPaint);
                y += lineHeight;
            }
        }

        smallPaint.setColor(Color.BLACK);
        smallPaint.setTextAlign(Paint.Align.LEFT);
        if (showLegend) {
            // One centred row: a colour square and the entry's x label per entry
            float box = smallPaint.getTextSize(), gap = dp(4), space = dp(10);
            float rowWidth = 0;
            for (Entry e : entries) {
                rowWidth += box + gap + smallPaint.measureText(label(labels, e)) + space;
            }
            float x = Math.max(pad, (w - rowWidth + space) / 2);
            float y = bottom + row / 2;
            for (int i = 0; i < entries.size(); i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - box / 2, x + box, y + box / 2, paint);
                x += box + gap;
                String text = label(labels, entries.get(i));
                canvas.drawText(text, x, y + box / 3, smallPaint);
                x += smallPaint.measureText(text) + space;
            }
        }
        if (showDesc) {
            smallPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, w - pad, h - pad - smallPaint.descent(), smallPaint);
        }
    }

    private static String label(List<String> labels, Entry e) {
        int i = e.getXIndex();
        return i >= 0 && i < labels.size() && labels.get(i) != null ? labels.get(i) : "";
    }

    private static String value(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }
}
