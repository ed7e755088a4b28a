/*
 * Covers rapid exchange, a timed session in which a java.util.Timer moves the active cell between
 * hands once per rep time, with beeps. The first test records five reps per hand in real time,
 * waiting on UI state between readings. It then checks the beep counts, the per-hand metrics, and
 * that tapping a rep toggles whether it counts. The second test checks the time button's cycle and
 * the fallback for a time outside it. waitFor alternates real sleeps with idling the main looper
 * because the timer runs on its own thread.
 */
package com.belvovik.jamarpro;

import static com.belvovik.jamarpro.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Rapid exchange (behind Jamar.isPro, reached through selectRapidExchange). */
@RunWith(RobolectricTestRunner.class)
public class RapidExchangeTest
{
   @Test
   public void timerAcceptsEveryRepWithBeepsAndTapExcludesRepFromMetrics() throws Exception
   {
      // Counts each finished play of a sound by its resource.
      Map<Integer, Integer> plays = new HashMap<>();
      // Every MediaPlayer created gets a completion listener that adds one to the count for its
      // source resource.
      ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setOnCompletionListener(
              mp -> plays.merge(shadow.getSourceResId(), 1, Integer::sum)));
      AndroidHost host = AndroidHost.startConnected();
      Jamar jamar = host.jamar;
      jamar.selectRapidExchange();
      Button time = jamar.findViewById(R.id.time_button);
      // From the default 1.5, two clicks give 3.0 and then 1.0, so each cell lasts one second and
      // the session about ten.
      time.performClick();
      time.performClick();
      assertEquals("1.0", time.getText().toString());

      jamar.findViewById(R.id.start_button).performClick();
      // The java.util.Timer moves L0, R0, L1 ... R4 once a second; each cell gets one reading.
      for (int rep = 0; rep < 5; rep++)
      {
         // Left gets 10, 20 ... 50 and right 15, 25 ... 55. The wait for col to change before the
         // next send puts each reading in its own cell.
         host.send(1, 10 * rep + 10);
         waitFor(() -> jamar.col == 1);
         host.send(1, 10 * rep + 15);
         // After the last right cell the timer is cleared instead of col going back to 0, so the
         // last wait is for timer to be null.
         BooleanSupplier next = rep < 4 ? () -> jamar.col == 0 : () -> jamar.timer == null;
         waitFor(next);
      }
      ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
      // Ten beeps for the ten cells and one end beep.
      assertEquals(10, (int) plays.get(R.raw.beep));
      assertEquals(1, (int) plays.get(R.raw.endbeep));
      // SD divides by the count: the left squared deviations 400+100+0+100+400 = 1000, /5 = 200,
      // root 14.14. CoV is 14.14/30 = 0.47 on the left and 14.14/35 = 0.40 on the right.
      assertMetrics(jamar, true, "50.00", "30.00", "10.00", "14.14", "0.47");
      assertMetrics(jamar, false, "55.00", "35.00", "15.00", "14.14", "0.40");

      // A tap on left rep 5 (50) leaves it out: 10, 20, 30, 40 remain; a second tap takes it back.
      jamar.panelLayout.leftList.performItemClick(null, 4, 4);
      assertFalse(jamar.currentTest.getLeftReps().get(4).getIncluded());
      // Squared deviations 225+25+25+225 = 500, /4 = 125, root 11.18, and 11.18/25 = 0.45; the
      // right hand's figures stay as they were.
      assertMetrics(jamar, true, "40.00", "25.00", "10.00", "11.18", "0.45");
      assertMetrics(jamar, false, "55.00", "35.00", "15.00", "14.14", "0.40");
      jamar.panelLayout.leftList.performItemClick(null, 4, 4);
      assertTrue(jamar.currentTest.getLeftReps().get(4).getIncluded());
      assertMetrics(jamar, true, "50.00", "30.00", "10.00", "14.14", "0.47");
   }

   @Test
   public void timeButtonCyclesOneOneAndHalfThreeSeconds()
   {
      Jamar jamar = AndroidHost.startConnected().jamar;
      jamar.selectRapidExchange();
      Button time = jamar.findViewById(R.id.time_button);
      assertEquals("1.5", time.getText().toString());
      String[] texts = {"3.0", "1.0", "1.5"};
      int[] millis = {3000, 1000, 1500};
      for (int i = 0; i < 3; i++)
      {
         time.performClick();
         assertEquals(texts[i], time.getText().toString());
         assertEquals(millis[i], jamar.currentTest.getRepTime());
      }
      // A time outside the cycle falls back to 1.5 s.
      jamar.rapidTime = 2000;
      // The same call both relabels the button and writes the rep time into currentTest, as the
      // check after it shows.
      jamar.setRapidTimeText();
      assertEquals("1.5", time.getText().toString());
      assertEquals(1500, jamar.currentTest.getRepTime());
   }

   /** Lets the UI thread run the timer's posts until the condition holds (at most 5 s). */
   private static void waitFor(BooleanSupplier condition) throws InterruptedException
   {
      long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
      while (!condition.getAsBoolean())
      {
         // Fails instead of looping forever if the state never comes; the real sleep gives the
         // timer thread time, since it does not follow the looper's clock.
         assertTrue("timed out", System.nanoTime() < end);
         Thread.sleep(10);
         // Then runs what the timer posted to the main looper.
         ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
      }
   }

   /** Max, avg, min, SD and CoV shown for one hand. */
   private static void assertMetrics(Jamar jamar, boolean left, String... expected)
   {
      int[] ids = left
              ? new int[] {R.id.leftMax, R.id.leftAvg, R.id.leftMin, R.id.leftStdDev, R.id.leftCoefVar}
              : new int[] {R.id.rightMax, R.id.rightAvg, R.id.rightMin, R.id.rightStdDev, R.id.rightCoefVar};
      // The id order matches expected: max, avg, min, SD, CoV.
      for (int i = 0; i < 5; i++)
         assertEquals(expected[i], text(jamar, ids[i]));
   }
}
