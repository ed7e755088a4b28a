/*
 * Shows a dialog of rep-count buttons (1, 2, 3, 4, 5 and 10) and reports the chosen count to the
 * host activity. The caller sets showAll through showAllReps, and onCreateView reads it once to
 * decide which buttons are collapsed out of the layout. Each click casts the activity to
 * RepSelectListener, passes the button's count and tag, then dismisses. The window is pinned at a
 * fixed dp offset from the screen's top-left, with dpi turning dp into pixels.
 */
package com.belvovik.jamar;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvovik.jamarpro.R;

public class RepSelect extends DialogFragment {

	public boolean showAll = false;
	
	public interface RepSelectListener {

		/**
		 * reps is the fixed count tied to the clicked button; strength is that button's view tag
		 * cast to String, or null if no tag is set.
		 */
		void onRepSelectFinish(int reps, String strength);
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final LinearLayout v;
		// attachToRoot is false so the dialog attaches the view itself; the layout's root must be
		// a LinearLayout or this cast fails.
		v = (LinearLayout) inflater.inflate(R.layout.reps_layout, container, false);
		
		// showAll keeps buttons 1 to 5 and collapses 10; otherwise 1 to 4 collapse and 10 is shown
		// at 60dp.
		if (showAll)  {
			
			Button rep1 = v.findViewById(R.id.rep1);
			rep1.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {	
					
					Button b = (Button) v;
					// The host activity must implement RepSelectListener, or this cast throws
					// ClassCastException on click; a tag that is not a String also throws.
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(1, (String) b.getTag());
					dismiss();
				}
			});	

			Button rep2 = v.findViewById(R.id.rep2);
			rep2.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(2, (String) b.getTag());
					dismiss();
				}
			});	

			Button rep3 = v.findViewById(R.id.rep3);
			rep3.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(3, (String) b.getTag());
					dismiss();
				}
			});	

			Button rep4 = v.findViewById(R.id.rep4);
			rep4.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(4, (String) b.getTag());
					dismiss();
				}
			});	

			Button rep5 = v.findViewById(R.id.rep5);
			rep5.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(5, (String) b.getTag());
					dismiss();
				}
			});	

			Button rep10 = v.findViewById(R.id.rep10);
			rep10.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(10, (String) b.getTag());
					dismiss();
				}
			});	
			
			// INVISIBLE alone would still reserve space, so the button also gets zero height while
			// keeping its old width; the new params carry no margins or weight.
			int width = rep10.getLayoutParams().width;
			rep10.setVisibility(View.INVISIBLE);
			rep10.setLayoutParams(new LinearLayout.LayoutParams(width,dpi(getActivity(),0)));
		}
		else {
			
			Button rep1 = v.findViewById(R.id.rep1);
			rep1.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {	
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(1, (String) b.getTag());
					dismiss();
				}
			});	
			
			int width = rep1.getLayoutParams().width;
			rep1.setVisibility(View.INVISIBLE);
			rep1.setLayoutParams(new LinearLayout.LayoutParams(width,dpi(getActivity(),0)));
			
			Button rep2 = v.findViewById(R.id.rep2);
			rep2.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(2, (String) b.getTag());
					dismiss();
				}
			});	
			
			width = rep2.getLayoutParams().width;
			rep2.setVisibility(View.INVISIBLE);
			rep2.setLayoutParams(new LinearLayout.LayoutParams(width,dpi(getActivity(),0)));

			Button rep3 = v.findViewById(R.id.rep3);
			rep3.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(3, (String) b.getTag());
					dismiss();
				}
			});
			
			width = rep3.getLayoutParams().width;
			rep3.setVisibility(View.INVISIBLE);
			rep3.setLayoutParams(new LinearLayout.LayoutParams(width,dpi(getActivity(),0)));

			Button rep4 = v.findViewById(R.id.rep4);
			rep4.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(4, (String) b.getTag());
					dismiss();
				}
			});	
	
			width = rep4.getLayoutParams().width;
			rep4.setVisibility(View.INVISIBLE);
			rep4.setLayoutParams(new LinearLayout.LayoutParams(width,dpi(getActivity(),0)));
			
			// Unlike 1 to 4, rep5 is not collapsed here, so it keeps the visibility and size the
			// layout gave it.
			Button rep5 = v.findViewById(R.id.rep5);
			rep5.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(5, (String) b.getTag());
					dismiss();
				}
			});	
	
			Button rep10 = v.findViewById(R.id.rep10);
			rep10.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					Button b = (Button) v;
					RepSelectListener activity = (RepSelectListener) getActivity();
					activity.onRepSelectFinish(10, (String) b.getTag());
					dismiss();
				}
			});	
			
			width = rep10.getLayoutParams().width;
			rep10.setVisibility(View.VISIBLE);
			// Fixes rep10 at 60dp tall, e.g. 120 pixels at density 2.0, instead of the layout's
			// height.
			rep10.setLayoutParams(new LinearLayout.LayoutParams(width,dpi(getActivity(),60)));
			
		}
		

	Window window = getDialog().getWindow();
    // With TOP|LEFT gravity, x and y below are offsets from the top-left corner; at density 1.5,
    // 1050dp is 1575 pixels.
    window.setGravity(Gravity.TOP|Gravity.LEFT);
    WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();

	wmlp.x = dpi(getActivity(),1050);   //x position
	wmlp.y = dpi(getActivity(),80);   //y position

	// Must run before the dialog's content is set, which is why it happens while the view is still
	// being built.
	window.requestFeature(Window.FEATURE_NO_TITLE);

    window.setAttributes(wmlp);
    return v;
	}

	/**
	 * Call before the dialog is shown, since the flag is only read when its view is built.
	 */
	public void showAllReps(boolean value) {
		
		this.showAll = value;
	}


	/**
	 * applyDimension multiplies dp by the screen density and the cast truncates, e.g. 1dp at
	 * density 1.5 gives 1.5, returned as 1; 0dp always gives 0.
	 */
	public int dpi(Context context, int dp) {
		Resources r = context.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				dp, r.getDisplayMetrics());
		return px;
	}


}
