/*
 * Covers starting Jamar with a Dynamometer: the clock and date, the initial panel, the metrics and
 * norms, the connection loop and its icon, and unit handling. The first argument of host.send
 * picks pounds or kilograms: 1 keeps pounds and any other digit switches to kilograms. The
 * kilogram choice is saved to shared preferences on stop and read at the next start. Tests either
 * use start and advance the host clock so the loop connects, or use startConnected when the link
 * itself is not being tested.
 */
package com.belvovik.jamarpro;

import static com.belvovik.jamarpro.AndroidHost.bluetoothOn;
import static com.belvovik.jamarpro.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.widget.TextView;

import com.belvovik.dynamometer.Dynamometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The start, the dynamometer link with the ::VAL parsing rules, and the unit kept across stops. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLinkTest
{
   private static final String ADDRESS = "C0:4A:4D:52:00:01";

   private static void assertClock(Jamar jamar, String before)
   {
      String after = new SimpleDateFormat("h:mm a").format(new Date());
      String shown = text(jamar, R.id.clockText);
      // The minute can roll over between taking before and reading the label, so either time
      // passes.
      assertTrue(shown, shown.equals(before) || shown.equals(after));
      assertEquals(new SimpleDateFormat("MMM-dd-yyyy").format(new Date()), text(jamar, R.id.dateText));
   }

   @Test
   public void startReachesMainScreenWithClockPanelMetricsAndNorms()
   {
      AndroidHost host = AndroidHost.start(new Dynamometer(ADDRESS, -48));
      Jamar jamar = host.jamar;
      String now = new SimpleDateFormat("h:mm a").format(new Date());
      host.advance(1);
      assertClock(jamar, now);
      ((TextView) jamar.findViewById(R.id.clockText)).setText("");
      now = new SimpleDateFormat("h:mm a").format(new Date());
      // The label was cleared above, so seeing the time again shows the clock is rewritten on a
      // later tick, not only at start.
      host.advance(1);
      assertClock(jamar, now);

      // The panel sits in the main container with five rows per hand and pounds as the default
      // unit.
      assertEquals(jamar.findViewById(R.id.container), jamar.panelLayout.getParent());
      assertEquals(5, jamar.panelLayout.leftRows.size());
      assertEquals(5, jamar.panelLayout.rightRows.size());
      assertEquals("Standard", text(jamar, R.id.test_button));
      assertEquals("5", text(jamar, R.id.reps_button));
      assertEquals("Left lbs", jamar.panelLayout.titleLeft.getText().toString());
      assertEquals("0.0", text(jamar, R.id.leftMax));
      assertEquals("0.0", text(jamar, R.id.rightCoefVar));
      // No age entered: under 7, so the norms read zero.
      assertEquals("0", text(jamar, R.id.leftNormAvg));
      assertEquals("0", text(jamar, R.id.rightNormCoefVar));
   }

   @Test
   public void loopConnectsIconFollowsLinkAndReconnectsAfterDisconnect()
   {
      AndroidHost host = AndroidHost.start(new Dynamometer(ADDRESS, -48));
      assertFalse(bluetoothOn(host.jamar));
      // The Bluetooth icon stays off until the loop has connected.
      host.advance(8);
      assertTrue(host.dynamometer.isConnected());
      assertTrue(bluetoothOn(host.jamar));

      List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
      // The most recent GATT made for the device is the live link, and it is the one disconnected
      // here.
      shadowOf(gatts.get(gatts.size() - 1)).notifyDisconnection(ADDRESS);
      // Idling delivers the disconnect callback on the main thread before the icon is checked.
      ShadowLooper.idleMainLooper();
      assertFalse(bluetoothOn(host.jamar));

      // The loop scans again once the scan running since the connection (5 s) has ended.
      host.advance(6);
      assertTrue(host.dynamometer.isConnected());
      assertTrue(bluetoothOn(host.jamar));
      // Digit 2 also selects kilograms.
      host.send(2, 100);
      assertEquals("kg", host.jamar.getMeasurement());
   }

   @Test
   public void unitDigitOtherThanOneConvertsToKgAndReconfiguresPanel()
   {
      AndroidHost host = AndroidHost.startConnected();
      Jamar jamar = host.jamar;
      // A non-1 digit switches to kilograms even before a test starts, and both panel titles
      // follow.
      host.send(0, 100);
      assertEquals("kg", jamar.getMeasurement());
      assertEquals("Left kg", jamar.panelLayout.titleLeft.getText().toString());
      assertEquals("Right kg", jamar.panelLayout.titleRight.getText().toString());

      jamar.findViewById(R.id.start_button).performClick();
      host.send(0, 100);   // 100 * 0.453592 = 45.36 -> 45.4
      assertEquals("45.4", jamar.panelLayout.leftRows.get(0));
      // The converted value, not the raw pounds reading, is stored in the rep.
      assertEquals(45.4f, jamar.currentTest.getLeftReps().get(0).getHigh(), 0.001f);

      // Digit 1 switches back to pounds.
      host.send(1, 50);
      assertEquals("lbs", jamar.getMeasurement());
      assertEquals("Left lbs", jamar.panelLayout.titleLeft.getText().toString());
   }

   @Test
   public void readingsDuringStandardTestKeepPeakOfRepAndZeroBelowTwo()
   {
      AndroidHost host = AndroidHost.startConnected();
      Jamar jamar = host.jamar;
      jamar.findViewById(R.id.start_button).performClick();

      host.send(1, 1.5f);
      // Readings under 2 show as 0.0; exactly 2 is kept.
      assertEquals("0.0", jamar.panelLayout.leftRows.get(0));
      host.send(1, 2f);
      assertEquals("2.0", jamar.panelLayout.leftRows.get(0));
      host.send(1, 45.5f);
      host.send(1, 30f);
      // A later, lower reading of 30 does not lower the cell, which keeps the peak of 45.5.
      assertEquals("45.5", jamar.panelLayout.leftRows.get(0));
      assertEquals(45.5f, jamar.currentTest.getLeftReps().get(0).getHigh(), 0.001f);
      // Only the left start cell reads; the right column stays blank.
      assertEquals("", jamar.panelLayout.rightRows.get(0));
   }

   @Test
   public void kgSettingKeptAcrossStopAndNextStart()
   {
      AndroidHost host = AndroidHost.startConnected();
      host.send(0, 100);
      // Stopping the activity saves the unit. ISPOUNDS then holds 0 for kilograms, and the -1
      // default would show that nothing was written.
      host.controller.pause().stop();
      assertEquals(0, host.jamar.getSharedPreferences("JAMAR", Context.MODE_PRIVATE).getInt("ISPOUNDS", -1));

      // A new start with a different device reads the saved setting and begins in kilograms.
      AndroidHost next = AndroidHost.start(new Dynamometer("C0:4A:4D:52:00:02", -48));
      assertEquals("kg", next.jamar.getMeasurement());
   }
}
