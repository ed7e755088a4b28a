package com.belvovik.jamarpro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs Jamar under Robolectric with the dynamometer stand-in in range, lets the
 * one-second loop scan and connect, sends the readings given in -Dreadings (comma separated, in
 * the unit of -Dunit, 1 for pounds), then prints the main screen's texts and writes a PNG of the
 * window to target/jamar-start.png. It taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JamarStart
{
   @Test
   public void run() throws Exception
   {
      AndroidHost host = AndroidHost.startConnected();
      // With no -Dunit given, the unit is 1; a value that is not an integer stops the run with a
      // NumberFormatException.
      int unit = Integer.parseInt(System.getProperty("unit", "1"));
      // An unset -Dreadings splits into one empty string, which the blank check skips, so no
      // reading is sent; "12.5, ,30" sends 12.5 and 30.
      for (String reading : System.getProperty("readings", "").split(","))
      {
         if (!reading.isBlank())
            host.send(unit, Float.parseFloat(reading.trim()));
      }
      // Lets delayed main-thread work due within the next second run before the screen is read.
      host.advance(1);

      Jamar jamar = host.jamar;
      // Judged from the resource the button's drawable was created from, not from the service's
      // state.
      boolean connected = AndroidHost.bluetoothOn(jamar);
      StringBuilder out = new StringBuilder("\n== Jamar main screen ==\n");
      out.append("Bluetooth: ").append(connected ? "connected to " + host.dynamometer.address : "not connected").append('\n');
      line(out, jamar, "Clock", R.id.clockText, R.id.dateText);
      line(out, jamar, "Test", R.id.test_button);
      line(out, jamar, "Reps", R.id.reps_button);
      out.append("Grip: position ").append(jamar.gripPosition).append('\n');
      line(out, jamar, "Test hand / start hand", R.id.test_hand_button, R.id.start_hand_button);
      line(out, jamar, "Gender / age", R.id.sex_button, R.id.ageField);
      out.append("Unit: ").append(jamar.getMeasurement()).append('\n');
      out.append("Results left: ").append(jamar.panelLayout.leftRows).append('\n');
      out.append("Results right: ").append(jamar.panelLayout.rightRows).append('\n');
      line(out, jamar, "Left max/avg/min/SD/CoV", R.id.leftMax, R.id.leftAvg, R.id.leftMin, R.id.leftStdDev, R.id.leftCoefVar);
      line(out, jamar, "Right max/avg/min/SD/CoV", R.id.rightMax, R.id.rightAvg, R.id.rightMin, R.id.rightStdDev, R.id.rightCoefVar);
      line(out, jamar, "Left norm mean/SD/CoV", R.id.leftNormAvg, R.id.leftNormStdDev, R.id.leftNormCoefVar);
      line(out, jamar, "Right norm mean/SD/CoV", R.id.rightNormAvg, R.id.rightNormStdDev, R.id.rightNormCoefVar);
      File png = host.screenshot(new File("target/jamar-start.png"));
      out.append("Screen: ").append(png.getAbsolutePath()).append('\n');
      System.out.println(out);
   }

   /**
    * Joins the label and each view's text with single spaces, e.g. "Gender / age: Male 45" for the
    * sex button and age field.
    */
   private static void line(StringBuilder out, Jamar jamar, String label, int... ids)
   {
      out.append(label).append(':');
      for (int id : ids)
         out.append(' ').append(AndroidHost.text(jamar, id));
      out.append('\n');
   }
}
