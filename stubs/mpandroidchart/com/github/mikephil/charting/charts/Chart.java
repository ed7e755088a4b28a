// Stand-in for MPAndroidChart's chart base classes, written for the Jamar app from its callers:
// the part LineChart and CombinedChart share. It keeps the axes, legend and description, works
// the axis ranges out from the data (an axis minimum or maximum the caller set wins) and draws
// grid, candle bars, lines, highlights and labels on a Canvas, scaled to those ranges. Replaces
// com.github.mikephil.charting.charts.Chart and BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The legend is kept but never drawn, unlike MPAndroidChart, which draws one by default.
     */
    private final Legend legend = new Legend();
    private Description description = new Description();
    private boolean autoScaleMinMax = false;
    private final ValueFormatter valueFormatter = new ValueFormatter();

    // Set by CombinedChart.
    CombinedChart.DrawOrder[] drawOrder = {CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE};
    float visibleYRangeMaximum = Float.MAX_VALUE;
    Highlight[] highlighted;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    // Where the data is drawn and the y values at its bottom and top, as of the last draw.
    private final RectF content = new RectF();
    private float yBottom;
    private float yTop = 1f;

    Chart(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
    }

    public abstract LineData getLineData();

    CandleData getCandleData() {
        return null;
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

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    // When enabled the axis ranges follow the data at every draw, not only on
    // notifyDataSetChanged.
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public void notifyDataSetChanged() {
        calculateAxes();
    }

    private void calculateAxes() {
        float[] range = include(null, getLineData(), 0f);
        // Candle bars stay half a step clear of the chart's sides.
        range = include(range, getCandleData(), 0.5f);
        if (range == null) {
            range = new float[4];
        }
        xAxis.calculate(range[0], range[1]);
        // The y range is exactly the data's span, with no extra room, while MPAndroidChart's YAxis
        // by default adds ten percent of the range above and below the data.
        axisLeft.calculate(range[2], range[3]);
        axisRight.calculate(range[2], range[3]);
    }

    // Widens {xMin, xMax, yMin, yMax} to take in the data; null means nothing taken in yet.
    private static float[] include(float[] range, ChartData<?, ?> data, float xSpace) {
        if (data == null || data.getEntryCount() == 0) {
            return range;
        }
        float[] r = {data.getXMin() - xSpace, data.getXMax() + xSpace, data.getYMin(), data.getYMax()};
        if (range != null) {
            r[0] = Math.min(r[0], range[0]);
            r[1] = Math.max(r[1], range[1]);
            r[2] = Math.min(r[2], range[2]);
            r[3] = Math.max(r[3], range[3]);
        }
        return r;
    }

    float pixelX(float x) {
        return scale(x, xAxis.getAxisMinimum(), xAxis.getAxisMaximum(), content.left, content.right);
    }

    float pixelY(float y) {
        return scale(y, yBottom, yTop, content.bottom, content.top);
    }

    private static float scale(float v, float min, float max, float from, float to) {
        return from + (v - min) / (max - min) * (to - from);
    }

    // The entry a highlight names: the first in its line data set with the highlight's x.
    Entry entryFor(Highlight h) {
        LineData data = getLineData();
        if (data == null) {
            return null;
        }
        ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == h.getX()) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getLineData() == null && getCandleData() == null) {
            // With no data nothing at all is drawn, unlike MPAndroidChart, which draws its no-data
            // text in the middle of the view.
            return;
        }
        if (autoScaleMinMax) {
            // This recomputes the ranges from all the data, not from the visible x range only as
            // MPAndroidChart's auto-scaling does, since this stub has no zooming or panning.
            calculateAxes();
        }
        yBottom = axisLeft.getAxisMinimum();
        // The visible y range limit keeps the axis minimum and cuts off the values above it, with
        // no way to scroll up to them, where MPAndroidChart only limits zooming and lets the user
        // pan; e.g. an axis from 0 to 100 with a limit of 40 shows 0 to 40.
        yTop = Math.min(axisLeft.getAxisMaximum(), yBottom + visibleYRangeMaximum);

        float pad = 4 * density;
        float textSize = 10 * density;
        paint.setTextSize(textSize);
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        // x values are indexes or milliseconds, so x labels go in whole steps.
        List<Float> xLabels = labelValues(xAxis.getAxisMinimum(), xAxis.getAxisMaximum(), xAxis.getLabelCount(), 1);
        List<Float> leftLabels = labelValues(yBottom, yTop, axisLeft.getLabelCount(), 0);
        List<Float> rightLabels = labelValues(axisRight.getAxisMinimum(), axisRight.getAxisMaximum(),
                axisRight.getLabelCount(), 0);

        float left = pad + (axisLeft.isEnabled() ? widest(leftLabels) + pad : 0);
        float right = getWidth() - pad - (axisRight.isEnabled() ? widest(rightLabels) + pad : 0);
        float top = pad + textSize / 2;
        float bottom = getHeight() - pad - textSize / 2;
        if (xAxis.isEnabled()) {
            if (xAtBottom) {
                bottom = getHeight() - 2 * pad - textSize;
            } else {
                top = 2 * pad + textSize;
            }
        }
        content.set(left, top, right, bottom);

        // grid and axis lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density / 2);
        paint.setColor(Color.LTGRAY);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float v : xLabels) {
                canvas.drawLine(pixelX(v), content.top, pixelX(v), content.bottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            for (float v : leftLabels) {
                canvas.drawLine(content.left, pixelY(v), content.right, pixelY(v), paint);
            }
        }
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled()) {
            float y = xAtBottom ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (axisLeft.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }

        // the data, kept inside its area
        canvas.save();
        canvas.clipRect(content);
        for (CombinedChart.DrawOrder order : drawOrder) {
            if (order == CombinedChart.DrawOrder.CANDLE) {
                drawCandles(canvas);
            } else if (order == CombinedChart.DrawOrder.LINE) {
                drawLines(canvas);
            }
        }
        drawHighlights(canvas);
        canvas.restore();

        // labels
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        if (axisLeft.isEnabled()) {
            drawYLabels(canvas, axisLeft, leftLabels, yBottom, yTop, content.left - pad, Paint.Align.RIGHT);
        }
        if (axisRight.isEnabled()) {
            drawYLabels(canvas, axisRight, rightLabels, axisRight.getAxisMinimum(), axisRight.getAxisMaximum(),
                    content.right + pad, Paint.Align.LEFT);
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float y = xAtBottom ? content.bottom + pad + textSize : content.top - pad;
            for (float v : xLabels) {
                String s = xAxis.getValueFormatter().getFormattedValue(v);
                float x = pixelX(v);
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = paint.measureText(s) / 2;
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                canvas.drawText(s, x, y, paint);
            }
        }
        if (description.isEnabled() && description.getText() != null) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right - pad, content.bottom - pad, paint);
        }
    }

    // Labels on round steps of at least minStep: about count of them between min and max.
    private static List<Float> labelValues(float min, float max, int count, double minStep) {
        double raw = (max - min) / (double) Math.max(1, count);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        double step = Math.max(minStep, (n < 1.5 ? 1 : n < 3.5 ? 2 : n < 7.5 ? 5 : 10) * magnitude);
        List<Float> values = new ArrayList<>();
        for (double v = Math.ceil(min / step) * step; v <= max + step / 1000; v += step) {
            values.add((float) v);
        }
        return values;
    }

    private float widest(List<Float> values) {
        float w = 0;
        for (float v : values) {
            w = Math.max(w, paint.measureText(valueFormatter.getFormattedValue(v)));
        }
        return w;
    }

    private void drawYLabels(Canvas canvas, AxisBase axis, List<Float> values, float min, float max, float x,
                             Paint.Align align) {
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(align);
        for (float v : values) {
            float y = scale(v, min, max, content.bottom, content.top) + paint.getTextSize() / 3;
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v), x, y, paint);
        }
    }

    private void drawCandles(Canvas canvas) {
        CandleData data = getCandleData();
        if (data == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            CandleDataSet set = data.getDataSetByIndex(i);
            if (!set.isVisible()) {
                continue;
            }
            paint.setColor(set.getShadowColor());
            paint.setStrokeWidth(set.getShadowWidth() * density);
            // Only the high-low shadow of each candle is drawn, as one vertical line; the
            // open-close body that MPAndroidChart draws as a box is left out.
            for (CandleEntry e : set.getValues()) {
                float x = pixelX(e.getX());
                canvas.drawLine(x, pixelY(e.getHigh()), x, pixelY(e.getLow()), paint);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        LineData data = getLineData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            List<Entry> entries = set.getValues();
            Path path = new Path();
            path.moveTo(pixelX(entries.get(0).getX()), pixelY(entries.get(0).getY()));
            for (int j = 1; j < entries.size(); j++) {
                path.lineTo(pixelX(entries.get(j).getX()), pixelY(entries.get(j).getY()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(set.getValueTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entries) {
                float x = pixelX(e.getX());
                float y = pixelY(e.getY());
                if (set.getCircleRadius() > 0) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, set.getCircleHoleRadius() * density, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(valueFormatter.getFormattedValue(e.getY()), x,
                            y - (set.getCircleRadius() + 3) * density, paint);
                }
            }
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (highlighted == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Highlight h : highlighted) {
            Entry e = entryFor(h);
            if (e == null) {
                continue;
            }
            LineDataSet set = (LineDataSet) getLineData().getDataSetByIndex(h.getDataSetIndex());
            if (!set.isHighlightEnabled() || !set.isDrawHighlightIndicatorsEnabled()) {
                continue;
            }
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(set.getHighlightLineWidth() * density);
            float x = pixelX(e.getX());
            float y = pixelY(e.getY());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
    }
}
