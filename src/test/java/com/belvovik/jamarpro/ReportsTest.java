/*
 * Tests the report screen. showReports adds one ReportLayout per hand to contentLayout, each
 * charting the patient's latest tests of one type. startWithSavedTests gives a new patient twelve
 * one-rep standard tests; the first has a right value of 80, so a wider window raises the scale.
 * The tests check the results button's window cycle, the no-data message, that the charts are
 * drawn in pixels, and how a sustained test's reps are averaged. forgetPatient clears
 * CurrentPatient after each test, since it is set through a static call and would otherwise reach
 * later tests.
 */
package com.belvovik.jamarpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Patient;
import com.belvovik.jamarpro.models.Test;
import com.github.mikephil.charting.charts.CombinedChart;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Reports (behind Jamar.isPro, reached through showReports(true)). */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest
{
   @After
   public void forgetPatient()
   {
      CurrentPatient.set(null);
   }

   @org.junit.Test
   public void latestTestsPerHandOnOneScaleForTenToFortyResults()
   {
      Jamar jamar = startWithSavedTests().jamar;
      jamar.showReports(true);
      // Tests 3-12: left 13..22, right 43..52; both scales at 52 x 1.25.
      assertReports(jamar, 10, 65f);
      Button number = jamar.findViewById(R.id.btnReportsNumResults);
      // One click goes from 10 to 20. Only 12 tests exist, so all are shown, and test 1's right
      // value of 80 now sets the scale.
      number.performClick();
      assertEquals("20", number.getText().toString());
      // All 12, with the oldest right 80: 80 x 1.25.
      assertReports(jamar, 12, 100f);
      // The cycle continues 30, 40 and back to 10, where the charts return to the last ten tests.
      for (String next : new String[] {"30", "40", "10"})
      {
         number.performClick();
         assertEquals(next, number.getText().toString());
      }
      assertReports(jamar, 10, 65f);
   }

   @org.junit.Test
   public void patientWithoutTestsGetsMessageInsteadOfChart()
   {
      Jamar jamar = AndroidHost.startConnected().jamar;
      CurrentPatient.set(Patient.create(false));
      jamar.showReports(true);
      for (ReportLayout report : reports(jamar))
      {
         // With no tests the y maximum stays 0 and the first child is the message text, not a
         // chart.
         assertEquals(0f, report.getYMax(), 0f);
         assertEquals("Insufficient test data available for patient",
                 ((TextView) report.getChildAt(0)).getText().toString());
      }
   }

   /**
    * NATIVE graphics mode makes Robolectric really render the views, so the screenshot holds drawn
    * pixels.
    */
   @org.junit.Test
   @GraphicsMode(GraphicsMode.Mode.NATIVE)
   public void reportChartsAreDrawn() throws Exception
   {
      AndroidHost host = startWithSavedTests();
      host.jamar.showReports(true);
      host.advance(1);
      // The screenshot is also written to target/reports.png.
      BufferedImage screen = ImageIO.read(host.screenshot(new File("target/reports.png")));
      for (ReportLayout report : reports(host.jamar))
      {
         View chart = report.getChildAt(0);
         assertTrue(chart instanceof CombinedChart);
         int[] at = new int[2];
         // The chart's place in the window marks the rectangle of screenshot pixels to scan.
         chart.getLocationInWindow(at);
         int blue = 0;
         for (int x = at[0]; x < at[0] + chart.getWidth(); x++)
         {
            for (int y = at[1]; y < at[1] + chart.getHeight(); y++)
            {
               int c = screen.getRGB(x, y);
               // A pixel counts as the peak line's blue when blue is above 200 and red and green
               // are below 80; each chart needs over 100 of them.
               if (Color.blue(c) > 200 && Color.red(c) < 80 && Color.green(c) < 80)
                  blue++;
            }
         }
         assertTrue("peak line drawn: " + blue, blue > 100);
      }
   }

   @org.junit.Test
   public void sustainedReportAveragesEachRepOverItsOwnSamples()
   {
      Jamar jamar = AndroidHost.startConnected().jamar;
      CurrentPatient.set(Patient.create(false));
      jamar.selectSustained();
      // Two left reps are filled by hand below: rep 1 at indexes 0 to 20 with ten 40s, ten 30s and
      // one 20, and rep 2 with five 20s.
      Test test = Utilities.createNewTest(Test.TestType.SUSTAINED_GRIP, Test.TestHand.BOTH, Test.Hand.LEFT, 2, 5000,
              jamar.currentTest.getGripPosition());
      // Rep 1: 40 x 10, 30 x 10, 20: last 60 % 29.1, 73 % of the peak, fatigue 50 %. Rep 2: 20 x 5: 20, 100 %, 100 %.
      for (int i = 0; i <= 20; i++)
         test.getLeftReps().get(0).addValueWithIndex(i < 10 ? 40 : i < 20 ? 30 : 20, i);
      for (int i = 0; i < 5; i++)
         test.getLeftReps().get(1).addValueWithIndex(20, i);
      CurrentPatient.get().addTest(test);
      jamar.showReports((View) null);

      // Averages of the two reps: 24.5, 86 %, 75 %; the peak row is the highest sample of both.
      ReportLayout left = reports(jamar).get(0);
      // x is the test's column among the report's latest tests; the chart entries and the value
      // columns use the same index.
      int x = left.latestTestsOfType.indexOf(test);
      CombinedChart chart = (CombinedChart) left.getChildAt(0);
      // Each line's point is the mean of the two reps' own figures: (29.09 + 20) / 2 = 24.5, (72.7
      // + 100) / 2 = 86 and (50 + 100) / 2 = 75.
      float[] lines = {24.5f, 86f, 75f};
      // Data set 0 is the peak line, so the checks start at set 1.
      for (int set = 1; set <= 3; set++)
         assertEquals(lines[set - 1], chart.getLineData().getDataSetByIndex(set).getEntryForIndex(x).getY(), 0f);
      ViewGroup column = (ViewGroup) left.llValues.getChildAt(x);
      List<String> cells = new ArrayList<>();
      // Row 0 of the column is skipped; the rest are compared as shown text, where 40 is the
      // highest sample over both reps.
      for (int row = 1; row < column.getChildCount(); row++)
         cells.add(((TextView) column.getChildAt(row)).getText().toString());
      assertEquals(List.of("5", "40", "24.5", "86", "75"), cells);

      // Back to the test: sustained grip's Accept and Reject return, and it still has no Start.
      jamar.showReports((View) null);
      assertTrue(jamar.findViewById(R.id.accept_button).isShown() && jamar.findViewById(R.id.accept_button).isEnabled());
      assertTrue(jamar.findViewById(R.id.reject_button).isShown());
      assertFalse(jamar.findViewById(R.id.start_button).isEnabled());
   }

   /** Starts Jamar for a new patient with 12 saved standard tests of one rep a hand. */
   private static AndroidHost startWithSavedTests()
   {
      AndroidHost host = AndroidHost.startConnected();
      CurrentPatient.set(Patient.create(false));
      for (int i = 1; i <= 12; i++)
      {
         Test test = Utilities.createNewTest(Test.TestType.STANDARD, Test.TestHand.BOTH, Test.Hand.LEFT, 1, 0, 5);
         // Test i gets left 10 + i and right 40 + i, except test 1, whose right value of 80 is the
         // highest of all.
         test.applyValue(Test.Hand.LEFT, 10 + i, 0);
         test.applyValue(Test.Hand.RIGHT, i == 1 ? 80 : 40 + i, 0);
         CurrentPatient.get().addTest(test);
      }
      return host;
   }

   /** The left report is added first; its peak line holds the left reps, the right one the right. */
   private static void assertReports(Jamar jamar, int tests, float yMax)
   {
      List<ReportLayout> reports = reports(jamar);
      // One report per hand, with the left added first.
      assertEquals(2, reports.size());
      for (int hand = 0; hand < 2; hand++)
      {
         ReportLayout report = reports.get(hand);
         // The window's size, or every test when the patient has fewer.
         assertEquals(tests, report.latestTestsOfType.size());
         assertEquals(yMax, report.getYMax(), 0.001f);
         CombinedChart chart = (CombinedChart) report.getChildAt(0);
         // The newest test (12) is last: left 22, right 52.
         assertEquals(hand == 0 ? 22f : 52f,
                 chart.getLineData().getDataSetByIndex(0).getEntryForIndex(tests - 1).getY(), 0f);
      }
   }

   private static List<ReportLayout> reports(Jamar jamar)
   {
      List<ReportLayout> reports = new ArrayList<>();
      // Only ReportLayout children are collected, in layout order, so index 0 is the left hand's
      // report.
      for (int i = 0; i < jamar.contentLayout.getChildCount(); i++)
      {
         if (jamar.contentLayout.getChildAt(i) instanceof ReportLayout)
            reports.add((ReportLayout) jamar.contentLayout.getChildAt(i));
      }
      return reports;
   }
}
