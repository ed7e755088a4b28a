/*
 * Shows a two-button dialog for choosing the test type: standard calls selectStandard on the host
 * activity and rapid calls selectRapidExchange, each then dismissing the dialog. The window sits
 * at a fixed dp offset from the top-left corner, converted to pixels by dpi.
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

import com.belvovik.jamarpro.Jamar;
import com.belvovik.jamarpro.R;

public class TestSelect extends DialogFragment {

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;
		v = inflater.inflate(R.layout.test_select_layout, container, false);

		Button standard = v.findViewById(R.id.standard);
		standard.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {	

				Button b = (Button) v;
				// The host must be the Jamar activity, or this cast throws ClassCastException on
				// click.
				Jamar activity = (Jamar) getActivity();
				activity.selectStandard();
				dismiss();
			}
		});	
		
		Button rapid = v.findViewById(R.id.rapid);
		rapid.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Button b = (Button) v;
				Jamar activity = (Jamar) getActivity();
				activity.selectRapidExchange();
				dismiss();
			}
		});	


		// TOP|LEFT gravity makes x and y offsets from the top-left corner; FEATURE_NO_TITLE is
		// requested before the dialog's content is set.
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.TOP|Gravity.LEFT);
		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();

		wmlp.x = dpi(getActivity(),789);   //x position
		wmlp.y = dpi(getActivity(),40);   //y position

		window.requestFeature(Window.FEATURE_NO_TITLE);

		window.setAttributes(wmlp);		
		return v;
	}
	

	/**
	 * Multiplies dp by screen density and truncates, e.g. 40dp at density 1.5 is 60 pixels.
	 */
	public int dpi(Context context, int dp) {
		Resources r = context.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				dp, r.getDisplayMetrics());
		return px;
	}
	
}
