/*
 * Shows one cell per stored test in the history grid and turns taps on a cell into loading or
 * deleting that test. onBindViewHolder fills the date and time, clears the four result cells, and
 * then fills only the cell that matches the test's type. Every result cell makes its test the
 * current one on the CurrentPatient singleton, has the Jamar activity load it, and dismisses the
 * dialog fragment tagged "HISTORY". Delete asks for confirmation first, then tells that fragment's
 * adapter to refresh. The context must therefore be a Jamar activity that is also a
 * FragmentActivity, or the casts throw.
 */
package com.belvovik.jamarpro;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Test;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryGridAdapter extends RecyclerView.Adapter<HistoryGridAdapter.SimpleViewHolder>
{

	/**
	 * The list is held as given, not copied, so changes made through the caller's list show up
	 * here on the next refresh.
	 */
	public List<Test> tests;
	Context context;

	/**
	 * Scratch value for the rep time of the cell being bound; only the two timed test types write
	 * it.
	 */
	Double repTime;

	public HistoryGridAdapter(Context context, List<Test> items)
	{
		this.context = context;
		tests = items;
	}

	@Override
	public int getItemCount() { return tests.size(); }

	public Object getItem(int position)
	{
		return tests.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.history_cell, null);
		SimpleViewHolder viewHolder = new SimpleViewHolder(view);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(HistoryGridAdapter.SimpleViewHolder holder, final int position) {

		DateFormat df = new SimpleDateFormat("MMM dd, yyyy");
		String time = new SimpleDateFormat("h:mm a").format(tests.get(position).getTestDate());
		String date = df.format(tests.get(position).getTestDate());

		// Logs the text still in a recycled holder before it is overwritten, using that text as
		// the log tag.
		Log.v(holder.testDate.getText() + "", "TESTDATE");
		Log.v(holder.testTime.getText() + "", "TESTTIME");

		holder.testDate.setText(date);
		holder.testTime.setText(time);

		// Kept in a final local so the click listeners below act on this row's test even after the
		// holder is reused.
		final Test nTest = tests.get(position);

		// Each result cell is cleared before it gets a listener, because a recycled holder may
		// still show a previous test's value; only the matching cell is filled in the switch
		// below.
		holder.standard.setText("");
		holder.standard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The test is made current before the activity loads, because loadTestFromHistory
				// is called without arguments.
				CurrentPatient.get().setCurrentTest(nTest);
				((Jamar) context).loadTestFromHistory();

				FragmentManager fm =  ((FragmentActivity)context).getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				HistoryLayout hl = (HistoryLayout)fm.findFragmentByTag("HISTORY");
				// The cast and dismiss assume the history dialog is showing under the tag
				// "HISTORY"; if it were not, findFragmentByTag would return null and this call
				// would throw.
				hl.dismiss();

			}
		});

		holder.sustained.setText("");
		holder.sustained.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CurrentPatient.get().setCurrentTest(nTest);
				((Jamar) context).loadTestFromHistory();

				FragmentManager fm =  ((FragmentActivity)context).getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				HistoryLayout hl = (HistoryLayout)fm.findFragmentByTag("HISTORY");
				hl.dismiss();

			}
		});

		holder.rapid.setText("");
		holder.rapid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CurrentPatient.get().setCurrentTest(nTest);
				((Jamar) context).loadTestFromHistory();

				FragmentManager fm =  ((FragmentActivity)context).getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				HistoryLayout hl = (HistoryLayout)fm.findFragmentByTag("HISTORY");
				hl.dismiss();

			}
		});

		holder.five.setText("");
		holder.five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CurrentPatient.get().setCurrentTest(nTest);
				((Jamar) context).loadTestFromHistory();

				FragmentManager fm =  ((FragmentActivity)context).getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				HistoryLayout hl = (HistoryLayout)fm.findFragmentByTag("HISTORY");
				hl.dismiss();

			}
		});

		holder.deleteTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle("Delete entry")
						.setMessage("Are you sure you want to delete this entry?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The test is deleted and the activity reloads before the dialog's
								// adapter is told to redraw, so the grid is rebuilt after the
								// change has been made.
								nTest.deleteTest();
								((Jamar) context).loadTestFromHistory();

								FragmentManager fm =  ((FragmentActivity)context).getSupportFragmentManager();
								FragmentTransaction transaction = fm.beginTransaction();
								HistoryLayout hl = (HistoryLayout)fm.findFragmentByTag("HISTORY");
								hl.historyAdapter.notifyDataSetChanged();
							}})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});

		// Standard and five-position tests show the hand letter, while the timed types show the
		// rep time in seconds. Any other type leaves all four cells blank.
		switch (nTest.getTestType())
		{

			case STANDARD:
				holder.standard.setText(getTestHandLetter(nTest.getTestHand()));
				break;
			case SUSTAINED_GRIP:
				// Dividing by 1.0 gives a floating-point value. For example, 2500 becomes 2500.0,
				// and the next line turns 2500.0 / 1000.0 = 2.5 into "2.5s".
				repTime = nTest.getRepTime() / 1.0;
				holder.sustained.setText(new DecimalFormat("0.0").format(repTime / 1000.0) + "s");
				break;
			case RAPID_EXCHANGE:
				repTime = nTest.getRepTime() / 1.0;
				holder.rapid.setText(new DecimalFormat("0.0").format(repTime / 1000.0) + "s");
				break;
			case FIVE_POSITION:
				holder.five.setText(getTestHandLetter(nTest.getTestHand()));
				break;
			default:
				break;

		}
	}

	/**
	 * Maps LEFT to "L" and RIGHT to "R"; any other hand keeps the default "LR".
	 */
	private String getTestHandLetter(Test.TestHand hand){
		String letter = "LR";
		switch(hand){
			case LEFT:
				letter = "L";
				break;
			case RIGHT:
				letter = "R";
				break;
		}
		return letter;
	}

	/**
	 * Looks up the cell's views once, so binding does not repeat findViewById for each row.
	 */
	public static class SimpleViewHolder extends RecyclerView.ViewHolder {
		public Test test;
		public final TextView testDate;
		public final TextView testTime;
		public final TextView rapid;
		public final TextView standard;
		public final TextView sustained;
		public final TextView five;
		public final ImageButton deleteTest;

		public SimpleViewHolder(View view) {
			super(view);
			testDate = view.findViewById(R.id.date_text);
			testTime = view.findViewById(R.id.time_text);
			standard = view.findViewById(R.id.standard_text);
			rapid = view.findViewById(R.id.rapid_text);
			sustained = view.findViewById(R.id.sustained_text);
			five = view.findViewById(R.id.five_text);
			deleteTest = view.findViewById(R.id.delete_test);

			// The delete button can take focus like the other cell controls, but not in touch
			// mode, so a tap clicks it at once.
			deleteTest.setEnabled(true);
			deleteTest.setFocusable(true);
			deleteTest.setFocusableInTouchMode(false);
		}
	}
}
