package com.belvovik.jamarpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Job 8: the History dialog lists the patient's tests, loads one read-only, deletes one after confirming. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
   @org.junit.Test
   public void historyListsLoadsReadOnlyAndDeletesAfterConfirming()
   {
      CurrentPatient.set(null);
      AndroidHost host = AndroidHost.startConnected();
      Jamar jamar = host.jamar;
      Test recorded = SaveAndStoredResultsTest.recordStandard(host);
      jamar.acceptAll();
      jamar.acceptAll();

      HistoryLayout history = open(jamar);
      assertEquals(2, history.resultsView.getChildCount());
      HistoryGridAdapter.SimpleViewHolder cell = cell(history, 0);
      assertEquals("LR", cell.standard.getText().toString());
      cell.standard.performClick();
      ShadowLooper.idleMainLooper();
      assertNull(jamar.getSupportFragmentManager().findFragmentByTag("HISTORY"));
      assertSame(recorded, jamar.currentTest);
      assertEquals(List.of("30.0", "50.0", "", "", ""), jamar.panelLayout.leftRows);
      assertEquals(List.of("40.0", "60.0", "", "", ""), jamar.panelLayout.rightRows);
      assertFalse(jamar.panelLayout.getEditable() || jamar.panelLayout.acceptAllButton.isEnabled());
      for (int id : new int[]{R.id.reps_button, R.id.grip_button, R.id.test_hand_button, R.id.start_hand_button})
         assertFalse(jamar.findViewById(id).isEnabled());

      history = open(jamar);
      cell(history, 1).deleteTest.performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(2, CurrentPatient.get().getTests().size());
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(List.of(recorded), CurrentPatient.get().getTests());
      assertEquals(1, history.resultsView.getChildCount());
   }

   private static HistoryLayout open(Jamar jamar)
   {
      jamar.findViewById(R.id.recent_button).performClick();
      ShadowLooper.idleMainLooper();
      return (HistoryLayout) jamar.getSupportFragmentManager().findFragmentByTag("HISTORY");
   }

   private static HistoryGridAdapter.SimpleViewHolder cell(HistoryLayout history, int position)
   {
      return (HistoryGridAdapter.SimpleViewHolder) history.resultsView.findViewHolderForAdapterPosition(position);
   }
}
