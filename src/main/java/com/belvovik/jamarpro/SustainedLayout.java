/*
 * Runs a sustained-grip test panel: four rep columns, each with a start button, a show/hide toggle
 * and four value boxes, plus Avg and Prev Avg columns and a line chart above them. The chart holds
 * five data sets: sets 0 to 3 are the reps and set 4 is the running average line. setup must run
 * after panelWidth, panelHeight and reps are assigned; it builds the controls and the chart, loads
 * the stored reps, and fills the prior-test averages. A start click calls start, and then each
 * force reading passed to tx is sampled by add every msToTrack ms until testDuration has passed.
 * Every stored sample is plotted, written into reps, and used to recompute that rep's statistics,
 * the column averages and the average line; currentSet, currentIndex, nextToAdd and timer carry
 * this state between calls.
 */
package com.belvovik.jamarpro;

import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.jamarpro.models.Patient;
import com.belvovik.jamarpro.models.Rep;
import com.belvovik.jamarpro.models.Test;
import com.belvovik.jamarpro.models.Value;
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

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SustainedLayout extends RelativeLayout {
    /**
     * doCalcsPrevAvg reads the prior test's left reps when this is "L" and its right reps for any
     * other value.
     */
    private String LorR;
    /**
     * Both panel sizes must be set before setup. Button sizes come from the width, the start row
     * and the chart height come from the height, and a zero width makes every button zero-sized.
     */
    public int panelWidth =  0;
    public int panelHeight = 0;

    /**
     * start compares this with "Left" to decide which stored rep to reset; any other text resets
     * the right-hand rep.
     */
    public String hand = "Left";
    /**
     * Test length in milliseconds; with msToTrack at 250 it gives 5000 / 250 + 1 = 21 sample
     * slots.
     */
    public long testDuration = 5000;
    /**
     * Hold the statistics doCalcsAvg computed most recently for the rep it was given.
     */
    double peakForce = 0;
    double avgSixty = 0;
    double avgByPeak = 0;
    double fatigue = 0;
    /**
     * Indexed by set number: setup copies reps.get(i) into chart data set i, and add appends each
     * sample to reps.get(currentSet).
     */
    public RealmList<Rep> reps;
    private static String TAG = "SustainedLayout";
    private Jamar myJamar;
    /**
     * Drawable ids filled by getDrawableResources, which must run before addButtons reads them.
     */
    private int showRes, hideRes, emptyBox;

    /**
     * Recreated on every start and played once more when tx sees the duration expire.
     */
    private MediaPlayer mp = null;
    /**
     * Wall-clock time of the current start; tx measures elapsed time from it.
     */
    private long startms = 0;
    /**
     * Elapsed milliseconds of the running rep, compared with nextToAdd in add.
     */
    private long timer = 0;
    private boolean debug = false;
    private LineChart mChart = null;
    /**
     * Slot index of the next sample; the chart x value is currentIndex * msToTrack.
     */
    private int currentIndex = 0;
    /**
     * Elapsed-time threshold: add stores a sample only when timer is above it, then raises it by
     * msToTrack. start does not reset it, so a new rep begins from the -1 that tx leaves at the
     * end of a rep, or from 0 before any rep.
     */
    private int nextToAdd = 0;
    private int msToTrack = 250; // how often to record force values
    private int currentSet = 0; // the current set in play
    private boolean isWorking = false; // flag for run state
    private int buttonWidth = 0;
    private int buttonHeight = 0;
    private int dpi5, dpi10, dpi15, dpi20;

    /**
     * Each list holds one column's value buttons in the order peak, avg, avg/peak, fatigue.
     * doCalcsAvg addresses them by position 0 to 3.
     */
    private ArrayList<Button> test1list = new ArrayList<Button>();
    private ArrayList<Button> test2list = new ArrayList<Button>();
    private ArrayList<Button> test3list = new ArrayList<Button>();
    private ArrayList<Button> test4list = new ArrayList<Button>();

    private Button test1 = null;
    private Button test2 = null;
    private Button test3 = null;
    private Button test4 = null;

    private Button test1hide = null;
    private Button test2hide = null;
    private Button test3hide = null;
    private Button test4hide = null;

    private ImageButton avgColHide = null;
    private ImageButton avgColBlackBox = null;

    private Button test1fatigue = null;
    private Button test2fatigue = null;
    private Button test3fatigue = null;
    private Button test4fatigue = null;

    private Button test1avgPeak = null;
    private Button test2avgPeak = null;
    private Button test3avgPeak = null;
    private Button test4avgPeak = null;

    private Button test1avg = null;
    private Button test2avg = null;
    private Button test3avg = null;
    private Button test4avg = null;

    private Button test1peak = null;
    private Button test2peak = null;
    private Button test3peak = null;
    private Button test4peak = null;

    private Button avgPeakForce = null;
    private Button avgAvg = null;
    private Button avgAvgPeak = null;
    private Button avgFatigue = null;

    private Button prevAvgPeakForce = null;
    private Button prevAvgAvg = null;
    private Button prevAvgAvgPeak = null;
    private Button prevAvgFatigue = null;


    /**
     * Indexed like the chart data sets; the fifth colour, black, is the average line.
     */
    private int [] chartColors = { Color.BLUE, Color.RED, Color.MAGENTA, Color.GREEN,  Color.BLACK };
    /**
     * Start-button drawable ids for the four columns, set in getDrawableResources.
     */
    private int [] startColors = new int[4];

    /**
     * rowInfo becomes LorR, and the generated id gives this panel a unique view id.
     */
    public SustainedLayout(Jamar _myJamar, String rowInfo) {
        super(_myJamar.getContext());
        try {
            myJamar = _myJamar;
        } catch (Exception ex) {
            ex.getMessage();
        }
        this.LorR = rowInfo;
        this.setId(generateViewId());
        this.setBackgroundResource(R.drawable.sustained_panel);
    }

    /**
     * setup calls this first because createStartButton and createValueButton use these ids while
     * addButtons runs.
     */
    private void getDrawableResources() {
        showRes = R.drawable.show;
        hideRes = R.drawable.hide;
        emptyBox = R.drawable.box_empty;
        startColors[0] = R.drawable.start_blue;
        startColors[1] = R.drawable.start_red;
        startColors[2] = R.drawable.start_purple;
        startColors[3] = R.drawable.start_green;
    }

    /**
     * Needs the chart that setup creates, because mChart stays null until then.
     */
    public void setHand(String newHand) {
        hand = newHand;
        Description desc = new Description();
        desc.setText(hand.concat(" Hand"));
        mChart.setDescription(desc);
    }

    public void addButtons() {
        // Sizes come from the panel width; for example, a 900 px width gives 100 px buttons that
        // are (int)(900 / 17.5) = 51 px high, and the first column starts at 130 px.
        buttonWidth = panelWidth / 9;
        buttonHeight = (int) (panelWidth/17.5);

        int leftInit = (int)(buttonWidth * 1.3);

        dpi5 = Utilities.dpi(getContext(), 5);
        dpi10 = Utilities.dpi(getContext(), 10);
        dpi15 = Utilities.dpi(getContext(), 15);
        dpi20 = Utilities.dpi(getContext(), 20);

        // HIDE + START ROW
        test1 = createStartButton(startColors[0], leftInit);
        // The start button's margins anchor the layout. Each row above it sits one button height
        // plus 5dp higher. With a 600 px panel, 51 px buttons and a density of 1, the start row is
        // at 534 and the rows above are at 478, 422, 366, 310 and 254; the rep label row is at 254
        // - 51 + 6 = 209.
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) test1.getLayoutParams();
        int hideButtonFromTopInit = lp.topMargin - lp.height - dpi5;
        int fatigueButtonFromTopInit = hideButtonFromTopInit - lp.height - dpi5;
        int avgPeakButtonFromTopInit = fatigueButtonFromTopInit - lp.height - dpi5;
        int avgButtonFromTopInit = avgPeakButtonFromTopInit - lp.height - dpi5;
        int peakButtonFromTopInit = avgButtonFromTopInit - lp.height - dpi5;
        int textFromTopDelta = Utilities.dpi(getContext(), 6);
        int repIDFromTopInit = peakButtonFromTopInit - lp.height + textFromTopDelta;

        test1hide = createValueButton(showRes, leftInit , hideButtonFromTopInit);
        // Toggles the visibility of chart set 0 and swaps the icon to match. The chart must be
        // notified and redrawn, or the change would not appear until the next redraw.
        test1hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if (mChart.getLineData().getDataSetByIndex(0).isVisible()) {
                test1hide.setBackgroundResource(hideRes);
                mChart.getLineData().getDataSetByIndex(0).setVisible(false);
            } else {
                test1hide.setBackgroundResource(showRes);
                mChart.getLineData().getDataSetByIndex(0).setVisible(true);
            }
            mChart.notifyDataSetChanged();
            mChart.invalidate();
            }
        });
        // Disables all four start buttons so a second rep cannot start mid-test. currentSet must
        // be set before start, which resets and clears that set; tx re-enables the buttons when
        // the duration ends.
        test1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButtonSetEnabled(false);
                currentSet = 0;
                start();
            }
        });

        test1fatigue = createValueButton(emptyBox, leftInit, fatigueButtonFromTopInit);
        test1fatigue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test1avgPeak = createValueButton(emptyBox, leftInit, avgPeakButtonFromTopInit);
        test1avgPeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test1avg = createValueButton (emptyBox, leftInit, avgButtonFromTopInit);
        test1avg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test1peak = createValueButton(emptyBox, leftInit, peakButtonFromTopInit);
        test1peak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        TextView repID = createTextView(leftInit, repIDFromTopInit, "1");

        // Columns are spaced by one button width plus 10dp; with 100 px buttons at a density of 1,
        // the lefts are 130, 240, 350 and 460.
        int midSpace = dpi10;
        int tempLeft = leftInit + buttonWidth + midSpace;
        test2 = createStartButton(startColors[1], tempLeft);
        test2hide = createValueButton(showRes, tempLeft, hideButtonFromTopInit);
        test2hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChart.getLineData().getDataSetByIndex(1).isVisible()){
                    test2hide.setBackgroundResource(hideRes);
                    mChart.getLineData().getDataSetByIndex(1).setVisible(false);
                }else {
                    test2hide.setBackgroundResource(showRes);
                    mChart.getLineData().getDataSetByIndex(1).setVisible(true);
                }
                mChart.notifyDataSetChanged();
                mChart.invalidate();
            }
        });
        test2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButtonSetEnabled(false);
                currentSet = 1;
                start();
            }
        });

        test2fatigue = createValueButton(emptyBox, tempLeft, fatigueButtonFromTopInit);
        test2fatigue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test2avgPeak = createValueButton(emptyBox, tempLeft, avgPeakButtonFromTopInit);
        test2avgPeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test2avg = createValueButton (emptyBox, tempLeft, avgButtonFromTopInit);
        test2avg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test2peak = createValueButton(emptyBox, tempLeft, peakButtonFromTopInit);
        test2peak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        repID = createTextView(tempLeft, repIDFromTopInit, "2");

        tempLeft = tempLeft + buttonWidth + midSpace;
        test3hide = createValueButton(showRes, tempLeft, hideButtonFromTopInit);
        test3hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if (mChart.getLineData().getDataSetByIndex(2).isVisible()) {
                test3hide.setBackgroundResource(hideRes);
                mChart.getLineData().getDataSetByIndex(2).setVisible(false);
            }else {
                test3hide.setBackgroundResource(showRes);
                mChart.getLineData().getDataSetByIndex(2).setVisible(true);
            }
            mChart.notifyDataSetChanged();
            mChart.invalidate();
            }
        });
        test3 = createStartButton(startColors[2], tempLeft);
        test3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButtonSetEnabled(false);
                currentSet = 2;
                start();
            }
        });

        test3fatigue = createValueButton(emptyBox, tempLeft, fatigueButtonFromTopInit);
        test3fatigue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test3avgPeak = createValueButton(emptyBox, tempLeft, avgPeakButtonFromTopInit);
        test3avgPeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test3avg = createValueButton (emptyBox, tempLeft, avgButtonFromTopInit);
        test3avg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test3peak = createValueButton(emptyBox, tempLeft, peakButtonFromTopInit);
        test3peak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        repID = createTextView(tempLeft, repIDFromTopInit, "3");

        tempLeft = tempLeft + buttonWidth + midSpace;
        test4hide = createValueButton(showRes, tempLeft, hideButtonFromTopInit);
        test4hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if (mChart.getLineData().getDataSetByIndex(3).isVisible()) {
                test4hide.setBackgroundResource(hideRes);
                mChart.getLineData().getDataSetByIndex(3).setVisible(false);
            }else {
                test4hide.setBackgroundResource(showRes);
                mChart.getLineData().getDataSetByIndex(3).setVisible(true);
            }
            mChart.notifyDataSetChanged();
            mChart.invalidate();
            }
        });
        test4 = createStartButton(startColors[3], tempLeft);
        test4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButtonSetEnabled(false);
                currentSet = 3;
                start();
            }
        });

        test4fatigue = createValueButton(emptyBox, tempLeft, fatigueButtonFromTopInit);
        test4fatigue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test4avgPeak = createValueButton(emptyBox, tempLeft, avgPeakButtonFromTopInit);
        test4avgPeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test4avg = createValueButton (emptyBox, tempLeft, avgButtonFromTopInit);
        test4avg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        test4peak = createValueButton(emptyBox, tempLeft, peakButtonFromTopInit);
        test4peak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        repID = createTextView(tempLeft, repIDFromTopInit, "4");

        // The Avg column sits 15dp past the fourth column. buttonWidth is shifted temporarily so
        // that the label is buttonWidth - 2dp wide, and the avg buttons, which subtract 20dp
        // themselves, end up the same width; for example, 100 becomes 98 for the label and 118 for
        // the buttons, which then draw 98 wide.
        tempLeft = tempLeft + buttonWidth + dpi15;
        this.buttonWidth = this.buttonWidth - Utilities.dpi(getContext(), 2);
        repID = createTextView(tempLeft, repIDFromTopInit, "Avg");
        this.buttonWidth = this.buttonWidth + dpi20;

        avgPeakForce = createAvgButton(tempLeft, peakButtonFromTopInit);
        avgAvg = createAvgButton(tempLeft, avgButtonFromTopInit);
        avgAvgPeak = createAvgButton(tempLeft, avgPeakButtonFromTopInit);
        avgFatigue = createAvgButton(tempLeft, fatigueButtonFromTopInit);

        avgColHide= createAvgImageButton(showRes,tempLeft, hideButtonFromTopInit);
        // Placed on the start row under the Avg column.
        avgColBlackBox = createAvgImageButton(R.drawable.blackbox, tempLeft, panelHeight - buttonHeight - dpi15);

        // Undoes the two shifts above, so for example 118 goes back to 100 before the next column
        // is positioned.
        this.buttonWidth = this.buttonWidth - dpi20;
        this.buttonWidth = this.buttonWidth + Utilities.dpi(getContext(), 2);// to make the width is the same as the others

        avgColHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChart.getLineData().getDataSetByIndex(4).isVisible()){
                    avgColHide.setBackgroundResource(hideRes);
                    mChart.getLineData().getDataSetByIndex(4).setVisible(false);
                }else {
                    avgColHide.setBackgroundResource(showRes);
                    mChart.getLineData().getDataSetByIndex(4).setVisible(true);
                }
                mChart.notifyDataSetChanged();
                mChart.invalidate();
            }
        });

        // createAvgImageButton creates buttons disabled, so this toggle has to be enabled
        // explicitly.
        avgColHide.setEnabled(true);

        // The Prev Avg column repeats the width shift, but nothing afterwards restores it.
        // buttonWidth therefore stays 18dp larger, and the row labels created below use that
        // width.
        tempLeft = tempLeft + buttonWidth + dpi10;
        this.buttonWidth = this.buttonWidth - Utilities.dpi(getContext(), 2);
        repID = createTextView(tempLeft, repIDFromTopInit, "Prev Avg");
        this.buttonWidth = this.buttonWidth + dpi20;

        prevAvgPeakForce = createAvgButton(tempLeft, peakButtonFromTopInit);
        prevAvgAvg = createAvgButton(tempLeft, avgButtonFromTopInit);
        prevAvgAvgPeak = createAvgButton(tempLeft, avgPeakButtonFromTopInit);
        prevAvgFatigue = createAvgButton(tempLeft, fatigueButtonFromTopInit);

        // List order must stay peak, avg, avg/peak, fatigue, because doCalcsAvg writes and reads
        // the buttons by position.
        test1list.add(test1peak);
        test1list.add(test1avg);
        test1list.add(test1avgPeak);
        test1list.add(test1fatigue);
        test2list.add(test2peak);
        test2list.add(test2avg);
        test2list.add(test2avgPeak);
        test2list.add(test2fatigue);
        test3list.add(test3peak);
        test3list.add(test3avg);
        test3list.add(test3avgPeak);
        test3list.add(test3fatigue);
        test4list.add(test4peak);
        test4list.add(test4avg);
        test4list.add(test4avgPeak);
        test4list.add(test4fatigue);

        tempLeft = dpi5;
        TextView fatigueLabel = createTextView(tempLeft, fatigueButtonFromTopInit, "Fatigue");
        TextView avgPeakLabel = createTextView(tempLeft, avgPeakButtonFromTopInit, "Avg/Peak");
        // The id is kept so that doCalcsPrevAvg can find this label and replace its text with the
        // averaging window for the rep time.
        idAvgSixty = generateViewId();
        TextView avgSixtyLabel = createTextView(tempLeft, avgButtonFromTopInit, "Avg 60", idAvgSixty);
        TextView peakForceLabel = createTextView(tempLeft, peakButtonFromTopInit, "Peak Force");
        TextView repLabel = createTextView(tempLeft, repIDFromTopInit, "Rep");
    }

    /**
     * Every start button sits on the bottom row, 15dp above the panel's lower edge.
     */
    public Button createStartButton(int res, int buttonFromLeft){
        Button temp;
        temp = new Button(getContext());
        temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); // Sets buttons's font size to 20dip
        temp.setBackgroundResource(res);

        LayoutParams params = new LayoutParams(buttonWidth,buttonHeight);
        params.leftMargin = buttonFromLeft;
        params.topMargin = panelHeight - buttonHeight - dpi15;
        addView(temp, params);
        return temp;
    }

    /**
     * -1 means no id is assigned to the label.
     */
    public TextView createTextView (int leftFromLeft, int topFromTop, String text) {
        return createTextView(leftFromLeft, topFromTop, text, -1);
    }

    public TextView createTextView(int leftFromLeft, int topFromTop, String text, int id) {
        TextView labelRepID;
        labelRepID = new TextView(getContext());
        labelRepID.setText(text);
        if (id != -1)
            labelRepID.setId(id);
        labelRepID.setTextColor(Color.BLACK);
        labelRepID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        labelRepID.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(buttonWidth, buttonHeight);
        params.leftMargin = leftFromLeft;
        params.topMargin = topFromTop;
        addView(labelRepID, params);
        return labelRepID;
    }

    public Button createValueButton(int res, int leftFromLeft, int topFromTop){
        Button temp = new Button(getContext());
        temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        temp.setBackgroundResource(res);
        temp.setPadding(0,0,0,0);
        temp.setTextColor(Color.BLACK);

        LayoutParams params = new LayoutParams(buttonWidth, buttonHeight);
        params.leftMargin = leftFromLeft;
        params.topMargin = topFromTop;
        addView(temp, params);
        return temp;
    }

    /**
     * Created disabled and 20dp narrower than buttonWidth; callers enable the ones that should
     * react to taps.
     */
    public ImageButton createAvgImageButton(int res, int leftFromLeft, int topFromTop){
        ImageButton temp = new ImageButton(getContext());
        temp.setBackgroundResource(res);
        temp.setEnabled(false);
        LayoutParams params = new LayoutParams(buttonWidth - dpi20, buttonHeight);
        params.leftMargin = leftFromLeft;
        params.topMargin = topFromTop;
        addView(temp, params);
        return temp;
    }

    /**
     * Display-only box: disabled, 20dp narrower than buttonWidth, and filled with text by the
     * averaging code.
     */
    public Button createAvgButton(int leftFromLeft, int topFromTop){
        Button temp = new Button(getContext());
        temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        temp.setBackgroundResource(R.drawable.bow_avg);
        temp.setPadding(0,0,0,0);
        temp.setTextColor(Color.BLACK);
        temp.setEnabled(false);
        LayoutParams params = new LayoutParams(buttonWidth-dpi20,buttonHeight);
        params.leftMargin = leftFromLeft;
        params.topMargin = topFromTop;
        addView(temp, params);
        return temp;
    }

    /**
     * The order matters: the drawables feed addButtons, the buttons must exist before any
     * statistics are written, and the chart must have data before the average line can be rebuilt.
     */
    public void setup(){
        int i;
        getDrawableResources();
        addButtons();
        mChart = new LineChart(getContext());
        // Full panel width; the height is half the panel plus 10dp, leaving the lower half for the
        // button rows.
        mChart.setLayoutParams(new ViewGroup.LayoutParams(panelWidth, (panelHeight/2 + dpi10)));
        mChart.setAutoScaleMinMaxEnabled(true); // only autoscale the y axis, not x axis
        mChart.getLegend().setEnabled(false); // Hide the legend
        addView(mChart);
        Description desc = new Description();
        desc.setText("Left Hand");
        mChart.setDescription(desc);

        // create a data object with the five data sets used in this layout:
        // one per rep plus the average line
        LineData data = new LineData();
        data.setValueTextColor(Color.RED);
        // Creates five empty sets: indexes 0 to 3 are the reps and 4 is the average.
        for(i = 0; i < 5; i++)
            data.addDataSet(createSet(chartColors[i]));

        // How many items are in the x segment of our chart?
        // one entry for every msToTrack milliseconds of the test duration
        totXValues = 0;
        // Fills set 0 with zero-valued points at every msToTrack step from 0 to testDuration
        // inclusive and counts them; for 5000 ms that is 21 slots. totXValues then caps how many
        // samples add accepts per rep.
        for (i = 0; i <= testDuration; i++){
            if (i % msToTrack == 0 ) {
                data.addEntry(new Entry(i, 0f), 0);
                ++totXValues;
            }
        }

        // The cast relies on addView having replaced the plain params with the layout's own margin
        // params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mChart.getLayoutParams();
        lp.setMargins(0,0,0,panelHeight/2); // (left, top, right, bottom)

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        // One label per second for tests up to 30 s and one per 10 s beyond that; 5000 ms gives 5
        // labels and 60000 ms gives 6.
        xAxis.setLabelCount((int) (testDuration/ (testDuration <= 30000 ? 1000 : 10000)));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // X values are milliseconds, shown as whole seconds; for example, 2750 is shown as
                // "2".
                return String.valueOf((int)(value/1000));
            }
        });
        xAxis.setEnabled(true);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Rebuilds each stored rep. The slot array is at least testDuration / msToTrack + 1 long
        // and grows to the largest stored index + 1, so a stored index can never fall outside it.
        // All slots start at zero, and then each stored value overwrites its own slot.
        for (i = 0; i < reps.size(); i++) {
            int len = (int) testDuration / msToTrack + 1;
            // A rep recorded before the rep time was shortened keeps all its slots.
            for (int j = 0; j < reps.get(i).getValues().size(); j++) {
                len = Math.max(len, reps.get(i).getValues().get(j).getIndex() + 1);
            }
            Entry [] entries = new Entry[len];

            for (int j = 0; j < entries.length; j++) {
                entries[j] = new Entry(j * msToTrack, 0);
            }

            for (int j = 0; j < reps.get(i).getValues().size(); j++) {
                int tempIndex = reps.get(i).getValues().get(j).getIndex();
                Float temp = reps.get(i).getValues().get(j).get();
                entries[tempIndex] = new Entry(tempIndex * msToTrack, temp);
            }

            // Clears any existing points, such as set 0's zero placeholders, before the stored
            // points go in.
            data.getDataSetByIndex(i).clear();
            // Insert new values into datasets from realm database
            for (int j = 0; j < reps.get(i).getValues().size(); j++) {
                int tempIndex = reps.get(i).getValues().get(j).getIndex();
                data.addEntry(entries[tempIndex], i);
                // doCalcsAvg runs after every added point, so the last call uses the whole rep.
                // currentIndex and currentSet are left at the last value index and the last rep,
                // and the average rebuild below uses them.
                currentIndex = j;
                currentSet = i;
                doCalcsAvg(((LineDataSet) data.getDataSetByIndex(i)).getValues(), currentSet);
            }
        }
        // addAvgData returns at once while the chart has no data, so the average line can only be
        // rebuilt after this.
        mChart.setData(data);
        doCalcsPrevAvg();
        // rebuild the average line from the loaded reps
        for (i = 0; i <= currentIndex; i++) {
            addAvgData(i);
        }
    }

    public void refresh(){
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    // 0 = blue
    // 1 = red
    // 2 = magenta
    // 3 = green
    // 4 = black
    private LineDataSet createSet(int color) {
        // Starts with no entries; point values are not drawn on the line.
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

    /**
     * Runs after a click handler has set currentSet. It beeps, resets the stored rep for this set
     * on the hand in use, and clears both this set and the average line, which add then rebuilds
     * from position 0. The clock starts last, so the reset and redraw are not counted in the
     * elapsed time.
     */
    public void start(){
        if (mp != null) mp.release();
        mp = MediaPlayer.create(getContext(), R.raw.beep);
        mp.start();

        // reset set stored in realm db here for both test and chart
        if (hand.equals("Left")) {
            myJamar.resetLeftRep(currentSet);
        }else{
            myJamar.resetRightRep(currentSet);
        }

        LineData logdata = mChart.getData();
        logdata.getDataSetByIndex(currentSet).clear();
        logdata.getDataSetByIndex(4).clear();

        currentIndex = 0;
        mChart.getData().notifyDataChanged();
        mChart.invalidate();

        startms = System.currentTimeMillis();
        setIsWorking(true); // set test state
    }

    /**
     * Disabled start buttons are drawn at half opacity.
     */
    public void playButtonSetEnabled(boolean isTrue) {
        test1.setEnabled(isTrue);
        test2.setEnabled(isTrue);
        test3.setEnabled(isTrue);
        test4.setEnabled(isTrue);

        float alpha = 1f;
        if (!isTrue) { alpha = 0.5f; }
        test1.setAlpha(alpha);
        test2.setAlpha(alpha);
        test3.setAlpha(alpha);
        test4.setAlpha(alpha);
    }


    /**
     * Handles each force reading. While a rep is running, it computes the elapsed time; once that
     * exceeds testDuration, it stores a last sample, stops the test, primes nextToAdd for the next
     * rep, beeps, and re-enables the start buttons. Readings that arrive while no rep is running
     * only set debug.
     */
    public void tx(float value){
        if(isWorking) {
            timer = System.currentTimeMillis() - startms;//the difference between the start time of capturing data until the end

            if (timer > testDuration) { // end of the test duration
                add(value);
                setIsWorking(false);
                nextToAdd = -1;
                currentIndex = 0;
                startms = 0;
                mp.start();
                playButtonSetEnabled(true);
            } else {
                // Calls add twice with the same reading so a slow reading stream can catch up one
                // slot. For example, with nextToAdd at 0 and timer at 600, the first call stores
                // slot 0 and raises nextToAdd to 250, and the second stores slot 1 and raises it
                // to 500.
                add(value);
                add(value);
            }
        }else{
            debug = true;
        }
    }

    /**
     * Passes the run state on to myJamar. Any exception from those calls is caught and ignored, so
     * the local flag is set either way.
     */
    private void setIsWorking (boolean state) {
        isWorking = state;
        try {
            myJamar.setInProgress(isWorking);
            myJamar.setPanelLayoutAcceptButton(isWorking);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Slot count per rep, computed in setup (21 for a 5000 ms test).
     */
    int totXValues = 0;
    /**
     * Stores one sample when timer is above nextToAdd and the current set still holds fewer than
     * totXValues points. It plots the point at currentIndex * msToTrack, recomputes the rep and
     * column statistics, persists the value with its index, and adds the average point for that
     * index. currentIndex increases only at the end, so every step uses the same slot.
     */
    public void add(float value) {

        if (timer > nextToAdd) { //timer increase by cycles from the beginning, and nextToAdd increases by increment (which sets every time for the value of msToTrack) of cycles  until it is equal to or greater than timers' value, so that the timer will be greater then nextToAdd for one cycle in which that's coincide with the nextToAdd every msToTrack
            Float tempFl = value;
            // Stops a rep from growing past the x range that setup laid out; extra samples are
            // only logged.
            int elementAt = mChart.getData().getDataSetByIndex(currentSet).getEntryCount();
            if (elementAt < totXValues) {

                Log.d(TAG, "\tcurrentIndex=" + currentIndex + "; Value=" + tempFl.toString()); // Debugging Purposes

                mChart.getData().getDataSetByIndex(currentSet).addEntry(new Entry(currentIndex * msToTrack, value));
                mChart.getData().notifyDataChanged();
                nextToAdd = nextToAdd + msToTrack;
                doCalcsAvg(((LineDataSet)mChart.getData().getDataSetByIndex(currentSet)).getValues(), currentSet);
                reps.get(currentSet).addValueWithIndex(value, currentIndex);
                addAvgData(currentIndex);
                mChart.notifyDataSetChanged();
                mChart.invalidate();
                ++currentIndex;

            } else {
                Log.d("sustained test", "failed second test");
            }
        }
    }

    /**
     * For position index, adds up the y values of rep sets 0 to 3 that have a point there with y
     * >= 0. When the loop reaches set 4, it appends their mean only if more than one rep
     * contributed. For example, 5.0 and 7.0 from two reps at index 3 add the point (750, 6.0); a
     * single rep adds nothing.
     */
    public void addAvgData (int index) {
        if (mChart.getData() == null) {
            return;
        }
        List<ILineDataSet> chartData = mChart.getData().getDataSets();
        int dpCount = 0;
        float sumOfAll = 0f;
        ILineDataSet chartSet;
        for (int i = 0; i < chartData.size(); i++) {
            chartSet = chartData.get(i);

            if (i < 4 && (index < chartSet.getEntryCount() && chartSet.getEntryForIndex(index).getY() >= 0f)) {
                ++dpCount;
                sumOfAll = sumOfAll + chartSet.getEntryForIndex(index).getY();
            }
            else if (dpCount > 1 && (i == 4)) {
                mChart.getData().getDataSetByIndex(i).addEntry(new Entry ((index * msToTrack), (sumOfAll/dpCount)));
            }
        }
    }

    /**
     * Writes vals' peak, averaged tail, tail as a percentage of peak, and last value as a
     * percentage of peak into column testNumber. It then averages every column whose peak box has
     * text, parsing the displayed texts back. For example, peaks shown as "30" and "25" give an
     * Avg of 27.5. A zero peak makes the ratios NaN, which format as empty text followed by "%".
     */
    private void doCalcsAvg(List<Entry> vals, int testNumber) {
        ArrayList<Button> l = buttonsForTest(testNumber);
        peakForce = peakForce(vals);
        avgSixty = avgSixty(vals);
        avgByPeak = (avgSixty/peakForce) * 100;
        fatigue = (vals.get(vals.size() - 1).getY()/peakForce) * 100;
        l.get(0).setText(formatPeakForce((float)peakForce)+ "");
        l.get(1).setText(formatAvgSixty((float)avgSixty) + "");
        l.get(2).setText(formatAvgByPeak((float)avgByPeak) + "%");
        l.get(3).setText(formatFatigue((float)fatigue) + "%");

        double ppTotal = 0;
        double saTotal = 0;
        double apTotal = 0;
        double fTotal = 0;
        int repCount = 0;

        for (int i = 0; i < 4; i++) {
            l = buttonsForTest(i);
            // A peak box is empty only until its column has received a value, because even a zero
            // peak formats as "0". The count therefore covers the columns that have data.
            if (!l.get(0).getText().equals("")) {
                ++repCount;
                ppTotal = ppTotal + Str2Dbl(l.get(0).getText().toString());
                saTotal = saTotal + Str2Dbl(l.get(1).getText().toString());
                apTotal = apTotal + Str2Dbl(l.get(2).getText().toString());
                fTotal = fTotal + Str2Dbl(l.get(3).getText().toString());
            }
        }
        avgPeakForce.setText(formatPeakForce((float)ppTotal/(float)repCount) + "");
        avgAvg.setText(formatAvgSixty((float)saTotal/(float)repCount) + "");
        avgAvgPeak.setText(formatAvgByPeak((float)apTotal/(float)repCount) + "%");
        avgFatigue.setText(formatFatigue((float)fTotal/(float)repCount) + "%");
    }

    /**
     * Strips "%" and reads empty text as zero, so "85%" gives 85.0 and a bare "%" left by a NaN
     * ratio gives 0.0.
     */
    private Double Str2Dbl(String str) {
        Double retval = 0.0;
        String strClean = str.replace("%", "");
        retval = Double.parseDouble( (strClean.length() == 0 ? "0" : strClean) );
        return retval;
    }

    /**
     * Renames the average row label after the rep time. It then looks up the patient by name or by
     * id, depending on displayPatientName, using the history button's text, and picks the newest
     * test that is sustained grip, has the same grip position and rep time, and is dated strictly
     * before the current one. The Prev Avg boxes are filled from that test's reps for this side
     * and keep their text when no such test exists.
     */
    private void doCalcsPrevAvg() {
        RealmList<Rep> dbReps;
        Test priorTest = null;
        Test t = myJamar.currentTest;

        Date currentTestDate = t.getTestDate();
        int currentGripPosition = t.getGripPosition();
        int currentRepTime = t.getRepTime();

        TextView idAvg = findViewById(idAvgSixty);
        int testTime = myJamar.currentTest.getRepTime();

        if (testTime == 5000) {
            idAvg.setText("Avg 2-5s");
        } else if (testTime == 10000) {
            idAvg.setText("Avg 4-10s");
        } else if (testTime == 15000) {
            idAvg.setText("Avg 6-15s");
        } else if (testTime == 30000) {
            idAvg.setText("Avg 12-30s");
        } else if (testTime == 60000) {
            idAvg.setText("Avg 24-60s");
        } else if (testTime == 90000) {
            idAvg.setText("Avg 36-90s");
        } else if (testTime == 120000) {
            idAvg.setText("Avg 48-120s");
        }

        Realm realm = Realm.getDefaultInstance();
        String dbMatchField;
        if (myJamar.displayPatientName) {
            dbMatchField = "name";
        } else {
            dbMatchField = "id";
        }
        Iterator<Patient> it = realm.where(Patient.class)
                .equalTo(dbMatchField, myJamar.patientHistoryButton.getText().toString())
                .findAll().iterator();
        if (it.hasNext()) { // patient is in DB, find the most recent earlier matching sustained test
            Patient p = it.next();
           // Tests are sorted newest first, so the first match is the most recent earlier test.
           for (Test test : p.getTests().sort("testDate", Sort.DESCENDING)) {
                if (test.getTestType() == Test.TestType.SUSTAINED_GRIP &&
                        test.getGripPosition() == currentGripPosition &&
                        test.getRepTime() == currentRepTime &&
                        currentTestDate.after(test.getTestDate())) {
                    priorTest = test;
                    break;
                }
            }
        }

        if (priorTest != null) {

            if (LorR.equals("L")) {
                dbReps = priorTest.getLeftReps();
            } else {
                dbReps = priorTest.getRightReps();
            }

            // Slots 0 to 3 hold per-rep results and slot 4 collects their sums.
            float [] peaks = new float[5];
            float [] sixtys = new float[5];
            float [] avgPeaks = new float[5];
            float [] fatigues = new float[5];

            int cIndex = 0;
            int rIndex = 0;
            int repAddCount = 0;
            // Skips reps with no values; rIndex moves on only for a rep with values and the loop
            // stops after four, so repAddCount always equals rIndex.
            for (Rep rep : dbReps) { // for each rep
                fatigues [rIndex] = 0;
                avgPeaks [rIndex] = 0;
                sixtys [rIndex] = 0;
                peaks [rIndex] = 0;
                cIndex = 0;
                int valSixtyIndex = 0;

                RealmList<Value> sValues = rep.getValues(); // values for this rep

                if (sValues.size() != 0 ) {
                    int totVals = sValues.size();
                    repAddCount++;
                    // Uses the same tail rule as avgSixty. With 21 values, (int)(12.6) = 12, so
                    // the start index is 9 and the values at indexes 10 to 20 are averaged.
                    valSixtyIndex = (int) (totVals * .6);
                    int currentSixtyIndex = totVals - valSixtyIndex;
                    float value;
                    float sumSixty = 0;
                    int numSixty = 0;
                    for (Value aValue : sValues) {
                        value = aValue.get();
                        if (value > peaks[rIndex]) {
                            peaks[rIndex] = value;
                        }
                        if (cIndex > currentSixtyIndex) {
                            sumSixty = sumSixty + value;
                            ++numSixty;
                        }
                        ++cIndex;
                        // Holds the latest value during the loop, so after it ends this slot
                        // contains the rep's final value, which is then turned into a percentage
                        // of the peak.
                        fatigues[rIndex] = value;
                    }

                    // With no values in the tail, 0/0 gives NaN, which is stored as 0.
                    sixtys[rIndex] = sumSixty / numSixty;
                    if (Float.isNaN(sixtys[rIndex])) {
                        sixtys[rIndex] = 0;
                    }
                    // Rounds to the displayed precision first, so the ratios and sums below work
                    // from the numbers as shown.
                    peaks[rIndex] = Float.parseFloat(formatPeakForce(peaks[rIndex]));
                    sixtys[rIndex] = Float.parseFloat(formatAvgSixty(sixtys[rIndex]));

                    if (peaks[rIndex] <= 0 ) {
                        avgPeaks[rIndex] = 0;
                    } else {
                        avgPeaks[rIndex] = Float.parseFloat(formatAvgByPeak((sixtys[rIndex] / peaks[rIndex]) * 100));
                    }
                    if (peaks[rIndex] <= 0) {
                        fatigues[rIndex] = 0;
                    } else {
                        fatigues[rIndex] = Float.parseFloat(formatFatigue((fatigues[rIndex] / peaks[rIndex]) * 100));
                    }
                    ++rIndex;
                }
                if (rIndex >= 4) { break; }
            }

            fatigues [4] = 0;
            avgPeaks [4] = 0;
            sixtys [4] = 0;
            peaks [4] = 0;

            // When no rep had values, repAddCount is 0, and the divisions below give NaN, which
            // the formatters turn into empty text.
            for (cIndex = 0; cIndex < repAddCount; cIndex++) {
                peaks [4] += peaks [cIndex];
                sixtys [4] += sixtys [cIndex];
                avgPeaks [4] += avgPeaks [cIndex];
                fatigues [4] += fatigues [cIndex];
            }

            // assign prev avg values
            prevAvgPeakForce.setText(formatPeakForce(peaks [4] / repAddCount) + "");
            prevAvgAvg.setText(formatAvgSixty(sixtys [4] / repAddCount) + "");
            prevAvgAvgPeak.setText(formatAvgByPeak(avgPeaks [4] / repAddCount) + "%");
            prevAvgFatigue.setText(formatFatigue(fatigues [4] / repAddCount) + "%");
        }

    }

    /**
     * NaN formats as empty text, which other code reads as "no value". "#.#" keeps one decimal, so
     * 12.34 becomes "12.3". The point is the decimal separator in every locale, since the text is
     * parsed back.
     */
    public static String formatPeakForce(float pf) {
        String retval = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(pf);
        return (retval.toUpperCase().equals("NAN") ? "" : retval);
    }
    public static String formatAvgSixty(float asix) {
        String retval = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(asix);
        return (retval.toUpperCase().equals("NAN") ? "" : retval);
    }
    /**
     * "#" rounds to a whole number, so 85.6 becomes "86"; NaN gives empty text.
     */
    public static String formatAvgByPeak(float abp) {
        String retval = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.US)).format(abp);
        return (retval.toUpperCase().equals("NAN") ? "" : retval);
    }
    public static String formatFatigue(float fat) {
        String retval = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.US)).format(fat);
        return (retval.toUpperCase().equals("NAN") ? "" : retval);
    }
    /**
     * Largest y value, starting from 0; an empty list, or one with no positive value, gives 0.
     */
    public static double peakForce(List<Entry> entries){
        double pForce = 0;
        int cIndex = 0;
        double v;
        while (cIndex < entries.size()) {
            Entry entry = entries.get(cIndex);
            v = entry.getY();
            pForce = (v > pForce) ? v : pForce;
            ++cIndex;
        }
        return pForce;
    }

    /**
     * Averages the values whose index is above totVals - (int)(totVals * 0.6). For 10 values the
     * start index is 4, so indexes 5 to 9 are averaged. An empty list gives NaN, which is returned
     * as 0.
     */
    public static double avgSixty(List<Entry> entries) {
        int totVals = entries.size();
        int valSixtyIndex = (int) (totVals * .6);
        int currentSixtyIndex = totVals - valSixtyIndex;
        double sumSixty = 0;
        int numSixty = 0;
        int cIndex = 0;
        double v;
        while (cIndex < totVals) {
            v = entries.get(cIndex).getY();
            if (cIndex > currentSixtyIndex) {
                sumSixty = sumSixty + v;
                ++numSixty;
            }
            ++cIndex;
        }
        double sixty = sumSixty / numSixty;
        if (Double.isNaN(sixty)) {
            sixty = 0;
        }
        return sixty;
    }

    /**
     * Last y value as a percentage of the peak; for example, a last value of 12 with a peak of 40
     * gives 30. The list must not be empty, because get(size - 1) would throw.
     */
    public static double fatigue (List<Entry> entries) {
        double fatigue = 0;
        double pF = peakForce(entries);
        double fat = 0;
        Entry fEntry = entries.get(entries.size() - 1);
        fat = fEntry.getY();
        fatigue = (fat/pF) * 100;
        return fatigue;
    }

    /**
     * Maps set numbers 0 to 3 to their columns; any other number falls back to the fourth column.
     */
    private ArrayList<Button> buttonsForTest (int testNumber) {
        int i = testNumber + 1;
        if (i == 1)
            return test1list;
        else if (i == 2)
            return test2list;
        else if (i == 3)
            return test3list;
        else if (i == 4)
            return test4list;
        else
            return test4list;
    }


    /**
     * View id of the average-row label, set in addButtons and read in doCalcsPrevAvg.
     */
    int idAvgSixty;

    /**
     * Returns the on-screen position of the view that a help id points to. For upper right, x is
     * moved to the horizontal centre of myJamar's test button; an unknown id gives (0, 0).
     */
    public Point helpReferencePoint(String ID)
    {
        int[] location= new int[2];
        if (ID.equals("help_sustained_upper_left"))
            avgPeakForce.getLocationOnScreen(location);
        else if (ID.equals("help_sustained_lower_left"))
            test1avgPeak.getLocationOnScreen(location);
        else if (ID.equals("help_sustained_upper_right")) {
            myJamar.testButton.getLocationOnScreen(location);
            location[0] += myJamar.testButton.getWidth() / 2;
        }
        else if (ID.equals("help_sustained_lower_right"))
            test2hide.getLocationOnScreen(location);

        Point focus= new Point();
        focus.x= location[0];
        focus.y= location[1];
        return focus;
    }
}
