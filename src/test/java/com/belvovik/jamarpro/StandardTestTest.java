/*
 * Drives standard grip tests on a two-rep panel, set in start by onRepSelectFinish(2, null), with
 * readings fed through host.send. Cells are kept or redone through the panel's Accept and Retest
 * buttons, which are found by tag. The helpers make a test read as a list of cells. rep sends
 * readings for the current cell and accepts it. assertRows compares all four cells, where "0.0"
 * marks the cell now reading and "" a cell not yet reached. The tests check the fill order for
 * each start hand and test hand, the metrics, reject-all, and how tapping a filled cell redirects
 * the next readings.
 */
package com.belvovik.jamarpro;

import static com.belvovik.jamarpro.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvovik.jamarpro.models.Test;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The standard test, and the rules it rests on: metrics, accept order, redo of a cell. */
@RunWith(RobolectricTestRunner.class)
public class StandardTestTest
{
   private AndroidHost host;
   private Jamar jamar;
   private View accept, retest, actions;

   @Before
   public void start()
   {
      host = AndroidHost.startConnected();
      jamar = host.jamar;
      accept = jamar.contentLayout.findViewWithTag("PanelActionLayout - Accept Button");
      retest = jamar.contentLayout.findViewWithTag("PanelActionLayout - Retest Button");
      // The layout holding Accept and Retest turns INVISIBLE once no cell remains, so its
      // visibility tells whether the test is still running.
      actions = (View) accept.getParent();
      // Two reps keep each test to four cells.
      jamar.onRepSelectFinish(2, null);
   }

   private void begin()
   {
      jamar.findViewById(R.id.start_button).performClick();
   }

   /** Sends readings for the current cell and accepts it. */
   private void rep(float... readings)
   {
      // Unit digit 1 keeps pounds, and a cell keeps its peak: readings 8, 10 and 9 leave 10.0.
      for (float r : readings)
         host.send(1, r);
      accept.performClick();
   }

   /** The two-rep panel's cells: left rows 0 and 1, then right rows 0 and 1. */
   private void assertRows(String l0, String l1, String r0, String r1)
   {
      assertEquals(Arrays.asList(l0, l1), jamar.panelLayout.leftRows);
      assertEquals(Arrays.asList(r0, r1), jamar.panelLayout.rightRows);
   }

   @org.junit.Test
   public void standardTestRecordsRepsShowsMetricsAndRejectAllDeletes()
   {
      begin();
      rep(8, 10, 9);
      rep(30);
      host.send(1, 35);
      // Cells fill L0, R0, L1. The 35 read into L1 is discarded by Retest, which sets L1 back to
      // 0.0.
      retest.performClick();
      assertRows("10.0", "0.0", "30.0", "");
      rep(20);
      rep(50);
      assertRows("10.0", "20.0", "30.0", "50.0");
      assertEquals(View.INVISIBLE, actions.getVisibility());
      // After the last cell is accepted, further readings are ignored, so 99 does not replace
      // 50.0.
      host.send(1, 99);
      assertEquals("50.0", jamar.panelLayout.rightRows.get(1));

      // Left cells 10 and 20 give max 20, average 15 and min 10. The standard deviation is the
      // population one, sqrt((25 + 25) / 2) = 5, and 5 / 15 = 0.33. On the right, 30 and 50 give a
      // deviation of 10 and 10 / 40 = 0.25.
      assertEquals(Arrays.asList("20.00", "15.00", "10.00", "5.00", "0.33"), Arrays.asList(text(jamar, R.id.leftMax),
              text(jamar, R.id.leftAvg), text(jamar, R.id.leftMin), text(jamar, R.id.leftStdDev), text(jamar, R.id.leftCoefVar)));
      assertEquals(Arrays.asList("50.00", "40.00", "30.00", "10.00", "0.25"), Arrays.asList(text(jamar, R.id.rightMax),
              text(jamar, R.id.rightAvg), text(jamar, R.id.rightMin), text(jamar, R.id.rightStdDev), text(jamar, R.id.rightCoefVar)));

      Test tested = jamar.currentTest;
      // Reject all marks the test invalid, puts the pending cell back at L0, zeroes the metrics
      // and enables Start again.
      jamar.panelLayout.rejectAllButton.performClick();
      assertFalse(tested.isValid());
      assertRows("0.0", "", "", "");
      assertEquals("0.0", text(jamar, R.id.leftMax));
      assertTrue(jamar.findViewById(R.id.start_button).isEnabled());
      // Clearing keeps one row per rep.
      jamar.panelLayout.clearData();
      assertRows("", "", "", "");
   }

