// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): a plain view, not the library's
// renderer. It keeps the LineData, axes, description, legend, marker and listener it is given, draws the visible
// sets as polylines over plain axes (labels from the axes' formatters), the highlighted point with the marker, and
// turns a tap into a selection of the nearest entry of a visible, highlight-enabled set (onValueSelected), or of
// none when there is no such entry (onNothingSelected).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    private static final int LABELS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private OnChartValueSelectedListener listener;
    private Highlight highlighted;
    /**
     * Always true here, with no setter, and a drag never highlights, since only lifting the finger
     * selects; MPAndroidChart highlights along a drag while this is on.
     */
    private boolean highlightPerDragEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
        invalidate();
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isHighlightPerDragEnabled() {
        return highlightPerDragEnabled;
    }

    /** Marks the point without telling the listener (only taps do). */
    public void highlightValue(Highlight highlight) {
        highlighted = highlight;
        invalidate();
    }

    /** Takes the axes' ranges anew from the data (the ends fixed by the caller stay). */
    public void notifyDataSetChanged() {
        if (data == null) return;
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
    }

    /** No animation here: the data is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private float left() {
        return getPaddingLeft() + 60f;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 20f;
    }

    private float top() {
        return getPaddingTop() + 20f;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - 40f;
    }

    private float xPixel(float x) {
        return left() + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * (right() - left());
    }

    private float yPixel(float y) {
        return bottom() - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * (bottom() - top());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            selectNearest(event.getX(), event.getY());
        }
        return true;
    }

    /**
     * Any distance counts here, and tapping the point already highlighted keeps it selected;
     * MPAndroidChart ignores touches beyond its maximum highlight distance and clears the
     * highlight on such a repeated tap.
     */
    private void selectNearest(float px, float py) {
        Entry best = null;
        int bestSet = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            LineDataSet set = data.getDataSets().get(i);
            if (!set.isVisible() || !set.isHighlightEnabled()) continue;
            for (Entry e : set.getValues()) {
                double d = Math.hypot(xPixel(e.getX()) - px, yPixel(e.getY()) - py);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = e;
                    bestSet = i;
                }
            }
        }
        if (best == null) {
            highlighted = null;
            if (listener != null) listener.onNothingSelected();
        } else {
            highlighted = new Highlight(best.getX(), best.getY(), bestSet);
            if (listener != null) listener.onValueSelected(best, highlighted);
        }
        invalidate();
    }

    /**
     * With no data this stub still draws the axes and the description, where MPAndroidChart draws
     * only its no-data text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(22f);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom() : top();
            drawAxisLine(canvas, xAxis, left(), y, right(), y);
            for (int i = 0; i < LABELS; i++) {
                float v = xAxis.getAxisMinimum() + i * (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / (LABELS - 1);
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(xPixel(v), top(), xPixel(v), bottom(), paint);
                drawText(canvas, xAxis.getValueFormatter().getAxisLabel(v, xAxis), xPixel(v), y + 30f, Color.GRAY);
            }
        }
        drawYAxis(canvas, axisLeft, left(), 4f);
        drawYAxis(canvas, axisRight, right(), right() + 4f);
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                if (set.isVisible()) drawSet(canvas, set);
            }
            drawHighlight(canvas);
        }
        float legendY = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? top() + 20f : bottom() - 10f;
        float legendX = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? right() - 150f : left() + 10f;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                if (set.getLabel() == null) continue;
                drawText(canvas, set.getLabel(), legendX, legendY, set.getColor());
                if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) legendY += 26f; else legendX += 120f;
            }
        }
        if (description.isEnabled()) drawText(canvas, description.getText(), right() - 200f, bottom() - 10f, Color.DKGRAY);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, float labelX) {
        if (!axis.isEnabled()) return;
        paint.setColor(Color.GRAY);
        drawAxisLine(canvas, axis, x, top(), x, bottom());
        for (int i = 0; i < LABELS; i++) {
            float v = axis.getAxisMinimum() + i * (axis.getAxisMaximum() - axis.getAxisMinimum()) / (LABELS - 1);
            float y = bottom() - i * (bottom() - top()) / (LABELS - 1);
            if (axis.isDrawGridLinesEnabled()) canvas.drawLine(left(), y, right(), y, paint);
            drawText(canvas, axis.getValueFormatter().getAxisLabel(v, axis), labelX, y, Color.GRAY);
        }
    }

    private void drawAxisLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        if (!axis.isDrawAxisLineEnabled()) return;
        paint.setPathEffect(axis.getAxisLineDashPathEffect());
        canvas.drawLine(x1, y1, x2, y2, paint);
        paint.setPathEffect(null);
    }

    /**
     * Always plain segments with no circles or value labels, whatever the set's draw flags, unlike
     * MPAndroidChart, which honours them.
     */
    private void drawSet(Canvas canvas, LineDataSet set) {
        if (set.getValues().isEmpty()) return;
        Path path = new Path();
        boolean first = true;
        for (Entry e : set.getValues()) {
            if (first) path.moveTo(xPixel(e.getX()), yPixel(e.getY()));
            else path.lineTo(xPixel(e.getX()), yPixel(e.getY()));
            first = false;
        }
        paint.setColor(set.getColor());
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        if (set.isDrawFilledEnabled()) {
            Entry last = set.getValues().get(set.getValues().size() - 1);
            path.lineTo(xPixel(last.getX()), bottom());
            path.lineTo(xPixel(set.getValues().get(0).getX()), bottom());
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(80);
            canvas.drawPath(path, paint);
        }
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void drawHighlight(Canvas canvas) {
        if (highlighted == null || highlighted.getDataSetIndex() >= data.getDataSets().size()) return;
        LineDataSet set = data.getDataSets().get(highlighted.getDataSetIndex());
        if (!set.isVisible() || !set.isHighlightEnabled()) return;
        Entry e = set.getEntryNearestX(highlighted.getX());
        if (e == null) return;
        float px = xPixel(e.getX());
        float py = yPixel(e.getY());
        paint.setColor(set.getHighLightColor());
        paint.setStrokeWidth(set.getHighlightLineWidth());
        canvas.drawLine(px, top(), px, bottom(), paint);
        if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(left(), py, right(), py, paint);
        paint.setStrokeWidth(1f);
        if (marker != null) {
            marker.refreshContent(e, highlighted);
            marker.draw(canvas, px, py);
        }
    }

    private void drawText(Canvas canvas, String text, float x, float y, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.STROKE);
    }
}
