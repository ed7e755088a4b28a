package com.belvovik.jamarpro;

import static com.belvovik.jamarpro.AndroidHost.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvovik.jamarpro.models.Rep;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

/** Sustained grip (behind Jamar.isPro, reached through selectSustained). */
@RunWith(RobolectricTestRunner.class)
public class SustainedTest
{
   // SustainedLayout times a rep with System.currentTimeMillis(); instrumenting it lets that call
   // follow Robolectric's clock, so the test steps time 250 ms per reading.
   @Test
   @Config(instrumentedPackages = "com.belvovik.jamarpro.SustainedLayout")
   public void playRecordsForceCurveWithPeakAvgAndFatigue() throws Exception
   {
      // A locale with a decimal comma: the boxes are still read back as numbers.
      AndroidHost.withDecimalComma(SustainedTest::recordAndRedoRep);
   }

   private static void recordAndRedoRep()
   {
      AndroidHost host = AndroidHost.startConnected();
      Jamar jamar = host.jamar;
      jamar.selectSustained();
      // The two panels are told apart by their hand label.
      SustainedLayout left = panel(jamar, "Left");
      SustainedLayout right = panel(jamar, "Right");
      Button play = null;
      // The play button is the child whose background was made from start_blue. If none matches,
      // play stays null and the click throws.
      for (View v : children(left))
      {
         if (v.getBackground() != null
                 && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.start_blue)
            play = (Button) v;
      }
      play.performClick();
      // Play stays disabled while the rep records and is enabled again once its time has run.
      assertFalse(play.isEnabled());

      // One reading per 250 ms slot over the 5 s rep: 40 for slots 0-9, 30 for 10-19, 20 at 5 s.
      record(host, i -> i < 10 ? 40 : i < 20 ? 30 : 20);
      assertTrue(play.isEnabled());
      Rep rep = left.reps.get(0);
      // Slots 0 to 20 give 21 values, and the curve has one entry per value.
      assertEquals(21, rep.getValues().size());
      assertEquals(40f, rep.getHigh(), 0f);
      // Only the played panel records; the right rep gets no values.
      assertEquals(0, right.reps.get(0).getValues().size());
      LineDataSet curve = (LineDataSet) first(left, LineChart.class).getData().getDataSetByIndex(0);
      assertEquals(21, curve.getEntryCount());
      assertEquals(20f, curve.getEntryForIndex(20).getY(), 0f);

      // Peak 40; average of the last 11 slots (10 x 30 + 20) / 11 = 29.1; that over the peak is
      // 73 %; the last value over the peak (fatigue) is 50 %.
      List<String> texts = new ArrayList<>();
      for (View v : children(left))
      {
         if (v instanceof TextView)
            texts.add(((TextView) v).getText().toString());
      }
      // containsAll is used because the order of the boxes is not checked.
      assertTrue(texts.toString(), texts.containsAll(List.of("40", "29.1", "73%", "50%")));

      // Playing the rep again records it anew: its peak comes from the new readings alone.
      play.performClick();
      record(host, i -> 25);
      // The same Rep object is refilled, so it still has 21 values, not 42.
      assertEquals(21, rep.getValues().size());
      assertEquals(25f, rep.getHigh(), 0f);
   }

   /** Sends the 21 readings of a 5 s rep, one per 250 ms slot, in pounds. */
   private static void record(AndroidHost host, IntUnaryOperator reading)
   {
      for (int i = 0; i <= 20; i++)
      {
         // The first step is 1 ms so the clock has moved past the start, and the last reading
         // lands at 1 + 20 × 250 = 5001 ms.
         ShadowSystemClock.advanceBy(Duration.ofMillis(i == 0 ? 1 : 250));
         host.send(1, reading.applyAsInt(i));
      }
   }

   @Test
   public void timeButtonCyclesFiveToOneHundredTwentySeconds()
   {
      Jamar jamar = AndroidHost.startConnected().jamar;
      // Sustained grip is chosen while a 10-rep test is set up.
      jamar.selectRapidExchange();
      jamar.onRepSelectFinish(10, "MANUAL");
      jamar.selectSustained();
      Button time = jamar.findViewById(R.id.time_button);
      assertEquals("5", time.getText().toString());
      // A rep recorded over 10 s stays whole when the time cycles back to 5 s.
      jamar.currentTest.getLeftReps().get(0).addValueWithIndex(30, 40);
      // The cycle runs 5, 10, 15, 30, 60, 90, 120 and wraps to 5.
      for (String seconds : new String[] {"10", "15", "30", "60", "90", "120", "5"})
      {
         time.performClick();
         assertEquals(seconds, time.getText().toString());
         // The test's rep time and the panel's duration are both in milliseconds and must match.
         int millis = Integer.parseInt(seconds) * 1000;
         assertEquals(millis, jamar.currentTest.getRepTime());
         assertEquals(millis, panel(jamar, "Right").testDuration);
      }
      assertEquals(1, panel(jamar, "Left").reps.get(0).getValues().size());
      // A time outside the list falls back to 5 s.
      jamar.sustainedTime = 45000;
      jamar.setSustainedTimeText();
      assertEquals("5", time.getText().toString());
      assertEquals(5000, jamar.currentTest.getRepTime());
   }

   private static SustainedLayout panel(Jamar jamar, String hand)
   {
      for (View v : children(jamar.contentLayout))
      {
         if (v instanceof SustainedLayout && ((SustainedLayout) v).hand.equals(hand))
            return (SustainedLayout) v;
      }
      // This fails the test outright instead of returning null.
      throw new AssertionError("no " + hand + " panel");
   }

   private static List<View> children(ViewGroup group)
   {
      List<View> views = new ArrayList<>();
      // Only direct children are listed, not nested ones.
      for (int i = 0; i < group.getChildCount(); i++)
         views.add(group.getChildAt(i));
      return views;
   }
}