   @org.junit.Test
   public void metricsLeaveOutEmptyCells()
   {
      ArrayList<String> data = new ArrayList<>(Arrays.asList("10.0", "", "20.0", ""));
      // Empty strings are skipped, so only 10 and 20 count.
      assertEquals(10f, jamar.min(data), 1e-4);
      assertEquals(15f, jamar.avg(data), 1e-4);
      assertEquals(5f, jamar.getStdDev(data), 1e-4);

      ArrayList<String> empty = new ArrayList<>(Arrays.asList("", ""));
      // An all-empty list yields 0 for every metric, never a division by an empty count.
      for (float value : new float[]{jamar.max(empty), jamar.avg(empty), jamar.min(empty),
              jamar.getStdDev(empty), jamar.getCoefVar(empty)})
         assertEquals(0f, value, 0);
   }

   @org.junit.Test
   public void startingRightGoesR0L0R1L1AndFinishesAfterLastLeft()
   {
      jamar.findViewById(R.id.start_hand_button).performClick();
      begin();
      // Starting right reads R0 first and then alternates: R0, L0, R1, L1.
      assertRows("", "", "0.0", "");
      rep(11);
      assertRows("0.0", "", "11.0", "");
      rep(12);
      assertRows("12.0", "", "11.0", "0.0");
      rep(13);
      rep(14);
      assertRows("12.0", "14.0", "11.0", "13.0");
      assertEquals(View.INVISIBLE, actions.getVisibility());
   }

   @org.junit.Test
   public void oneHandTestsAdvanceRowsOnThatHandOnly()
   {
      View testHand = jamar.findViewById(R.id.test_hand_button);
      // One tap sets the test hand to Left only, so cells advance L0 then L1 and the right column
      // stays blank.
      testHand.performClick();
      begin();
      rep(21);
      assertRows("21.0", "0.0", "", "");
      rep(22);
      assertEquals(View.INVISIBLE, actions.getVisibility());
      assertRows("21.0", "22.0", "", "");

      // The next tap sets Right only, and a new test fills only R0 and R1.
      testHand.performClick();
      begin();
      rep(31);
      assertRows("", "", "31.0", "0.0");
      rep(32);
      assertEquals(View.INVISIBLE, actions.getVisibility());
      assertRows("", "", "31.0", "32.0");
   }

   @org.junit.Test
   public void afterATappedCellTheTestGoesOnAtThePendingCell()
   {
      begin();
      rep(10);
      // Keeping a cell with Accept, even after tapping it twice, goes back to the pending cell,
      // which reads again.
      jamar.panelLayout.leftList.performItemClick(null, 0, 0);
      jamar.panelLayout.leftList.performItemClick(null, 0, 0);
      accept.performClick();
      // The reading goes to R0, the cell that was pending before the taps, and the next goes to
      // L1.
      rep(33);
      rep(40);
      // A redo while only the last cell is pending goes on to that cell instead of finishing.
      jamar.panelLayout.leftList.performItemClick(null, 0, 0);
      retest.performClick();
      // L0 becomes 12, and the test then moves on to R1 rather than finishing.
      rep(12);
      assertEquals(View.VISIBLE, actions.getVisibility());
      rep(50);
      assertRows("12.0", "40.0", "33.0", "50.0");
      assertEquals(View.INVISIBLE, actions.getVisibility());
   }

   @org.junit.Test
   public void redoOfACellReturnsToThePendingCellAndFinishesWhenNoCellIsEmpty()
   {
      begin();
      rep(10);
      rep(20);
      // Tapping a filled cell selects it, but readings are not recorded there until Retest, so 77
      // is dropped.
      jamar.panelLayout.leftList.performItemClick(null, 0, 0);
      host.send(1, 77);
      assertEquals("The tapped cell waits for Retest", "10.0", jamar.panelLayout.leftRows.get(0));
      retest.performClick();
      rep(12);
      // After the redo of L0 with 12, the test returns to L1, the pending cell.
      assertRows("12.0", "0.0", "20.0", "");
      assertEquals(View.VISIBLE, actions.getVisibility());
      rep(30);
      rep(40);
      assertRows("12.0", "30.0", "20.0", "40.0");
      assertEquals(View.INVISIBLE, actions.getVisibility());

      // With every cell filled, tapping R0 shows the actions again so that one cell can be redone.
      jamar.panelLayout.rightList.performItemClick(null, 0, 0);
      assertEquals(View.VISIBLE, actions.getVisibility());
      retest.performClick();
      rep(25);
      assertRows("12.0", "30.0", "25.0", "40.0");
      assertEquals(View.INVISIBLE, actions.getVisibility());
      // R0 now holds 25 and R1 holds 40, so the right minimum becomes 25.00. With no empty cell
      // left, the test finishes.
      assertEquals("25.00", text(jamar, R.id.rightMin));
   }
}
