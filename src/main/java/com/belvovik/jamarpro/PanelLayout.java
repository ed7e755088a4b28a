/*
 * Builds a results panel with two side-by-side lists of per-rep values (left and right), title
 * labels, six grip labels, and Accept All / Reject All buttons. Button clicks and list taps are
 * forwarded to the hosting Jamar activity. The constructor creates every view with placeholder
 * geometry. config must then run to choose the background artwork, size the lists from that
 * artwork, center the panel on the display and build empty rows through updateListRows. Values
 * arrive through updateLeftList and updateRightList, and row highlights come from per-side color
 * tables read by arrAdapter.getView. A global-layout listener stretches dataLayout vertically so
 * the rounded row heights fill the list height exactly.
 */
package com.belvovik.jamarpro;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.jamarpro.models.Test.TestType;

import java.util.ArrayList;
import java.util.Hashtable;

public class PanelLayout extends RelativeLayout{
	/**
	 * These back the two adapters. updateListRows replaces them with new list objects, so a
	 * reference taken earlier stops tracking what is displayed.
	 */
	public ArrayList leftRows = new ArrayList(), rightRows = new ArrayList();
	public ListView leftList = null, rightList = null;
	public ArrayAdapter<String> leftAdapter, rightAdapter = null; 
	public Button acceptAllButton=null, rejectAllButton=null;
	public TextView titleLeft = null, titleRight=null;
	public TextView[] grips = new TextView[6];
	public LayoutParams[] gripLayoutParams = new LayoutParams[6];
	public LayoutParams acceptAllParams, rejectAllParams, titleParams;
	public LayoutParams subTitleParams, titleLeftParams, titleRightParams;
	public TextView titleView;
	
