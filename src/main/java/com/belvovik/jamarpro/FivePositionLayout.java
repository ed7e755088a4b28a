/*
 * Builds a panel holding a line chart with two lines of five points each, blue and red, placed at
 * x 0 to 4 with y starting at zero. The caller sets panelWidth and panelHeight, then calls setup
 * once, and only after that calls addLeft or addRight, since both use mChart. Those two methods
 * never add points. They overwrite the y value of an existing point in data set 0 or 1, then
 * refresh so the auto-scaled axes fit the new values.
 */
package com.belvovik.jamarpro;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

//a layout that contains a panel about a dynamometer.
public class FivePositionLayout extends RelativeLayout {

    /**
     * Read only by setup to size the chart, so these must be set before setup runs. If left at 0,
     * the chart is 0 wide and 10dp tall.
     */
    public int panelWidth = 0;
    public int panelHeight = 0;

    private LineChart mChart = null;
    private int currentIndex = 0;

    public FivePositionLayout(Context context) {

        super(context);
        // Gives the panel a unique generated id so it can be referenced as a view inside its
        // parent.
        this.setId(View.generateViewId());
        this.setBackgroundResource(R.drawable.graphpanel);

    }


    public void setup() {
        mChart = new LineChart(this.getContext());

        // Rescales the y range to the current data whenever values change, which addLeft and
        // addRight rely on.
        mChart.setAutoScaleMinMaxEnabled(true);
        mChart.getLegend().setEnabled(false);

        Description des = new Description();
        des.setText("");
        mChart.setDescription(des);

        XAxis x = mChart.getXAxis();

        x.setTextColor(Color.BLACK);
        x.setDrawGridLines(false);
        x.setAvoidFirstLastClipping(true);

        x.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Shifts labels by one so points 0 to 4 read as 1 to 5. For example, value 2.0
                // gives "3".
                return "" + (int) (value + 1);
            }
        });

        x.setAvoidFirstLastClipping(true);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setLabelCount(4);
        // Ends the axis at 5, one step past the last point at x 4.
        x.setAxisMaximum(5f);
        x.setEnabled(true);

        YAxis y = mChart.getAxisLeft();
        y.setTextColor(Color.BLACK);

        y.setAxisMinValue(0f);
        y.setStartAtZero(true);
        y.setDrawGridLines(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // add empty data
        LineData data = new LineData();
        data.setValueTextColor(Color.RED);
        data.addDataSet(createSet(Color.BLUE));

        // Pre-creates the five points of set 0 so the update methods can reach them by index 0 to
        // 4.
        data.addEntry(new Entry(0, 0f), 0);
        data.addEntry(new Entry(1, 0), 0);
        data.addEntry(new Entry(2, 0f), 0);
        data.addEntry(new Entry(3, 0f), 0);
        data.addEntry(new Entry(4, 0f), 0);

        // The second set becomes index 1, the one addRight updates.
        data.addDataSet(createSet(Color.RED));

        data.addEntry(new Entry(0, 0f), 1);
        data.addEntry(new Entry(1, 0), 1);
        data.addEntry(new Entry(2, 0f), 1);
        data.addEntry(new Entry(3, 0f), 1);
        data.addEntry(new Entry(4, 0f), 1);


        mChart.setData(data);
        // Uses the given width, with the height raised by 10dp.
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight + Utilities.dpi(this.getContext(), 10));
        // Adds a 5dp margin on every side of the chart.
        relParams.setMargins(Utilities.dpi(this.getContext(), 5), Utilities.dpi(this.getContext(), 5), Utilities.dpi(this.getContext(), 5), Utilities.dpi(this.getContext(), 5));
        this.addView(mChart, relParams);
    }

    /**
     * Makes an empty line set in the given color, tied to the left axis, with point values hidden.
     */
    private LineDataSet createSet(int color) {

        LineDataSet set = new LineDataSet(null, "");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(color);
        set.setLineWidth(2f);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }

    //our graph autoscales. the existing entries in the list are reused.
    public void addLeft(int index, float strengthLevel) {
        Log.v("HERE", currentIndex + "");
        ILineDataSet data = mChart.getData().getDataSetByIndex(0);
        // The index is the position in the entry list, which equals x because entries were added
        // in order 0 to 4. The set has no entry outside that range.
        data.getEntryForIndex(index).setY(strengthLevel);
        // The data's min and max are recomputed first, then the chart's axes, then it redraws.
        // Without this sequence the auto-scaled axis keeps the old range.
        mChart.getData().notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    public void addRight(int index, float strengthLevel) {
        Log.v("HERE", currentIndex + "");
        // Same steps as addLeft, applied to the red set at index 1.
        ILineDataSet data = mChart.getData().getDataSetByIndex(1);
        data.getEntryForIndex(index).setY(strengthLevel);
        mChart.getData().notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

}
