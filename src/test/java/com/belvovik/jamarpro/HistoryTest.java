/*
 * Drives the History dialog end to end. It records a standard test and saves it twice with
 * acceptAll, so the patient holds two tests, then opens the dialog through the recent button.
 * Tapping a cell's standard label loads that test into the panel read-only and closes the dialog.
 * After reopening, a tap inside the panel keeps the dialog open, the delete button raises a
 * confirmation, and only its positive button removes the test. The helpers find the dialog by its
 * "HISTORY" tag, fetch cells by adapter position and send real down/up touch pairs.
 */
package com.belvovik.jamarpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The History dialog lists the patient's tests, loads one read-only, deletes one after confirming. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
   @org.junit.Test
   public void historyListsLoadsReadOnlyAndDeletesAfterConfirming()
   {
      // CurrentPatient is set through a static call and can carry over from other tests; clearing
      // it first keeps their tests out of the count of two.
      CurrentPatient.set(null);
      AndroidHost host = AndroidHost.startConnected();
      Jamar jamar = host.jamar;
      Test recorded = SaveAndStoredResultsTest.recordStandard(host);
      // The two accepts give the patient two tests, which the grid shows as two cells.
      jamar.acceptAll();
      jamar.acceptAll();

      HistoryLayout history = open(jamar);
      assertEquals(2, history.resultsView.getChildCount());
      // Cell 0 is the recorded test; it is the one still left after cell 1 is deleted below.
      HistoryGridAdapter.SimpleViewHolder cell = cell(history, 0);
      assertEquals("LR", cell.standard.getText().toString());
      cell.standard.performClick();
      ShadowLooper.idleMainLooper();
      assertNull(jamar.getSupportFragmentManager().findFragmentByTag("HISTORY"));
      assertSame(recorded, jamar.currentTest);
      // The panel shows five rep rows per hand: the two recorded peaks with one decimal, and the
      // rest blank.
      assertEquals(List.of("30.0", "50.0", "", "", ""), jamar.panelLayout.leftRows);
      assertEquals(List.of("40.0", "60.0", "", "", ""), jamar.panelLayout.rightRows);
      // A loaded history test is read-only: the panel can't be edited, Accept All is disabled, and
      // so are the four setup buttons checked next.
      assertFalse(jamar.panelLayout.getEditable() || jamar.panelLayout.acceptAllButton.isEnabled());
      for (int id : new int[]{R.id.reps_button, R.id.grip_button, R.id.test_hand_button, R.id.start_hand_button})
         assertFalse(jamar.findViewById(id).isEnabled());

      history = open(jamar);
      // A tap on the panel leaves the dialog open; one tap on the delete button asks at once.
      View panel = ((ViewGroup) history.getView()).getChildAt(0);
      // Two pixels inside the panel's top-left corner, in the coordinates of the dialog's root
      // view.
      tap(history.getView(), panel.getLeft() + 2, panel.getTop() + 2);
      assertTrue(history.getDialog().isShowing());
      tap(cell(history, 1).deleteTest, 2, 2);
      // The tap on delete only opens the confirmation; the patient still has two tests until the
      // positive button is pressed.
      assertEquals(2, CurrentPatient.get().getTests().size());
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(List.of(recorded), CurrentPatient.get().getTests());
      assertEquals(1, history.resultsView.getChildCount());

      // A tap outside the panel closes the dialog.
      tap(history.getView(), 1, 1);
      assertNull(jamar.getSupportFragmentManager().findFragmentByTag("HISTORY"));
   }

   /** A finger's tap at (x, y) of the view, as the touch screen delivers it. */
   private static void tap(View view, float x, float y)
   {
      long now = SystemClock.uptimeMillis();
      // Down and up share the position and are 50 ms apart, so the view sees a short tap; idling
      // the looper then runs any click or dismiss posted because of it.
      view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
      ShadowLooper.idleMainLooper();
   }

   private static HistoryLayout open(Jamar jamar)
   {
      jamar.findViewById(R.id.recent_button).performClick();
      ShadowLooper.idleMainLooper();
      return (HistoryLayout) jamar.getSupportFragmentManager().findFragmentByTag("HISTORY");
   }

   private static HistoryGridAdapter.SimpleViewHolder cell(HistoryLayout history, int position)
   {
      // RecyclerView returns null for a position with no bound holder; the test asks only for
      // positions 0 and 1, which are on screen.
      return (HistoryGridAdapter.SimpleViewHolder) history.resultsView.findViewHolderForAdapterPosition(position);
   }
}