	private RelativeLayout dataLayout = null;
	private TextView subTitleView = null;
	private boolean isEditable = true;
	/**
	 * reps sets both the row count and the row height. arrAdapter.getView writes actualRowHeight
	 * and the layout listener reads it. config sets currentRowPaddingTopPixels and getView applies
	 * it as each row's top padding.
	 */
	private int reps, actualRowHeight = 0, currentRowPaddingTopPixels;
	/**
	 * Holds per-row background entries keyed by row position, one table per side. The tables are
	 * emptied by updateListRows and whenever row 0 is set.
	 */
	private Hashtable<Integer,Integer> htRowsBgColorLeft = new Hashtable<Integer, Integer>();
	private Hashtable<Integer,Integer> htRowsBgColorRight = new Hashtable<Integer, Integer>();
	private String measurement;
	private final int screenHeight; 
	private int nChild;
	private TestType testType;
 
// todo: "heightIntrinsic" y "widthIntrinsic" deberian poder adquirirse de los valores de panelN.png!
	public PanelLayout(final Context context, int screenHeight) {
		super(context);
		Log.d("PanelLayout", "CONSTRUCTOR");
		this.screenHeight = screenHeight;
		
		this.setId(View.generateViewId());
		this.setBackgroundResource(R.drawable.panel5);//todo: background painting should set proportional values (for use in diverse devices)
		
		// Index 0 is labelled "Grip" and indexes 1 to 5 show their numbers.
		for(int i=0; i<6; i++){
			grips[i] = new TextView(this.getContext());
			grips[i].setText(i>0 ? i+"" : "Grip");
			grips[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
			grips[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);//TODO:remove magic constant
			gripLayoutParams[i] = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//TODO:remove magic constant
			// Labels start at 72dp and step 32dp, the same row spacing PanelActionLayout uses.
			// Index 0 sits at 72dp and index 5 at 232dp. All start hidden, and only a
			// FIVE_POSITION config shows them.
			gripLayoutParams[i].topMargin = Utilities.dpi(this.getContext(), 72+(i*32));
			grips[i].setVisibility(INVISIBLE);
			this.addView( grips[i], gripLayoutParams[i]);
		}
		
		// The width of 13 is overwritten at once by the background's intrinsic width less 25dp.
		// config later replaces this with the full intrinsic width and a height.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(13, LayoutParams.MATCH_PARENT);
		params1.width = this.getBackground().getIntrinsicWidth() - Utilities.dpi(this.getContext(), 25); 
		this.setLayoutParams(params1);
		
		dataLayout = new RelativeLayout(context);
		// The height is 0 until config assigns the real data-area height. The two lists inside are
		// pinned to this layout's left and right edges.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utilities.dpi(this.getContext(), 400), 0);//TODO: remover "magic constant"
		params2.leftMargin = Utilities.dpi(this.getContext(), 20);//TODO: remover "magic constant"
		params2.rightMargin = Utilities.dpi(this.getContext(), 20);//TODO: remover "magic constant"
		dataLayout.setLayoutParams(params2);
		this.addView(dataLayout);
		
		this.leftList = new ListView(this.getContext());		
		this.leftList.setTag("PanelLayout-leftList");
		this.leftList.setVerticalScrollBarEnabled(false);
		this.nChild=this.leftList.getChildCount();
						
		this.rightList = new ListView(this.getContext());
		this.rightList.setVerticalScrollBarEnabled(false);
		this.rightList.setTag("PanelLayout-rightList");
		
		// Both list listeners cast the construction context to Jamar. The panel must therefore be
		// built with a Jamar context, or a tap throws ClassCastException. The same holds for the
		// two button listeners.
		this.leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((Jamar)context).leftListClicked(position);
			}   		
		});

		this.rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((Jamar)context).rightListClicked(position);
			}   		
		});

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params3.addRule(ALIGN_PARENT_LEFT);
		params4.addRule(ALIGN_PARENT_RIGHT);
		
		this.leftList.requestLayout();
		this.rightList.requestLayout();
		
		dataLayout.addView(this.leftList, params3);
		dataLayout.addView(this.rightList, params4);
		
		this.setId(this.generateViewId());
				
		this.acceptAllButton = new Button(getContext());
		this.acceptAllButton.setBackgroundResource(R.drawable.accept_all_active);
		// fromHtml turns the <br /> into a line break, which gives a two-line label inside the
		// fixed-height button.
		this.acceptAllButton.setText(Html.fromHtml("Accept All<br />& Save"));
		this.acceptAllButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		this.acceptAllButton.setTextColor(Color.WHITE);
		this.acceptAllButton.setPadding(0, 0, 0, 0);
		this.acceptAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Jamar)context).acceptAll();
			}
		});
		// These params are kept as fields because config overwrites their size and margins for
		// short (under 10 reps) or 10-rep panels.
		this.acceptAllParams = new LayoutParams(Utilities.dpi(this.getContext(), 116), Utilities.dpi(this.getContext(), 32));//todo: valores magicos
		this.acceptAllParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(this.acceptAllButton, this.acceptAllParams);
		
		this.rejectAllButton = new Button(getContext());
		this.rejectAllButton.setBackgroundResource(R.drawable.reject_all_active);
		this.rejectAllButton.setText(Html.fromHtml("Reject All<br />& Delete"));
		this.rejectAllButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		this.rejectAllButton.setTextColor(Color.WHITE);
		this.rejectAllButton.setPadding(0, 0, 0, 0);
		this.rejectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Jamar)context).rejectAll("PanelLayout");
				
			}
		});
		this.rejectAllParams = new LayoutParams(Utilities.dpi(this.getContext(), 110), Utilities.dpi(this.getContext(), 40));//todo: valores magicos
		this.rejectAllParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.rejectAllParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(this.rejectAllButton, this.rejectAllParams);
		
		this.titleView = new TextView(this.getContext());
		this.titleView.setText("Current Test Results");
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		this.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//TODO:remove magic constant
		this.titleParams.topMargin = Utilities.dpi(this.getContext(), 10);
		this.addView(this.titleView, this.titleParams);
		
		this.subTitleView = new TextView(this.getContext());
		this.subTitleView.setText("Tap to Change any Value");
		this.subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		this.subTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.subTitleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//TODO:remove magic constant
		this.subTitleParams.topMargin = Utilities.dpi(this.getContext(), 30);
		this.addView(this.subTitleView, this.subTitleParams);
		
		this.titleLeft = new TextView(this.getContext());
		// measurement is still null at this point, so the label reads "Left null" until config
		// rewrites both side titles.
		this.titleLeft.setText("Left " + this.measurement);
		this.titleLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		this.titleLeft.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.titleLeftParams = new RelativeLayout.LayoutParams(Utilities.dpi(this.getContext(), 90), LayoutParams.WRAP_CONTENT);//TODO:remove magic constant
		this.titleLeftParams.leftMargin = Utilities.dpi(this.getContext(), 35);
		this.addView(this.titleLeft, this.titleLeftParams);
		
		this.titleRight = new TextView(this.getContext());
		this.titleRight.setText("Right " + this.measurement);
		this.titleRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		this.titleRight.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.titleRightParams = new RelativeLayout.LayoutParams(Utilities.dpi(this.getContext(), 90), LayoutParams.WRAP_CONTENT);//TODO:remove magic constant
		this.titleRightParams.leftMargin = Utilities.dpi(this.getContext(), 154);
		this.addView(this.titleRight, this.titleRightParams);
		
		//tras cada layout se reescala dataLayout en Y para que las filas (actualRowHeight * reps) ocupen exactamente la altura de leftList.
		//Si la escala necesaria se aleja mas de un 1% de 1.0 se registra una advertencia.
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// For example, a list 301px tall with 5 reps gives rows of round(60.2) = 60px,
				// totalling 300px. The scale is 301/300 ≈ 1.0033, which is inside the 1% band, so
				// it is logged at debug level and applied. The scale is only set when it differs
				// from the current one, which keeps repeated layout passes from resetting it.
				float desiredScaleY = (leftList.getHeight()) / ((float)actualRowHeight * (float)reps);
				if(desiredScaleY != dataLayout.getScaleY()){
					if((desiredScaleY<0.99f)||(desiredScaleY>1.01f))//TODO: "magic constants"... Crear un "String tag", para constructor y metodo.
						Log.e("PanelLayout", "Warning! dataLayout Y Scale of " + desiredScaleY + " is excessive. Please disable this scaling, then adjust dataLayout size and row heights accordingly. Then re-enable scaling.");  
					else
						Log.d("PanelLayout", "dataLayout Y Scale=" + desiredScaleY);
					dataLayout.setScaleY(desiredScaleY);
				}
			}
	    });
	}

	/**
	 * The width, height and margin steps below all read getBackground(), so the artwork chosen
	 * first decides the geometry. config also needs the layout params set in the constructor and
	 * the list params set when the lists were added to dataLayout.
	 */
	public void config(TestType iTestType, int reps, String measurement){
		Log.d("PanelLayout", "config: testType=" + iTestType + "; reps=" + reps + "; measurement=" + measurement);
		this.testType = iTestType;
		this.reps = reps;
		this.measurement = measurement;

			if(testType == TestType.FIVE_POSITION){
				this.setBackgroundResource(R.drawable.fivepanel);
			}
			else{
				// Rep counts 1 to 5 and 10 have their own artwork. Any other count, for example 7,
				// falls back to panel5. FIVE_POSITION uses fivepanel whatever reps is.
				if(this.reps==1)
					this.setBackgroundResource(R.drawable.panel1);
				else if(this.reps==2)
					this.setBackgroundResource(R.drawable.panel2);
				else if(this.reps==3)
					this.setBackgroundResource(R.drawable.panel3);
				else if(this.reps==4)
					this.setBackgroundResource(R.drawable.panel4);
				else if(this.reps==5)
					this.setBackgroundResource(R.drawable.panel5);
				else if(this.reps==10)
					this.setBackgroundResource(R.drawable.panel10);				
				else
					this.setBackgroundResource(R.drawable.panel5);
			}
		
		if(testType == TestType.FIVE_POSITION){
			// In five-position mode the side titles hug the outer edges instead of being centered.
			this.titleLeft.setGravity(Gravity.LEFT);
			this.titleRight.setGravity(Gravity.RIGHT);
		}
		else{
			this.titleLeft.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			this.titleRight.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
		
		if(testType == TestType.FIVE_POSITION){
			setGripVisibility(VISIBLE);
		}
		else{
			setGripVisibility(INVISIBLE);
		}
		
		this.leftList.setDividerHeight(Utilities.dpi(this.getContext(), 0));
		this.rightList.setDividerHeight(Utilities.dpi(this.getContext(), 0));

		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)this.leftList.getLayoutParams();
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)this.rightList.getLayoutParams();
		
		// The list side margins differ only by fractions of a dp between the two modes.
		if(testType == TestType.FIVE_POSITION){
			lParams.leftMargin = Utilities.dpi(this.getContext(), 0f);
			rParams.rightMargin = Utilities.dpi(this.getContext(), 0.5f);
		}
		else{
			lParams.leftMargin = Utilities.dpi(this.getContext(), 0.5f);
			rParams.rightMargin = Utilities.dpi(this.getContext(), 0.1f);
		}

		// getView reads this padding for every row it builds. With 5 reps, 7dp centres the value
		// in the taller rows. With 10 reps the rows are shorter, so only 2dp is used.
		this.currentRowPaddingTopPixels = (this.reps <10? //todo: "10" es "magic number"
				Utilities.dpi(this.getContext(), 7) //con 5 reps ponemos 7 para dejarlo centrado.
				:Utilities.dpi(this.getContext(), 2));//con 10 reps ponemos 2 para dejarlo centrado.

		this.titleLeft.setText("Left " + this.measurement);
		this.titleLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		this.titleRight.setText("Right " + this.measurement);
		this.titleRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);

		float lrMargin = (testType == TestType.FIVE_POSITION ? 55f : 21f);//todo: crear un "magic number" para los valores de 55f y 21f
		// Both lists get half the background width minus 55dp (five-position) or 21dp. For
		// example, with a 600px background and dpi returning 21 for 21f, each list is 300 − 21 =
		// 279px wide.
		this.leftList.getLayoutParams().width = this.rightList.getLayoutParams().width = ((this.getBackground().getIntrinsicWidth()/2)-(Utilities.dpi(this.getContext(), lrMargin)));
		
		// This runs after reps and the row padding are set, so the new adapters build rows with
		// the current values.
		this.updateListRows(this.reps);
		
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)this.getLayoutParams();
		params1.width = this.getBackground().getIntrinsicWidth();
		// Five-position panels are centered on the left quarter of the display, clamped at 0.
		// Other panels are centered on the whole width. For a 1280px display and a 600px panel,
		// this gives 320 − 300 = 20 versus 640 − 300 = 340.
		if(testType == TestType.FIVE_POSITION)
			params1.leftMargin = Math.max(0, (display.getWidth()/4) - (params1.width/2));
		else
			params1.leftMargin = display.getWidth()/2 - (params1.width/2);
		
		// Under 10 reps, the height comes from the artwork and the data area is that height less
		// 180dp, starting 98dp down. The buttons are 114×44dp.
		if(this.reps < 10){
			params1.height = this.getBackground().getIntrinsicHeight();
			titleLeftParams.topMargin = titleRightParams.topMargin = Utilities.dpi(this.getContext(), 73);
			RelativeLayout.LayoutParams dataLayoutParams = (RelativeLayout.LayoutParams)this.dataLayout.getLayoutParams();
			dataLayoutParams.topMargin = Utilities.dpi(this.getContext(), 98);//todo: remover este "magic constant"
			dataLayoutParams.height = this.getBackground().getIntrinsicHeight() - Utilities.dpi(this.getContext(), 180);//todo: remover este "magic constant"

			this.dataLayout.setLayoutParams(dataLayoutParams);
			
			this.leftList.getLayoutParams().height = rightList.getLayoutParams().height = dataLayoutParams.height;
			
			this.acceptAllParams.width = this.rejectAllParams.width = Utilities.dpi(this.getContext(), 114);//todo: valores magicos
			this.acceptAllParams.height = this.rejectAllParams.height = Utilities.dpi(this.getContext(), 44);//todo: valores magicos
			this.acceptAllParams.bottomMargin = this.rejectAllParams.bottomMargin = Utilities.dpi(this.getContext(), 18);
			this.acceptAllParams.leftMargin = Utilities.dpi(this.getContext(), 23);
			this.rejectAllParams.rightMargin = Utilities.dpi(this.getContext(), 24);
		}
		else{
			// With 10 or more reps, the panel has a fixed height of 376dp. The data area is 376 −
			// 136 = 240dp tall, starting 74dp down, and the buttons shrink to 115×32dp.
			params1.height = Utilities.dpi(this.getContext(), 376);
			titleLeftParams.topMargin = titleRightParams.topMargin = Utilities.dpi(this.getContext(), 51);
			RelativeLayout.LayoutParams dataLayoutParams = (RelativeLayout.LayoutParams)this.dataLayout.getLayoutParams();
			dataLayoutParams.topMargin = Utilities.dpi(this.getContext(), 74);//todo: remover este "magic constant"
			dataLayoutParams.height = params1.height - Utilities.dpi(this.getContext(), 136);//todo: remover este "magic constant"
			
			this.dataLayout.setLayoutParams(dataLayoutParams);
			// Both lists take the data area's height so the layout listener can match rows to it.
			this.leftList.getLayoutParams().height = rightList.getLayoutParams().height = dataLayoutParams.height;
			
			this.acceptAllParams.width = this.rejectAllParams.width = Utilities.dpi(this.getContext(), 115);//todo: valores magicos
			this.acceptAllParams.height = this.rejectAllParams.height = Utilities.dpi(this.getContext(), 32);//todo: valores magicos
			this.acceptAllParams.bottomMargin = this.rejectAllParams.bottomMargin = Utilities.dpi(this.getContext(), 14);
			this.acceptAllParams.leftMargin = Utilities.dpi(this.getContext(), 22);
			this.rejectAllParams.rightMargin = Utilities.dpi(this.getContext(), 22);
		}

		// This centers the panel vertically. For example, an 800px display with a 600px panel
		// gives a top margin of 400 − 300 = 100.
		params1.topMargin = display.getHeight()/2 - (params1.height/2) ;
		
		this.setLayoutParams(params1);
		this.invalidate();
	}
	
	/**
	 * This throws away all row highlights and the old backing lists. It builds `rows` empty
	 * strings per side and installs new adapters, so any value shown before is gone. A count of 0
	 * leaves both lists empty.
	 */
	public void updateListRows(int rows){
		Log.d("PanelLayout", "updateListRows(" + rows + ")");
		this.htRowsBgColorLeft.clear();
		this.htRowsBgColorRight.clear();
		
		leftRows = new ArrayList();
		rightRows = new ArrayList();
		for(int i=0; i<rows; i++){
			leftRows.add("");
			rightRows.add("");
		}

		leftAdapter = new arrAdapter(this.getContext(), android.R.layout.simple_list_item_1, leftRows);
		this.leftList.setAdapter(leftAdapter);
		rightAdapter = new arrAdapter(this.getContext(), android.R.layout.simple_list_item_1, rightRows);
		this.rightList.setAdapter(rightAdapter);
	}
	
	/**
	 * The stored int is later passed to setBackgroundResource, so it is read as a drawable or
	 * color resource id. Setting row 0 first wipes every earlier entry, so a full repaint should
	 * start at row 0. Nothing is redrawn until the list next calls getView.
	 */
	public void setLeftRowBackgroundColor(int row, int color){
		if(row==0)
			this.htRowsBgColorLeft.clear();
		this.htRowsBgColorLeft.put(row, color);
	}
	
	/**
	 * The caller must only ask for a row that has an entry. A missing row yields null, and
	 * unboxing it to int throws NullPointerException.
	 */
	public int getLeftRowBackgroundColor(int row){
		return this.htRowsBgColorLeft.get(row);
	}
	
	public void setRightRowBackgroundColor(int row, int color){
		if(row==0)
			this.htRowsBgColorRight.clear();
		this.htRowsBgColorRight.put(row, color);
	}
	
	public int getRightRowBackgroundColor(int row){
		return this.htRowsBgColorRight.get(row);
	}
	
	@SuppressWarnings({ "unchecked" })
	public void updateLeftList(int index, float value){
		// An index at or past the row count is ignored. The value is stored as its float text, so
		// 12.5f shows as "12.5" and 12f as "12.0".
		if(index < leftRows.size()){
			leftRows.set(index, value+"");
			leftAdapter.notifyDataSetChanged();
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public void updateRightList(int index, float value){
		// This works the same as updateLeftList for the right column, with the same float-to-text
		// form.
		if(index < leftRows.size()){
			rightRows.set(index, value + "");
			rightAdapter.notifyDataSetChanged();
		}
	}

	public void clearData(){
		Log.d("PanelLayout", "clearData()");
		leftRows.clear(); rightRows.clear();
		// Rebuilds one empty row per rep and swaps in new adapters, so the notify calls act on the
		// fresh adapters.
		updateListRows(this.reps);
		rightAdapter.notifyDataSetChanged(); leftAdapter.notifyDataSetChanged();
	}
	
	public void enableLeftList(){
		Log.d("PanelLayout", "enableLeftList()");
		// Enabling or disabling a side only swaps its background between the white and gray
		// resources. The alpha stays at 1.0 and the tap listener stays attached, so disabled lists
		// still report clicks.
		this.leftList.setBackgroundColor(this.getResources().getColor(R.color.white));
		this.leftList.setAlpha(1.0f);
	}
	
	public void disableLeftList(){
		this.leftList.setBackgroundColor(this.getResources().getColor(R.color.gray));
		this.leftList.setAlpha(1.0f);
	}
	
	public void enableRightList(){
		Log.d("PanelLayout", "enableRightList()");
		this.rightList.setBackgroundColor(this.getResources().getColor(R.color.white));
		this.rightList.setAlpha(1.0f);
	}
	
	public void disableRightList(){
		this.rightList.setBackgroundColor(this.getResources().getColor(R.color.gray));
		this.rightList.setAlpha(1.0f);
	}
	
	public boolean getEditable(){
		return this.isEditable;
	}

	public void setEditable(boolean editable){
		// Only Accept All is toggled. Reject All stays enabled in both states, and the "Tap to
		// Change" hint is hidden while not editable.
		if(editable){
			this.acceptAllButton.setEnabled(true);
			this.subTitleView.setVisibility(VISIBLE);
			this.isEditable = true;
		}
		else{
			this.acceptAllButton.setEnabled(false);
			this.subTitleView.setVisibility(INVISIBLE);
			this.isEditable = false;
		}
	}
	
	private void setGripVisibility(int visibility){
		for(int i=0; i<6; i++){
			grips[i].setVisibility(visibility);
		}
	}
	
	/**
	 * This adapter sizes each row so that exactly reps rows fill the list. It applies the
	 * right-aligned text style and paints any stored highlight for that position and side.
	 */
	private class arrAdapter extends ArrayAdapter<String>{
		public String lastDebugInfo = "";
		public arrAdapter(Context context, int resource, ArrayList<String> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View row = super.getView(position, convertView, parent); //es el TextView
			
			ViewGroup.LayoutParams params = row.getLayoutParams();
			// The parent is the list, so the row height is its height divided by reps, rounded.
			// For example, 300px over 10 reps gives 30px. The value is also shared with the layout
			// listener through actualRowHeight.
			actualRowHeight = Math.round(((float)parent.getHeight())/((float)reps));

			params.height = actualRowHeight;

			row.setLayoutParams(params);

			TextView rowText = row.findViewById(android.R.id.text1);
			rowText.setGravity(Gravity.RIGHT);//TODO: remover este "MAGIC NUMBER"
			rowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);//TODO: remover este "MAGIC NUMBER"
			
			// Five-position panels keep 25dp of right padding instead of 36dp, on top of the top
			// padding chosen in config.
			int rightMargin = (testType == TestType.FIVE_POSITION ? 25 : 36);
			rowText.setPadding(0, currentRowPaddingTopPixels, Utilities.dpi(this.getContext(), rightMargin), 0);
			rowText.setHeight(actualRowHeight);
			rowText.setMinHeight(actualRowHeight);
			rowText.setMaxHeight(actualRowHeight);
			Integer colorToPaint;
			// The side is picked from the list's tag. "PanelLayout-leftList" contains "left", and
			// the right list's tag does not, so it reads the right table.
			String tag = parent.getTag() + "";

			if(tag.contains("left"))
				colorToPaint = PanelLayout.this.htRowsBgColorLeft.get(position);
			else
				colorToPaint = PanelLayout.this.htRowsBgColorRight.get(position);
			if(colorToPaint != null){
				// Rows with no entry keep whatever background their view already had.
				row.setBackgroundResource(colorToPaint);
			}
			
			return row;
		}
	}
	
	public void showDebugInfo(){
		// The cast holds because updateListRows installs an arrAdapter. leftAdapter is only set
		// once updateListRows has run, for example through config.
		Log.d("PanelLayout", "showDebugInfo()=\n" + ((arrAdapter)leftAdapter).lastDebugInfo);
	}
	
}
