/*
 * Exercises the main Jamar screen under Robolectric with native graphics: the text dump of a view
 * tree, the norm chart dialog, the help overlays for each test type and for reports, and sharing a
 * screenshot. Each test takes the activity from startConnected and drives it by clicking views.
 * Where a fragment transaction must settle before the fragment manager is queried, the test idles
 * the main looper first. shownHelpMain counts the visible help_main_1 to help_main_7 views, so the
 * help tests can check that the standard overlays turn on and off together.
 */
package com.belvovik.jamarpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.jamarpro.Singletons.CurrentPatient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Norm chart dialog, help overlays, screenshot and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest
{
   private Jamar jamar;

   @Before
   public void start()
   {
      // Runs before each test, so every test takes the activity from its own startConnected call.
      jamar = AndroidHost.startConnected().jamar;
   }

   @org.junit.Test
   public void viewDumpLogsStyledText()
   {
      RelativeLayout layout = new RelativeLayout(jamar);
      TextView styled = new TextView(jamar);
      // Stored as SPANNABLE, the text comes back from getText as a Spannable rather than a String,
      // so the dump has to log its characters.
      styled.setText(new SpannableString("Left lbs"), TextView.BufferType.SPANNABLE);
      layout.addView(styled);
      new Utilities().getViewChildren("Panel", layout, null, null);
      // The first line logged under the "Panel" tag must hold the label with a tab on each side.
      assertTrue(ShadowLog.getLogsForTag("Panel").get(0).msg.contains("\tLeft lbs\t"));
   }

   @org.junit.Test
   public void normChartOpensAndATapClosesIt()
   {
      jamar.findViewById(R.id.norm_chart_button).performClick();
      // The dialog is added by a fragment transaction; idling runs it so findFragmentByTag can see
      // it.
      ShadowLooper.idleMainLooper();
      DialogFragment chart = (DialogFragment) jamar.getFragmentManager().findFragmentByTag("NORMCHART");
      assertTrue(chart instanceof NormChart);
      assertTrue(chart.getDialog().isShowing());
      // A tap on the chart's root view dismisses it, and once the looper idles the fragment is
      // removed from the manager.
      chart.getView().performClick();
      ShadowLooper.idleMainLooper();
      assertNull(jamar.getFragmentManager().findFragmentByTag("NORMCHART"));
   }

   private int shownHelpMain()
   {
      int shown = 0;
      for (int i = 1; i <= 7; i++)
      {
         // Ids are looked up by resource name, so the count covers exactly help_main_1 through
         // help_main_7.
         int id = jamar.getResources().getIdentifier("help_main_" + i, "id", jamar.getPackageName());
         if (jamar.findViewById(id).getVisibility() == View.VISIBLE)
            shown++;
      }
      return shown;
   }

   @org.junit.Test
   public void helpTogglesTheStandardOverlays()
   {
      View help = jamar.findViewById(R.id.help_button);
      help.performClick();
      assertEquals(View.VISIBLE, jamar.helpView.getVisibility());
      // Turning help on for the standard test shows all seven main overlays.
      assertEquals(7, shownHelpMain());
      help.performClick();
      assertEquals(View.GONE, jamar.helpView.getVisibility());
      assertEquals(0, shownHelpMain());

      help.performClick();
      // With help on, a tap on an unrelated button turns help off as well.
      jamar.findViewById(R.id.sex_button).performClick();
      assertEquals("Another button turns help off", View.GONE, jamar.helpView.getVisibility());
      assertEquals(0, shownHelpMain());
   }

   @org.junit.Test
   public void helpOfOtherTestTypesAndReports()
   {
      View help = jamar.findViewById(R.id.help_button);
      jamar.selectRapidExchange();
      help.performClick();
      // Rapid exchange and five position each show a single image, checked through the drawable
      // resource it was built from.
      assertEquals(R.drawable.help_rapid_exchange, shadowOf(jamar.helpView.getDrawable()).getCreatedFromResId());
      help.performClick();
      assertEquals(View.GONE, jamar.helpView.getVisibility());

      jamar.selectFivePosition();
      help.performClick();
      assertEquals(R.drawable.help_five_position, shadowOf(jamar.helpView.getDrawable()).getCreatedFromResId());
      help.performClick();

      jamar.selectSustained();
      help.performClick();
      // Sustained help uses four overlay views in listHelpView, and the list is emptied when help
      // turns off.
      assertEquals(4, jamar.listHelpView.size());
      help.performClick();
      assertEquals(0, jamar.listHelpView.size());

      // Reports of a patient with no saved test have no chart; their help still shows.
      CurrentPatient.set(null);
      jamar.selectStandard();
      jamar.showReports((View) null);
      help.performClick();
      assertEquals(6, jamar.listHelpView.size());
      help.performClick();
      jamar.showReports((View) null);

      // After acceptAll the patient has a saved test, and reports help still holds six overlays.
      jamar.acceptAll();
      jamar.showReports((View) null);
      help.performClick();
      assertEquals(6, jamar.listHelpView.size());
      help.performClick();
      assertEquals(0, jamar.listHelpView.size());
      // Closing reports help also leaves none of the standard overlays showing.
      assertEquals(0, shownHelpMain());
   }

   @org.junit.Test
   public void screenshotIsSharedThroughTheFileProvider() throws Exception
   {
      // This button takes the screenshot and starts the share flow.
      jamar.findViewById(R.id.imageButton).performClick();

      // The activity started is a chooser that wraps the actual ACTION_SEND intent.
      Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      // Without the read grant, the receiving app could not open the content URI.
      assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
      Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
      assertEquals("content", uri.getScheme());
      assertEquals("com.belvovik.jamarpro.fileprovider", uri.getAuthority());
      assertEquals("screenshot", uri.getPathSegments().get(0));

      // The first path segment "screenshot" corresponds to the screenshot folder under the cache
      // directory, and the last segment is the file name.
      File shot = new File(new File(jamar.getCacheDir(), "screenshot"), uri.getLastPathSegment());
      try (InputStream in = new FileInputStream(shot))
      {
         // A JPEG file begins with the bytes 0xFF 0xD8, so the file is checked to be a real JPEG.
         assertEquals("JPEG start", 0xFF, in.read());
         assertEquals(0xD8, in.read());
      }
   }
}
