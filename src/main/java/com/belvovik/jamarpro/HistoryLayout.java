/*
 * Shows the current patient's test history as a full-screen, see-through dialog: a centred panel
 * holds the patient's name and id, a help button and a horizontal grid of tests. onCreateView
 * builds the panel, places it inside a screen-sized wrapper and returns that wrapper. A tap on the
 * wrapper outside the panel dismisses the dialog. onResume stretches the dialog window to fill the
 * screen. showHelp adds a help image to the wrapper and toggles it. HistoryGridAdapter finds this
 * fragment by the tag "HISTORY" and uses historyAdapter to refresh after a delete.
 */
package com.belvovik.jamarpro;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.leanback.widget.HorizontalGridView;

import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Patient;
import com.belvovik.jamarpro.models.Test;

import java.util.List;

public class HistoryLayout extends AppCompatDialogFragment {

	public HorizontalGridView resultsView;
	/**
	 * Public so the grid adapter can call notifyDataSetChanged on it after deleting a test.
	 */
	public HistoryGridAdapter historyAdapter;
	private List<Test> results;
	private ImageView helpView;
	private RelativeLayout wrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		//get the attributes of window
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		//let the dialog fill the screen
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Setting both dimensions to MATCH_PARENT on each resume stretches the window to the
		// screen, so the full-screen wrapper really can catch outside taps.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		getDialog().getWindow().setAttributes(params);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.history_layout, container, false);
		// The panel takes its own taps, so only taps outside it reach the wrapper, which dismisses
		// the dialog.
		v.setClickable(true);

		//get the dialog
		Window window = getDialog().getWindow();

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		Patient p = CurrentPatient.get();
		// The adapter gets this same list object, so deletions that change the patient's list
		// appear after a refresh.
		results = p.getTests();

		((TextView)v.findViewById(R.id.history_name)).setText(p.getName());
		((TextView)v.findViewById(R.id.history_id)).setText(p.getId());

		v.findViewById(R.id.showHelpHistory).setOnClickListener(new View.OnClickListener() {public void onClick(View v) { showHelp(v); }});

		resultsView = v.findViewById(R.id.results_view);

		if(results.size() > 1) {
			// With more than one result, the grid is asked to scroll toward the end of the list.
			resultsView.scrollToPosition(results.size());
		}

		historyAdapter = new HistoryGridAdapter(getActivity(), results);
		resultsView.setAdapter(historyAdapter);

		// Converts 335dp to pixels; at a density of 2.0 the panel is 670px tall.
		int mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 335, this.getResources().getDisplayMetrics());
		int mWidth = (int) (displayWidth * 0.7f);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mWidth, mHeight);
		// Centres the panel across the screen. On a 1000px-wide display, mWidth is 700 and the
		// left margin is 500 - 350 = 150. The panel starts a quarter of the way down, so an
		// 800px-tall display gives a top margin of 200.
		rlp.leftMargin = displayWidth/2-mWidth/2;
		rlp.topMargin = (int) (displayHeight * 0.25);
		v.setLayoutParams(rlp);

		WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
		attributes.width = displayWidth;
		attributes.height = displayHeight;
		// A window feature has to be requested before the dialog's content is set, which is why
		// this happens here, before the view is returned.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setAttributes(attributes);

		// A transparent window background leaves only the panel visible over the activity.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		wrapper = new RelativeLayout(getActivity());
		wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		wrapper.addView(v);

		wrapper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HistoryLayout.this.dismiss();
			}
		});

		return wrapper;
	}

	/**
	 * Only works after onCreateView, because the image is added to the wrapper built there. The
	 * help button is the only caller.
	 */
	public void showHelp(View v) {
		Jamar act = ((Jamar) getActivity());

		if(this.helpView == null){

			helpView = new ImageView(getActivity());

			Display display = act.getWindowManager().getDefaultDisplay();
			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();

			// The first call builds the image hidden and sizes it to the display minus 100dp each
			// way. It is shifted 40dp left and 20dp down, and a tap on the image hides it.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(displayWidth - Utilities.dpi(getActivity(), 100), displayHeight - Utilities.dpi(getActivity(), 100));
			rlp.leftMargin = -Utilities.dpi(getActivity(), 40);
			rlp.topMargin = Utilities.dpi(getActivity(), 20);

			helpView.setVisibility(View.GONE);
			helpView.setLayoutParams(rlp);
			wrapper.addView(helpView);

			helpView.setOnClickListener(new View.OnClickListener() {public void onClick(View v) { if(helpView != null && helpView.getVisibility() == View.VISIBLE) helpView.setVisibility(View.GONE); }});

		}
		helpView.setImageResource(R.drawable.help_history);
		// Every later call flips visibility; bringToFront keeps the image drawn above the panel.
		if(helpView.getVisibility() == View.GONE){
			helpView.setVisibility(View.VISIBLE);
			helpView.bringToFront();
		}
		else helpView.setVisibility(View.GONE);
		helpView.bringToFront();

	}

}
