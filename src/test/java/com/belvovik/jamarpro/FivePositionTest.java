/*
 * Runs a five-position grip session under a locale with a decimal comma, clicking the real buttons
 * and pushing readings through the host. Each position gets a left reading and then a right one,
 * and each is accepted in turn. Then the chart's two data sets and the saved CSV row are checked
 * against the same peaks.
 */
package com.belvovik.jamarpro;

import static com.belvovik.jamarpro.AndroidHost.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Five-position grip (behind Jamar.isPro, reached through selectFivePosition). */
@RunWith(RobolectricTestRunner.class)
public class FivePositionTest
{
   @Test
   public void peakOfEachRepGoesToItsPositionOnTheHandsLine() throws Exception
   {
      // A locale with a decimal comma: the saved row still writes points.
      AndroidHost.withDecimalComma(FivePositionTest::recordFivePositionsAndSave);
   }

   private static void recordFivePositionsAndSave() throws Exception
   {
      AndroidHost host = AndroidHost.startConnected();
      Jamar jamar = host.jamar;
      jamar.selectFivePosition();
      jamar.findViewById(R.id.start_button).performClick();
      PanelActionLayout action = first(jamar.contentLayout, PanelActionLayout.class);
      // Left 20.5 is the only fractional value; it checks that the saved row writes a point, while
      // the whole values come out without ".0".
      float[] left = {20.5f, 35, 50, 40, 25};
      float[] right = {22, 38, 55, 42, 28};
      for (int i = 0; i < 5; i++)
      {
         host.send(1, left[i]);
         host.send(1, left[i] - 10); // a lower reading keeps the rep's peak
         // Each accept moves to the other hand or the next position, in the order L1, R1, L2, R2
         // and so on, so after five rounds both data sets hold five entries.
         action.acceptButton.performClick();
         host.send(1, right[i]);
         action.acceptButton.performClick();
      }
      LineData chart = first(first(jamar.contentLayout, FivePositionLayout.class), LineChart.class).getData();
      for (int i = 0; i < 5; i++)
      {
         // Data set 0 is the left hand and data set 1 the right; entry i is position i + 1 and
         // must equal the peak exactly.
         assertEquals(left[i], chart.getDataSetByIndex(0).getEntryForIndex(i).getY(), 0f);
         assertEquals(right[i], chart.getDataSetByIndex(1).getEntryForIndex(i).getY(), 0f);
      }
      jamar.acceptAll();
      // The row ends with the five left peaks and then the five right ones, each separated only by
      // commas.
      assertTrue(Files.readString(new File(Jamar.jamarFolder, jamar.savedFiles.get(0)).toPath())
              .endsWith(",20.5,35,50,40,25,22,38,55,42,28\n"));
   }
}
