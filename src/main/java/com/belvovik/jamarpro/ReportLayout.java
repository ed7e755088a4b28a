/*
 * Builds a report panel for one hand's recent tests of one type: a chart at the top and a table at
 * the bottom. The caller constructs it, sets panelWidth and panelHeight, then calls setup().
 * setup() loads the current patient's latest tests and builds the chart and then the table from
 * that same list. Test index i is the chart's x value and also the position of the table column,
 * so tapping a chart point highlights the matching column and tapping a column highlights the
 * matching point. On a sustained-grip report, clicking a caption label shows or hides the chart
 * line whose data set index is stored in that label's tag.
 */
package com.belvovik.jamarpro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Patient;
import com.belvovik.jamarpro.models.Rep;
import com.belvovik.jamarpro.models.Test;
import com.belvovik.jamarpro.models.Value;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import io.realm.RealmList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportLayout extends RelativeLayout {
    private static String TAG = "ReportLayout";

    /**
     * Both sizes must be set before setup(), because the chart and the table read them for their
     * layout params and the band widths. If they are left at 0, the chart and the table are laid
     * out with zero width.
     */
    public int panelWidth = 0;
    public int panelHeight = 0;
    public RealmList<Rep> reps;

    private Patient patient;

    /**
     * Filled by setup(). Its order fixes each test's index, which is both the x value of the chart
     * entries and the child position of the table column.
     */
    List<Test> latestTestsOfType;
    private Jamar myJamar;
    Context ctx;

    GradientDrawable gd;
    LinearLayout llChartContainer;
    LinearLayout llValues;
    HorizontalScrollView hsv;
    /**
     * "L" selects the left reps and left norm views; any other value selects the right side.
     */
    private String LorR;
    private int gripPos;
    private int maxTests;
    private Test.TestType testType;

    /**
     * Stays null until createReportChart runs. getYMax, setYMax and helpReferencePoint check for
     * null; the click handlers use it without a check.
     */
    private CombinedChart mChart = null;
    /**
     * Marks the selected table column and the chart highlight line. A column's click handler
     * compares its background with this exact value to decide whether to select or clear it.
     */
    int colorPinkish = Color.rgb(244, 117, 117);

    public ReportLayout(Jamar myJamar,
                        String LorR,
                        Test.TestType testType,
                        int maxTests,
                        int gripPos) {
        super(myJamar.getContext());

        try {
            this.myJamar = myJamar;
        } catch (Exception e) {
            e.getMessage();
        }
        this.LorR = LorR;
        this.testType = testType;
        this.maxTests = maxTests;
        this.gripPos = gripPos;

        ctx = this.getContext();

        setId(View.generateViewId());

        setPadding(Utilities.dpi(ctx, 8), Utilities.dpi(ctx, 8), Utilities.dpi(ctx, 8), Utilities.dpi(ctx, 8));
        setBackgroundResource(R.drawable.sustained_panel);

    }

    /**
     * Must run after panelWidth and panelHeight are set. The chart's selection listener refers to
     * llValues and hsv, which createReportTable creates just after it; they exist before any tap
     * can arrive.
     */
    public void setup() {
        patient = CurrentPatient.get();

        latestTestsOfType = patient.getLatestTestsOfType(testType, maxTests, gripPos);

        // With no tests there is neither a chart nor a table, so mChart stays null. getYMax,
        // setYMax and helpReferencePoint handle that case; the label handlers come with the table.
        if (latestTestsOfType.size() == 0) {
            TextView msg = new TextView(ctx);
            msg.setText("Insufficient test data available for patient");
            msg.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            rlp.addRule(CENTER_IN_PARENT);

            msg.setLayoutParams(rlp);

            addView(msg);
        } else {
            // The chart uses default RelativeLayout params, so it sits at the top. The table
            // carries ALIGN_PARENT_BOTTOM, so the two stack with the table below the chart.
            addView(createReportChart());
            addView(createReportTable());
        }
    }

    /**
     * Builds one line data set, or four on a sustained-grip report, plus three candle band sets.
     * It walks latestTestsOfType once and adds one point per set for each test, at x = test index.
     */
    CombinedChart createReportChart() {
        mChart = new CombinedChart(ctx);
        // Height is half the panel plus 10dp; for example, panelHeight 600 gives 300px + 10dp. The
        // table fills the space below it.
        mChart.setLayoutParams(new RelativeLayout.LayoutParams(panelWidth, (panelHeight / 2) + Utilities.dpi(getContext(), 10)));
        mChart.setAutoScaleMinMaxEnabled(true);
        mChart.getDescription().setEnabled(false);
        mChart.getViewPortHandler().setMaximumScaleX(3) ;
        mChart.getViewPortHandler().setMaximumScaleY(3) ;

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // Candle bands are listed before lines, so the lines are drawn on top of the bands.
        CombinedChart.DrawOrder[] dOrder = new CombinedChart.DrawOrder[] {
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.BUBBLE,
                CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        };
        mChart.setDrawOrder(dOrder);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Highlight at the tapped x on data set 0 of data index 0, so the selection marker
                // follows the first line whichever line was tapped.
                Highlight mHighlight = new Highlight(e.getX(), 0,0);
                mHighlight.setDataIndex(0);
                // Passing false keeps the chart from calling this listener again for its own
                // highlight.
                mChart.highlightValue(mHighlight, false);

                // unhighlight all the linearlayouts within llValues
                int cnt = llValues.getChildCount();
                for (int i = 0; i < cnt; i++) {
                    llValues.getChildAt(i).setBackgroundColor(Color.argb(0, 0, 0, 0));
                }

                // get the zero based index of the selected patient test
                int testIdx = (int) e.getX();

                // highlight the corresponding linearlayout
                View vClickedColumn = llValues.getChildAt(testIdx);
                vClickedColumn.setBackgroundColor(colorPinkish);

                // Scrolls the table so that the selected column's left edge comes into view.
                hsv.smoothScrollTo((int)vClickedColumn.getX(), 0);
            }
            @Override
            public void onNothingSelected() {
                // clear the highlight
                // unhighlight all the linearlayouts within llValues
                int cnt = llValues.getChildCount();
                for (int i = 0; i < cnt; i++) {
                    llValues.getChildAt(i).setBackgroundColor(Color.argb(0, 0, 0, 0));
                }
            }
        });


        // number of included reps with recorded values in the current test
        int sustainedCnt = 0;

        LineDataSet peakLine = new LineDataSet(null, "");
        peakLine.setAxisDependency(YAxis.AxisDependency.LEFT);
        peakLine.setColor(Color.BLUE);
        peakLine.setLineWidth(2.5f);
        peakLine.setHighlightEnabled(true);
        peakLine.setDrawHighlightIndicators(true);
        peakLine.setHighLightColor(colorPinkish);
        peakLine.setHighlightLineWidth(5f);
        peakLine.setValueTextSize(7.5f);
        peakLine.setCircleRadius(4f);
        peakLine.setCircleColor(Color.BLACK);
        peakLine.setCircleHoleRadius(2f);
        peakLine.setCircleHoleColor(Color.WHITE);

        LineData ld = new LineData();
        ld.setValueTextColor(Color.BLACK);
        ld.addDataSet(peakLine);

        // The line sets are added in the order peak 0, red 1, green 2, cyan 3. These indices match
        // the chartLineDatasetIndex values that createReportTable gives the coloured caption
        // labels.
        if (testType == Test.TestType.SUSTAINED_GRIP) {
            LineDataSet avgRed = new LineDataSet(null, "");
            avgRed.setAxisDependency(YAxis.AxisDependency.LEFT);
            avgRed.setColor(Color.RED);
            avgRed.setLineWidth(2.5f);
            avgRed.setHighlightEnabled(true);
            avgRed.setDrawHighlightIndicators(true);
            avgRed.setHighLightColor(colorPinkish);
            avgRed.setHighlightLineWidth(5f);
            avgRed.setValueTextSize(7.5f);
            avgRed.setCircleRadius(4f);
            avgRed.setCircleColor(Color.BLACK);
            avgRed.setCircleHoleRadius(2f);
            avgRed.setCircleHoleColor(Color.WHITE);
            ld.addDataSet(avgRed);

            LineDataSet avgGreen = new LineDataSet(null, "");
            avgGreen.setAxisDependency(YAxis.AxisDependency.LEFT);
            avgGreen.setColor(Color.GREEN);
            avgGreen.setLineWidth(2.5f);
            avgGreen.setHighlightEnabled(true);
            avgGreen.setDrawHighlightIndicators(true);
            avgGreen.setHighLightColor(colorPinkish);
            avgGreen.setHighlightLineWidth(5f);
            avgGreen.setValueTextSize(7.5f);
            avgGreen.setCircleRadius(4f);
            avgGreen.setCircleColor(Color.BLACK);
            avgGreen.setCircleHoleRadius(2f);
            avgGreen.setCircleHoleColor(Color.WHITE);
            ld.addDataSet(avgGreen);

            LineDataSet avgCyan = new LineDataSet(null, "");
            avgCyan.setAxisDependency(YAxis.AxisDependency.LEFT);
            avgCyan.setColor(Color.CYAN);
            avgCyan.setLineWidth(2.5f);
            avgCyan.setHighlightEnabled(true);
            avgCyan.setDrawHighlightIndicators(true);
            avgCyan.setHighLightColor(colorPinkish);
            avgCyan.setHighlightLineWidth(5f);
            avgCyan.setValueTextSize(7.5f);
            avgCyan.setCircleRadius(4f);
            avgCyan.setCircleColor(Color.BLACK);
            avgCyan.setCircleHoleRadius(2f);
            avgCyan.setCircleHoleColor(Color.WHITE);
            ld.addDataSet(avgCyan);
        }

        // light band spanning the normal value plus/minus the normal spread
        CandleDataSet shadFrom = new CandleDataSet(null, "");
        shadFrom.setAxisDependency(YAxis.AxisDependency.LEFT);
        shadFrom.setDrawValues(false);
        shadFrom.setShadowColor(Color.argb(34, 204, 204, 204));
        // Width shrinks as the test count grows: panelWidth 1000 with 4 tests gives 5000/4 = 1250.
        // Math.max keeps the divisor at least 2, so a single test gets 2500.
        shadFrom.setShadowWidth(((panelWidth*5f)/Math.max(2,latestTestsOfType.size())));
        shadFrom.setFormLineWidth(7f);

        // narrow gray band around the normal value
        Float normStdDevL = Float.parseFloat("" + myJamar.leftNormViews[1].getText());
        // Index 1 of each norm view array is read as the spread and index 0 as the average.
        // Float.parseFloat throws NumberFormatException if a view's text is not a number.
        Float normStdDevR = Float.parseFloat("" + myJamar.rightNormViews[1].getText());
        CandleDataSet shadTo = new CandleDataSet(null, "");
        shadTo.setAxisDependency(YAxis.AxisDependency.LEFT);
        shadTo.setDrawValues(false);
        shadTo.setShadowColor(Color.argb(34, 136, 136, 136));
        shadTo.setShadowWidth((panelWidth*5f) / Math.max(2,latestTestsOfType.size()));
        shadTo.setFormLineWidth(7f);

        // green bar from the minimum to the maximum of the included reps
        Float normAvgL = Float.parseFloat("" + myJamar.leftNormViews[0].getText());
        Float normAvgR = Float.parseFloat("" + myJamar.rightNormViews[0].getText());
        CandleDataSet shadAt = new CandleDataSet(null, "");
        shadAt.setAxisDependency(YAxis.AxisDependency.LEFT);
        shadAt.setDrawValues(false);
        shadAt.setShadowColor(Color.GREEN);
        shadAt.setShadowWidth(10f);
        shadAt.setFormLineWidth(7f);

        CandleData cd = new CandleData();
        cd.addDataSet(shadFrom);
        cd.addDataSet(shadTo);
        cd.addDataSet(shadAt);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.BLACK);

        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);

        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setTextColor(Color.BLACK);
        yAxis.setAxisMinValue(0f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawGridLines(true);

        YAxis yRight = mChart.getAxisRight();
        yRight.setEnabled(false);

        // Each pass handles one test and adds exactly one entry to every data set at x = i.
        for (int i = 0; i < latestTestsOfType.size(); i++) {

            ArrayList<String> strMaxes = new ArrayList<>();
            Test t = latestTestsOfType.get(i);
            RealmList<Rep> reps;
            if (LorR.equals("L")) {
                reps = t.getLeftReps();
            } else {
                reps = t.getRightReps();
            }

            List<Entry> entries = new ArrayList<>();

            Double avgSixtyD = 0.0;
            Double avgByPeakD = 0.0;
            Double fatigueD = 0.0;
            for (int k = 0; k < reps.size(); k++) {
                if (reps.get(k).getIncluded()) {
                    // Each included rep's high is stored as a string, with values below zero
                    // raised to 0. Jamar's avg, min and max then work on that string list.
                    strMaxes.add("" + Float.valueOf(Math.max(0, reps.get(k).getHigh())));

                    RealmList<Value> values = reps.get(k).getValues();
                    if (values.size() > 0) {
                        sustainedCnt++;

                        // entries holds this rep's samples alone, so the sustained helpers see
                        // one rep at a time.
                        entries.clear();
                        for (int b = 0; b < values.size(); b++) {
                            // A sample's x is its position within the rep (0, 1, 2, and so on),
                            // which is the form the SustainedLayout helpers receive.
                            entries.add(new Entry(b, values.get(b).get()));
                        }

                        // calculate sustained data so that we can graph it - for each rep
                        avgSixtyD += SustainedLayout.avgSixty(entries);
                        // The share, in percent, of the rep's peak that its late-phase average
                        // reaches. For example, avgSixty 20 with peakForce 40 adds 50 to the
                        // total.
                        avgByPeakD += (SustainedLayout.avgSixty(entries) /
                                SustainedLayout.peakForce(entries) * 100);
                        fatigueD += SustainedLayout.fatigue(entries);
                    }
                }
            }

            // PEAK
            ld.addEntry(new Entry(i, myJamar.avg(strMaxes)), 0);

            if (testType == Test.TestType.SUSTAINED_GRIP) {
                // AVG SIXTY
                ld.addEntry(new Entry(i, fixStr2Float(SustainedLayout.formatAvgSixty((float) (avgSixtyD / sustainedCnt)))), 1);

                // AVG BY PEAK
                ld.addEntry(new Entry(i, fixStr2Float(SustainedLayout.formatAvgByPeak((float) (avgByPeakD / sustainedCnt)))), 2);

                // FATIGUE
                ld.addEntry(new Entry(i, fixStr2Float(SustainedLayout.formatFatigue((float) (fatigueD / sustainedCnt)))), 3);
            }

            float xPos;
            float altXPos = i;

            Float normStdDev = LorR.equals("L") ? normStdDevL: normStdDevR;
            Float normAvg = LorR.equals("L") ? normAvgL: normAvgR;

            xPos = altXPos;

            // Band for the normal range: low is normAvg - normStdDev and high is normAvg + normStdDev,
            // so normAvg is used as the centre and normStdDev as the spread. For example, normAvg 30
            // and normStdDev 5 give a band from 25 to 35.
            cd.addEntry(new CandleEntry(xPos, normAvg - normStdDev, normAvg + normStdDev, normAvg - normStdDev, normAvg + normStdDev), 0);
            // Narrow band fixed at 2 units either side of the norm average; for example, normAvg
            // 30 gives 28 to 32.
            cd.addEntry(new CandleEntry(xPos, normAvg - 2, normAvg + 2, normAvg - 2, normAvg + 2), 1);

            float min = myJamar.min(strMaxes);
            float max = myJamar.max(strMaxes);

            // Spans the lowest to the highest included rep high for this test; with highs 28, 35
            // and 31 it runs from 28 to 35.
            cd.addEntry(new CandleEntry(xPos, min, max, min, max), 2);

            sustainedCnt = 0;
        }

        CombinedData cData = new CombinedData();
        // The candle bands are built in every case but added to the chart only for non-sustained
        // types. The line data is always set.
        if (testType != Test.TestType.SUSTAINED_GRIP) {      // don't graph shadows if testType == TestType.SUSTAINED_GRIP!
            cData.setData(cd);
        }
        cData.setData(ld);

        mChart.setData(cData);

        return mChart;
    }

    /**
     * Converts the string from a SustainedLayout formatter back to a float. An empty string
     * becomes 0 instead of reaching parseFloat, which would throw on it.
     */
    private float fixStr2Float(String formatted) {
        if (formatted.length() == 0) {
            return 0f;
        }
        return Float.parseFloat(formatted);
    }

    /**
     * Reads the right axis, which is hidden. setYMax writes both axes, so after a setYMax call
     * this returns the same value as the left axis.
     */
    public float getYMax() {
        if (mChart == null) {
            return 0f;
        } else {
            return mChart.getAxisRight().getAxisMaximum();
        }
    }

    /**
     * Sets both axes to the same maximum and limits the visible left-axis range to that value.
     * Without a chart it does nothing.
     */
    public void setYMax(float maxVal) {
        if (mChart == null) {
            return;
        }

        mChart.getAxisLeft().setAxisMaximum(maxVal);
        mChart.getAxisRight().setAxisMaximum(maxVal);
        mChart.setVisibleYRangeMaximum(maxVal, YAxis.AxisDependency.LEFT);
    }

    /**
     * Builds a fixed caption column next to a horizontally scrolling row of per-test columns.
     * Column i is the child at index i of llValues and is tagged with i.
     */
    LinearLayout createReportTable() {
        gd = new GradientDrawable();
        gd.setColor(0xFFDDDDFF);
        gd.setCornerRadius(0f);
        gd.setStroke(1, 0xFF000000);

        llChartContainer = new LinearLayout(ctx);
        llChartContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout llCaptions = new LinearLayout(ctx);

        llCaptions.setOrientation(LinearLayout.VERTICAL);

        llCaptions.addView(createTextView(ctx, "Date"));

        // Captions and cells must have the same row count in each branch so the rows line up. The
        // three listed types get 7 rows, Date plus six statistics. Every other type gets 6 rows:
        // Date, Time and four line labels.
        if (testType == Test.TestType.STANDARD || testType == Test.TestType.RAPID_EXCHANGE || testType == Test.TestType.FIVE_POSITION) {
            llCaptions.addView(createTextView(ctx, "Reps"));
            llCaptions.addView(createTextView(ctx, "Maximum"));
            llCaptions.addView(createTextView(ctx, "Average"));
            llCaptions.addView(createTextView(ctx, "Minimum"));
            llCaptions.addView(createTextView(ctx, "Std. Dev."));
            llCaptions.addView(createTextView(ctx, "Coef. Var."));
        } else {
            llCaptions.addView(createTextView(ctx, "Time (Secs)"));
            // these should be clickable and show/hide the entries in the corresponding chart line

            TextView tv = createTextView(ctx, "Peak Force", Color.BLUE, 0);
            // Only these four labels get the toggle handler. Their tags carry data set indices 0
            // to 3 and the same colours as the chart lines they control.
            tv.setOnClickListener(this::handleClickGridLabel);
            llCaptions.addView(tv);

            tv = createTextView(ctx, "Avg Last 60%", Color.RED, 1);
            tv.setOnClickListener(this::handleClickGridLabel);
            llCaptions.addView(tv);

            tv = createTextView(ctx, "Avg / Peak", Color.GREEN, 2);
            tv.setOnClickListener(this::handleClickGridLabel);
            llCaptions.addView(tv);

            tv = createTextView(ctx, "Fatigue", Color.CYAN, 3);
            tv.setOnClickListener(this::handleClickGridLabel);
            llCaptions.addView(tv);
        }

        hsv = new HorizontalScrollView(ctx);

        llValues = new LinearLayout(ctx);
        llValues.setOrientation(LinearLayout.HORIZONTAL);

        // Uses the same list and order as the chart loop, so column i matches chart x = i.
        for (int i = 0; i < latestTestsOfType.size(); i++) {
            ArrayList<String> strMaxes = new ArrayList<>();

            Test t = latestTestsOfType.get(i);

            RealmList<Rep> reps;
            if (LorR.equals("L")) {
                reps = t.getLeftReps();
            } else {
                reps = t.getRightReps();
            }

            List<Entry> entries = new ArrayList<>();

            Double peakD = 0.0;
            Double avgSixtyD = 0.0;
            Double avgByPeakD = 0.0;
            Double fatigueD = 0.0;
            int includedCnt = 0;
            for (int k = 0; k < reps.size(); k++) {
                if (reps.get(k).getIncluded()) {
                    strMaxes.add("" + Float.valueOf(Math.max(0, reps.get(k).getHigh())));
                    // check if this is sustained grip
                    if (testType == Test.TestType.SUSTAINED_GRIP) {
                        RealmList<Value> values = reps.get(k).getValues();
                        // if it is, also record values from Value sets
                        if (values.size() > 0) {
                            includedCnt++;

                            // entries keeps every included rep's samples for the peak row; the
                            // other rows take this rep's samples alone.
                            int first = entries.size();
                            for (int b = 0; b < values.size(); b++) {
                                entries.add(new Entry(b, values.get(b).get()));
                            }
                            // A view over only the samples just appended, so each per-rep metric
                            // sees one rep while entries keeps growing across reps.
                            List<Entry> repEntries = entries.subList(first, entries.size());

                            peakD += reps.get(k).getHigh();
                            avgSixtyD += SustainedLayout.avgSixty(repEntries);
                            avgByPeakD += (SustainedLayout.avgSixty(repEntries) / SustainedLayout.peakForce(repEntries) * 100);
                            fatigueD += SustainedLayout.fatigue(repEntries);
                        }
                    }
                }
            }

            final LinearLayout llCell = new LinearLayout(ctx);
            llCell.setOrientation(LinearLayout.VERTICAL);
            // The column's test index, which the click handler turns back into the chart x value.
            llCell.setTag(i);
            // Date format, for example "Mar 4, 2021".
            llCell.addView(createTextView(ctx, new SimpleDateFormat("MMM d, yyyy").format(t.getTestDate())));

            if (testType == Test.TestType.STANDARD || testType == Test.TestType.RAPID_EXCHANGE || testType == Test.TestType.FIVE_POSITION) {
                llCell.addView(createTextView(ctx, "" + t.getTotalReps()));

                llCell.addView(createTextView(ctx, String.format("%.2f", myJamar.max(strMaxes))));
                llCell.addView(createTextView(ctx, String.format("%.2f", myJamar.avg(strMaxes))));
                llCell.addView(createTextView(ctx, String.format("%.2f", myJamar.min(strMaxes))));
                llCell.addView(createTextView(ctx, String.format("%.2f", myJamar.getStdDev(strMaxes))));
                llCell.addView(createTextView(ctx, String.format("%.2f", myJamar.getCoefVar(strMaxes))));

            } else {
                llCell.addView(createTextView(ctx, "" + t.getRepTime() / 1000));
                // Peak Force is computed over the samples of all included reps together. The other
                // sustained rows are means of per-rep values divided by includedCnt.
                llCell.addView(createTextView(ctx, SustainedLayout.formatPeakForce((float) SustainedLayout.peakForce(entries))));
                llCell.addView(createTextView(ctx, SustainedLayout.formatAvgSixty((float) (avgSixtyD / includedCnt))));
                llCell.addView(createTextView(ctx, SustainedLayout.formatAvgByPeak((float) (avgByPeakD / includedCnt))));
                llCell.addView(createTextView(ctx, SustainedLayout.formatFatigue((float) (fatigueD / includedCnt))));
            }

            llCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour is read before the loop below clears every column, including this
                    // one; read afterwards it would always be transparent. A column that has never
                    // been coloured has no ColorDrawable and counts as 0.
                    Drawable d = llCell.getBackground();
                    int color = 0;
                    if (d instanceof ColorDrawable) {
                        color = ((ColorDrawable) d).getColor();
                    }

                    LinearLayout llParentLayout = (LinearLayout) llCell.getParent();
                    // unhighlight all the linearlayouts within llValues
                    int cnt = llParentLayout.getChildCount();
                    for (int i = 0; i < cnt; i++) {
                        llParentLayout.getChildAt(i).setBackgroundColor(
                                Color.argb(0,0,0,0));
                    }

                    // A second click on the selected column clears it; a click on any other column
                    // selects that one.
                    llCell.setBackgroundColor(color == colorPinkish ?
                            Color.argb(0, 0, 0, 0) :
                            colorPinkish);

                    if (color == colorPinkish) {
                        // Clears the touch listener's record of the last highlight as well as the
                        // highlight itself, so the chart's touch handling does not treat a later
                        // tap as a repeat of the cleared selection.
                        mChart.getOnTouchListener().setLastHighlighted(null);
                        mChart.highlightValues(null);
                    } else {
                        // The tag i becomes x = i.0, the x of this test's chart entries. The false
                        // argument below keeps the chart listener from also running.
                        Highlight h = new Highlight(
                                Float.parseFloat(""+llCell.getTag()),
                                0,0);
                        h.setDataIndex(0);
                        mChart.highlightValue(h, false);
                    }
                }
            });


            llValues.addView(llCell);
        }

        llChartContainer.addView(llCaptions);

        hsv.addView(llValues);

        // scroll to the newest test once the view has been laid out
        hsv.post(new Runnable() {
            public void run() {
                hsv.fullScroll(View.FOCUS_RIGHT);
            }
        });
        llChartContainer.addView(hsv);

        // Full panel width and bottom-aligned, so the table sits under the chart that setup adds
        // first.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                panelWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rlp.addRule(ALIGN_PARENT_BOTTOM);

        llChartContainer.setLayoutParams(rlp);

        return llChartContainer;
    }

    /**
     * Toggles one caption label between coloured with its line shown and plain with its line
     * hidden. The line's data set index comes from the label's tag. notifyDataSetChanged and
     * invalidate make the chart redraw with the new visibility.
     */
    public void handleClickGridLabel(View view) {
        TextView tv = (TextView)view;
        tvTagClass ttc = (tvTagClass)tv.getTag();
        if (ttc.highlighted) {
            // Each label has its own GradientDrawable from createTextView, so recolouring it
            // changes only this label.
            GradientDrawable gd = (GradientDrawable)tv.getBackground();
            gd.setColor(Color.argb(0,0,0,0));
            tv.setTextColor(Color.BLACK);

            // turn off the line
            mChart.getLineData().getDataSetByIndex(ttc.chartLineDatasetIndex).setVisible(false);
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            GradientDrawable gd = (GradientDrawable)tv.getBackground();
            gd.setColor(ttc.bgColor);
            tv.setTextColor(ttc.fgTextColor);

            // turn on the line
            mChart.getLineData().getDataSetByIndex(ttc.chartLineDatasetIndex).setVisible(true);
            mChart.notifyDataSetChanged();
            mChart.invalidate();

        }

        // The flag is flipped after both branches, so it records the state the label is now in.
        ttc.highlighted = !ttc.highlighted;
    }

    /**
     * Transparent background and index -1 mean the cell controls no chart line; such cells are
     * never given the toggle handler.
     */
    TextView createTextView(Context ctx, String text) {
        return createTextView(ctx, text, Color.argb(0, 0, 0, 0), -1);
    }

    /**
     * Every cell gets a 1px black border, so the stacked cells form grid lines. The tag keeps the
     * colours and the line index needed to restore the label later.
     */
    TextView createTextView(Context ctx, String text, int bgColor, int chartLineDatasetIndex) {
        GradientDrawable gdLines = new GradientDrawable();
        gdLines.setColor(bgColor);
        gdLines.setCornerRadius(0f);
        gdLines.setStroke(1, 0xFF000000);

        TextView tv = new TextView(ctx);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        tv.setPadding(Utilities.dpi(ctx, 10), Utilities.dpi(ctx, 3), Utilities.dpi(ctx, 10), Utilities.dpi(ctx, 3));
        tv.setText(text);
        tv.setBackground(gdLines);

        int fgTextColor = CalcForecolorFromBackcolor(bgColor);
        tv.setTextColor(fgTextColor);

        tvTagClass ttc = new tvTagClass();
        // Starts as highlighted because every line set is visible when the chart is built, so the
        // first click hides the line.
        ttc.highlighted = true;
        ttc.fgTextColor = fgTextColor;
        ttc.bgColor = bgColor;
        ttc.chartLineDatasetIndex = chartLineDatasetIndex;

        tv.setTag(ttc);

        return tv;
    }

    /**
     * Backgrounds with alpha above 128 use the Rec. 709 luminance weights. For example, BLUE gives
     * 0.0722*255 ≈ 18 and RED ≈ 54, so their text is white; GREEN gives ≈ 182 and CYAN ≈ 201, so
     * their text is black. Transparent cells score 255, so their text is black.
     */
    private int CalcForecolorFromBackcolor(int bgColor) {
        int iFgTextColor;
        // mostly transparent backgrounds are treated as white
        float flLuminance = ((Color.alpha(bgColor)) > 128) ?
                (float) ((0.2126 * Color.red(bgColor)) + (0.7152 * Color.green(bgColor)) + (0.0722 * Color.blue(bgColor))) :
                255;

        // The white-versus-black cut-off: luminance below 140 gets white text, anything else gets
        // black.
        if (flLuminance < 140 ) {
            // set CELL foreground to white
            iFgTextColor = Color.WHITE;
        } else {
            // set CELL foreground to black
            iFgTextColor = Color.BLACK;
        }
        return iFgTextColor;
    }

    /**
     * Returns a screen point for the given help key. It needs the views to be laid out. Keys that
     * are not listed, and every key while there is no chart, return (0,0).
     */
    public Point helpReferencePoint(String strKey) {
        int points[] = new int[2];
        if (mChart == null) {
            return new Point();
        }

        // The y value adds a fraction of the table container's height to the chart's screen
        // position. For example, a 500px container moves the point 100px below the chart's top.
        if (strKey.equals("help_rept_std_upper_left")) {
            mChart.getLocationOnScreen(points);
            points[1] = (int)(points[1] + (llChartContainer.getHeight() * 0.2f));
        } else if (strKey.equals("help_rept_std_mid_left")) {
            llChartContainer.getLocationOnScreen(points);
        } else if (strKey.equals("help_rept_std_upper_right")) {
            mChart.getLocationOnScreen(points);
        } else if (strKey.equals("help_rept_std_mid_right")) {
            llChartContainer.getLocationOnScreen(points);
        } else if (strKey.equals("help_rept_sust_upper_left")) {
            mChart.getLocationOnScreen(points);
            // Moves the point to the chart's right edge.
            points[0] += mChart.getWidth();
        } else if (strKey.equals("help_rept_sust_mid_left")) {
            llChartContainer.getLocationOnScreen(points);
            points[1] = (int)(points[1] + (llChartContainer.getHeight() * 0.1f));
        } else if (strKey.equals("help_rept_sust_mid_right")) {
            llChartContainer.getLocationOnScreen(points);
            // Right edge of the table container, 12% of its height below its top.
            points[0] += llChartContainer.getWidth();
            points[1] = (int)(points[1] + (llChartContainer.getHeight() * 0.12f));
        } else if (strKey.equals("help_rept_sust_mid_mid")) {
            llChartContainer.getLocationOnScreen(points);
            points[1] = (int)(points[1] + (llChartContainer.getHeight() * 0.22f));
        }


        Point pt = new Point();
        pt.x = points[0];
        pt.y = points[1];
        return pt;
    }

    /**
     * The tag on each table cell created by createTextView. It keeps the label's visible state,
     * its original colours and the chart line data set index that handleClickGridLabel uses; -1
     * means the cell has no line.
     */
    class tvTagClass {
        public boolean highlighted;
        public int fgTextColor;
        public int bgColor;
        public int chartLineDatasetIndex;

    }
}
