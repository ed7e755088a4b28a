/*
 * Builds a results panel that shows left and right readings in two lists over a background
 * drawable, with accept-all and reject-all buttons and column titles. The constructor expects a
 * Jamar activity as its context, and list taps and button presses are passed on to that activity.
 * setReps picks a background for the rep count, sizes the panel to that drawable, centres it on
 * the screen, and then calls updateListRows. updateListRows fills both lists with blank rows, one
 * per rep in the activity. updateLeftList and updateRightList need updateListRows to have run
 * first, because the adapters are created there.
 */
package com.belvovik.jamar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PanelLayout extends RelativeLayout {

    public static final String TAG = "LOG";
    /**
     * Rows shown in each list, one string per rep; updateListRows replaces these lists with new
     * ones.
     */
    public ArrayList leftRows = new ArrayList();;
    public ArrayList rightRows = new ArrayList();

    public ListView leftList = null;
    public ListView rightList = null;

    /**
     * Adapters over the row lists; they stay null until updateListRows runs.
     */
    public ArrayAdapter <ArrayList> leftAdapter = null;
    public ArrayAdapter <ArrayList> rightAdapter = null;

    /**
     * Inner container that holds both lists, inset from the panel edges.
     */
    private RelativeLayout dataLayout = null;

    public Button acceptAllButton = null;
    public Button rejectAllButton = null;

    public PanelLayout(Context context) {
        super(context);

        this.setId(generateViewId());

        this.setBackgroundResource(R.drawable.panel5);

        LayoutParams params = new LayoutParams(CENTER_IN_PARENT, LayoutParams.MATCH_PARENT);
        // The panel size is replaced by the background's intrinsic size, so the panel matches its
        // drawable exactly.
        params.width = this.getBackground().getIntrinsicWidth();
        params.height = this.getBackground().getIntrinsicHeight();
        this.setLayoutParams(params);

        // The data area starts with zero width, and updateListRows later sets it to the background
        // width minus 25 dp. Its height leaves 180 dp for the titles and buttons: with a 1000 px
        // background at density 2, the height is 1000 - 360 = 640 px.
        LayoutParams dataParams = new LayoutParams(0, 0);
        dataParams.leftMargin = dpi(this.getContext(),20);
        dataParams.rightMargin = dpi(this.getContext(),20);
        dataParams.topMargin = dpi(this.getContext(),98);
        dataParams.height = this.getBackground().getIntrinsicHeight()-dpi(this.getContext(),180);

        dataLayout = new RelativeLayout(context);
        dataLayout.setLayoutParams(dataParams);
        addView(dataLayout);

        leftList = new ListView(this.getContext());
        rightList = new ListView(this.getContext());

        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The context must be a Jamar activity, or this cast throws a ClassCastException
                // when a row is tapped.
                Jamar activity = (Jamar) context;
                activity.leftListTapped(position);
            }
        });

        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Jamar activity = (Jamar) context;
                activity.rightListTapped(position);
            }
        });

        // Each list gets half the background width minus 20 dp. With a 600 px background at
        // density 2, each list is 300 - 40 = 260 px wide.
        LayoutParams leftListParams = new LayoutParams((this.getBackground().getIntrinsicWidth()/2)-this.dpi(getContext(),20), LayoutParams.MATCH_PARENT);
        LayoutParams rightListParams = new LayoutParams((this.getBackground().getIntrinsicWidth()/2)-this.dpi(getContext(),20), LayoutParams.MATCH_PARENT);

        // Pins one list to each side of the data area, so they sit as two columns.
        leftListParams.addRule(ALIGN_PARENT_LEFT);
        rightListParams.addRule(ALIGN_PARENT_RIGHT);

        leftList.requestLayout();
        rightList.requestLayout();

        dataLayout.addView(leftList, leftListParams);
        dataLayout.addView(rightList, rightListParams);

        this.setId(RelativeLayout.generateViewId());

        acceptAllButton = new Button(this.getContext());
        acceptAllButton.setBackgroundResource(R.drawable.accept_all_active);
        // The HTML break tag gives a two-line label inside the button.
        acceptAllButton.setText(Html.fromHtml("Accept All<br />& Save"));
        acceptAllButton.setTextSize(11);
        acceptAllButton.setTextColor(Color.WHITE);
        acceptAllButton.setPadding(0, 0, 0, 0);
        acceptAllButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Jamar activity = (Jamar) context;
                activity.acceptAll();
            }
        });

        // 110 by 40 dp button, held 19 dp above the bottom edge; this one is 24 dp from the left,
        // and the reject button mirrors it on the right.
        LayoutParams acceptAllParams = new LayoutParams(dpi(this.getContext(),110), dpi(this.getContext(),40));
        acceptAllParams.leftMargin = dpi(this.getContext(),24);
        acceptAllParams.bottomMargin = dpi(this.getContext(),19);
        acceptAllParams.addRule(ALIGN_PARENT_BOTTOM);

        this.addView(acceptAllButton, acceptAllParams);

        rejectAllButton = new Button(this.getContext());
        rejectAllButton.setBackgroundResource(R.drawable.reject_all_active);
        rejectAllButton.setText(Html.fromHtml("Reject All<br />& Delete"));
        rejectAllButton.setTextSize(11);
        rejectAllButton.setTextColor(Color.WHITE);
        rejectAllButton.setPadding(0, 0, 0, 0);
        rejectAllButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Jamar activity = (Jamar) context;
                activity.rejectAll();
            }
        });

        LayoutParams rejectAllParams = new LayoutParams(dpi(this.getContext(),110), dpi(this.getContext(),40));
        rejectAllParams.rightMargin = dpi(this.getContext(),24);
        rejectAllParams.bottomMargin = dpi(this.getContext(),19);
        rejectAllParams.addRule(ALIGN_PARENT_BOTTOM);
        rejectAllParams.addRule(ALIGN_PARENT_RIGHT);

        this.addView(rejectAllButton, rejectAllParams);

        TextView title = new TextView(this.getContext());
        title.setText("Current Test Results");
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        LayoutParams tParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tParams.topMargin = dpi(this.getContext(),10);
        this.addView(title, tParams);

        TextView subTitle = new TextView(this.getContext());
        subTitle.setText("Tap to Change any Value");
        subTitle.setGravity(Gravity.CENTER);
        LayoutParams stParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        stParams.topMargin = dpi(this.getContext(),30);
        this.addView(subTitle, stParams);

        // Column headers sit 73 dp down, just above the data area that starts at 98 dp, and are
        // roughly aligned over each list.
        TextView titleLeft = new TextView(this.getContext());
        titleLeft.setText("Left (lb)");
        titleLeft.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tlParams = new LayoutParams(dpi(this.getContext(),90), LayoutParams.WRAP_CONTENT);
        tlParams.topMargin = dpi(this.getContext(),73);
        tlParams.leftMargin = dpi(this.getContext(),30);
        this.addView(titleLeft, tlParams);

        TextView titleRight = new TextView(this.getContext());
        titleRight.setText("Right (lb)");
        titleRight.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams trParams = new LayoutParams(dpi(this.getContext(),90), LayoutParams.WRAP_CONTENT);
        trParams.topMargin = dpi(this.getContext(),73);
        trParams.leftMargin = dpi(this.getContext(),155);
        this.addView(titleRight, trParams);

    }

    /**
     * Discards any values shown and gives each list a new adapter over fresh blank rows.
     */
    public void updateListRows(int r){

        Jamar jam = ((Jamar)this.getContext());

        // The row count comes from the activity, not from the argument
        int reps = jam.reps;

        // New list objects are created rather than cleared, and the new adapters below are bound
        // to these new lists.
        leftRows = new ArrayList();
        rightRows = new ArrayList();

        Log.v("REPSS", reps+"");
        for(int i=0; i<reps; i++ ){
            leftRows.add("");
            rightRows.add("");
        }

        // Each row is drawn with the text_center layout, with the string placed in its textItem
        // view.
        leftAdapter = new ArrayAdapter<ArrayList>(this.getContext(),
                R.layout.text_center, R.id.textItem, leftRows);

        leftList.setAdapter(leftAdapter);

        rightAdapter = new ArrayAdapter<ArrayList>(this.getContext(),
                R.layout.text_center, R.id.textItem, rightRows);

        rightList.setAdapter(rightAdapter);

        // The data area first gets its real width here, so the lists only get room once this
        // method has run.
        LayoutParams dataParams = (LayoutParams) dataLayout.getLayoutParams();
        dataParams.width = this.getBackground().getIntrinsicWidth()-dpi(this.getContext(),25);
        dataParams.height = this.getBackground().getIntrinsicHeight()-dpi(this.getContext(),180);
        dataLayout.setLayoutParams(dataParams);
    }

    /**
     * Picks a background by rep count: 1 to 5 and 10 have their own panel, and any other count
     * falls back to panel5. The panel is then resized and centred, and its rows are rebuilt.
     */
    public void setReps(int r){

        switch(r){
            case 1:
                this.setBackgroundResource(R.drawable.panel1);
                break;
            case 2:
                this.setBackgroundResource(R.drawable.panel2);
                break;
            case 3:
                this.setBackgroundResource(R.drawable.panel3);
                break;
            case 4:
                this.setBackgroundResource(R.drawable.panel4);
                break;
            case 5:
                this.setBackgroundResource(R.drawable.panel5);
                break;
            case 10:
                this.setBackgroundResource(R.drawable.panel10);
                break;
            default:
                this.setBackgroundResource(R.drawable.panel5);
                break;

        }

        // The new background can change the size, so the width and height are read again from the
        // drawable.
        LayoutParams params = (LayoutParams) this.getLayoutParams();
        params.width = this.getBackground().getIntrinsicWidth();
        params.height = this.getBackground().getIntrinsicHeight();

        WindowManager wm = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The full display size in pixels is used for centring.
        int width = display.getWidth();
        int height = display.getHeight();

        // Center the panel on the screen
        params.leftMargin = (width/2) - (params.width/2);
        // For example, a 1080 px wide screen with a 600 px panel gives 540 - 300 = 240. A panel
        // larger than the screen gets a negative margin.
        params.topMargin = (height/2) - (params.height/2);

        this.setLayoutParams(params);

        // Rebuilds the rows after resizing, so the data area's size comes from the new background.
        this.updateListRows(r);

    }

    /**
     * Helper method to convert integers that are in dp units to the correct pixel values.
     * If non-pixel values are used, the rendering of the UI on the test devices will vary
     * vastly depending on the resolution of that device.
     *
     * @param context Used to access device resources
     * @param val The value that needs to be converted to pixels
     * @return The converted value
     */
    public int dpi(Context context, int val){

        Resources r = context.getResources();
        // applyDimension scales by display density, and the cast drops any fraction. For example,
        // 25 dp at density 1.5 gives 37.5, which becomes 37.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, r.getDisplayMetrics());
        return px;
    }

    /**
     * The index must be between 0 and reps - 1, or ArrayList.set throws. The float is shown as
     * String.valueOf gives it, so 52 appears as "52.0". notifyDataSetChanged redraws the list.
     */
    public void updateLeftList(int index, float value){
        leftRows.set(index, String.valueOf(value));
        leftAdapter.notifyDataSetChanged();
    }

    /**
     * The same rules apply as for updateLeftList, but for the right column.
     */
    public void updateRightList(int index, float value){
        rightRows.set(index, String.valueOf(value));
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the current rows, then updateListRows builds blank rows again, one per rep in the
     * activity; the argument 5 has no effect on the count.
     */
    public void clearData(){
        leftRows.clear();
        rightRows.clear();
        this.updateListRows(5);
        rightAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();
    }

    /**
     * Only the look changes; item taps still reach the activity.
     */
    public void enableLeftList(){
        leftList.setBackgroundColor(Color.TRANSPARENT);
        leftList.setAlpha(1.0f);
    }

    /**
     * A grey background and half opacity mark the list as disabled. Taps are not blocked.
     */
    public void disableLeftList(){
        leftList.setBackgroundColor(Color.GRAY);
        leftList.setAlpha(0.5f);
    }

    public void enableRightList(){
        rightList.setBackgroundColor(Color.TRANSPARENT);
        rightList.setAlpha(1.0f);
    }

    public void disableRightList(){
        rightList.setBackgroundColor(Color.GRAY);
        rightList.setAlpha(0.5f);
    }

}
