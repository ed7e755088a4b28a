/*
 * Covers saving and the stored-results dialog. recordStandard runs a two-rep standard test by
 * clicks and readings. acceptAll then writes a CSV into Jamar.jamarFolder, puts its name first in
 * savedFiles and stores that list serialized in the "JAMAR" preferences. The stored-results tests
 * write CSVs directly, register them with addFile, open StoredResults and press Send or Delete.
 * send checks the share intent, then pulls each PDF page's text rows from its content streams as y
 * position and text. Two of the tests run under a decimal-comma locale to check that numbers keep
 * points in the files.
 */
package com.belvovik.jamarpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;


import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Accept All & Save and stored results; rules: the CSV-to-PDF summary, removeFile. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndStoredResultsTest
{
   /** Starts a standard test and records L1 30, R1 40, L2 50, R2 60 (lbs) through the stand-in. */
   static Test recordStandard(AndroidHost host)
   {
      // Start, then peaks 30, 40, 50 and 60 for L1, R1, L2 and R2; acceptValue(null) before each
      // peak after the first moves to the next cell.
      host.jamar.findViewById(R.id.start_button).performClick();
      for (int peak = 30; peak <= 60; peak += 10)
      {
         if (peak > 30)
            host.jamar.acceptValue(null);
         // Each cell gets peak - 5 and then the peak, and keeps the higher reading.
         host.send(1, peak - 5);
         host.send(1, peak);
      }
      // The test just recorded, the one acceptAll saves next.
      return host.jamar.currentTest;
   }

   @org.junit.Test
   public void acceptAllWritesCsvListsItNewestFirstAndKeepsTheTest() throws Exception
   {
      // A locale with a decimal comma still writes points, so the comma only separates cells.
      AndroidHost.withDecimalComma(SaveAndStoredResultsTest::acceptAllTwiceAndRestart);
   }

   private static void acceptAllTwiceAndRestart() throws Exception
   {
      AndroidHost host = AndroidHost.startConnected();
      Jamar jamar = host.jamar;
      ((EditText) jamar.findViewById(R.id.ageField)).setText("45");
      jamar.txtPatientNameFree.setText("Ann Lee");
      jamar.findViewById(R.id.sex_button).performClick();
      Test recorded = recordStandard(host);
      jamar.acceptAll();
      // After each acceptAll the new name is at index 0, so expected lists the two files newest
      // first.
      String first = jamar.savedFiles.get(0);
      jamar.acceptAll();
      List<String> expected = List.of(jamar.savedFiles.get(0), first);

      // The files go under Download/Jamar.
      assertTrue(Jamar.jamarFolder.getPath().endsWith("/Download/Jamar"));
      // The free edition names the file and the row after the name typed into the free field.
      assertTrue(first.endsWith("-Ann Lee-Standard.csv"));
      // Date and time come from the test's own date in this pattern, whose comma splits them into
      // the Date and Time cells.
      String when = new SimpleDateFormat("MMM dd yyyy,HH:mm").format(recorded.getTestDate());
      // Left 30 and 50 give max 50, avg 40, min 30, SD 10 (each deviation 10, divided by the
      // count) and CoV 10/40 = 0.25. Right 40 and 60 give 60, 50, 40, 10 and 0.20. Three empty rep
      // cells follow each hand's values.
      assertEquals("Test Name,Date,Time,Name,Gender,Age,Grip,Start Hand,Left Rep 1,Left Rep 2,Left Rep 3,Left Rep 4,"
              + "Left Rep 5,Left Max,Left Avg,Left Min,Left SD,Left Coef Var,Right Rep 1,Right Rep 2,Right Rep 3,"
              + "Right Rep 4,Right Rep 5,Right Max,Right Avg,Right Min,Right SD,Right Coef Var\n"
              + "Standard," + when + ",Ann Lee,Male,45,5,Left,30.0,50.0,,,,50.00,40.00,30.00,10.00,0.25,"
              + "40.0,60.0,,,,60.00,50.00,40.00,10.00,0.20\n",
              Files.readString(new File(Jamar.jamarFolder, first).toPath()));
      // The preference holds the same names in the same order.
      assertEquals(expected, savedInPreferences(jamar));
      assertTrue(CurrentPatient.get().getTests().contains(recorded));

      // After the activity is recreated, the new instance must hold the same list, newest first.
      host.controller.recreate();
      assertEquals(expected, host.controller.get().savedFiles);
   }

   @org.junit.Test
   public void storedResultsSendsChosenCsvWithPdfSummaryAndDeletesResolvingIndexesFirst() throws Exception
   {
      AndroidHost host = AndroidHost.startConnected();
      // a.csv, then the recorded test's file, then c.csv; newest first, they sit at positions 2, 1
      // and 0.
      save(host.jamar, "a.csv", "x\n");
      recordStandard(host);
      host.jamar.acceptAll();
      String csv = host.jamar.savedFiles.get(0);
      save(host.jamar, "c.csv", "x\n");
      StoredResults dialog = show(host.jamar);
      ListView list = dialog.getView().findViewById(R.id.savedFilesView);
      assertEquals(csv, list.getItemAtPosition(1));

      // With only the recorded file checked, Send shares it together with the summary PDF.
      list.setItemChecked(1, true);
      // skip(6) drops the date, time, type, name, gender and age rows, and split(" ", 2)[1]
      // removes each row's y position.
      assertEquals(List.of("Start Hand: Left", "Grip: 5", "Left Values: (30.0) (50.0) ",
              "Right Values: (40.0) (60.0) ", "Left Calculations:",
              "Max: 50.00; Avg: 40.00; Min: 30.00; Std Dev: 10.00; Coef Var: 0.25; ", "Right Calculations:",
              "Max: 60.00; Avg: 50.00; Min: 40.00; Std Dev: 10.00; Coef Var: 0.20; "),
              send(host.jamar, dialog, csv).get(0).stream().skip(6).map(s -> s.split(" ", 2)[1]).toList());

      // Positions 0 and 2 are both resolved to names before either entry is removed.
      list.setItemChecked(1, false);
      list.setItemChecked(0, true);
      list.setItemChecked(2, true);
      // If position 0 were removed first, the list would shrink to two entries and position 2
      // would no longer exist.
      dialog.getView().findViewById(R.id.deleteButton).performClick();
      assertEquals(List.of(csv), savedInPreferences(host.jamar));
      assertEquals(1, list.getCount());
      // Checks are cleared, so no check stays on a shifted position.
      assertEquals(0, list.getCheckedItemCount());
      // The unchecked file stays on disk.
      assertTrue(new File(Jamar.jamarFolder, csv).exists());
      assertFalse(new File(Jamar.jamarFolder, "a.csv").exists() || new File(Jamar.jamarFolder, "c.csv").exists());
   }

   @org.junit.Test
   public void pdfSummaryHasOnlyPresentSectionsInRowsAndPages() throws Exception
   {
      Jamar jamar = AndroidHost.startConnected().jamar;
      // Three identical sustained-grip files; saved as S3, S2, S1, they list newest first as S1,
      // S2, S3.
      for (String name : new String[]{"S3.csv", "S2.csv", "S1.csv"})
         save(jamar, name, "Test Name,Date,Time,Name,Gender,Age,Grip,Sec,Left Peak Force,Left Fatigue(%),"
                 + "Right Peak Force\nSustained Grip,Mar 04 2025,15:05,Ann,F,40,2,10,50,20,60\n");
      // Rep 2 and rep 4 are empty and must be left out of the values row; there are no Grip, Sec
      // or right columns.
      save(jamar, "gaps.csv", "Test Name,Date,Time,Name,Gender,Age,Left Rep 1,Left Rep 2,Left Rep 3,Left Rep 4\n"
              + "Standard,Mar 05 2025,09:30,Bob,M,51,30.0,,32.0,\n");
      // A header without any data row.
      save(jamar, "bad.csv", "Test Name,Date,Time\n");
      StoredResults dialog = show(jamar);
      ListView list = dialog.getView().findViewById(R.id.savedFilesView);

      // List: bad, gaps, S1, S2, S3. Rows step 18 pt down from 870; bare increments leave blank rows.
      list.setItemChecked(1, true);
      list.setItemChecked(2, true);
      // gaps.csv's last row is at 726 and S1 starts at 672, three 18-pt steps lower, so two blank
      // rows separate the files. The sections a file lacks, such as Grip or the right hand, leave
      // no row.
      assertEquals(List.of(List.of("870 Date: Mar 05 2025", "852 Time: 09:30", "834 Test Type: Standard",
              "798 Patient Name: Bob", "780 Patient Gender: M", "762 Patient Age: 51",
              "726 Left Values: (30.0) (32.0) ", "672 Date: Mar 04 2025", "654 Time: 15:05",
              "636 Test Type: Sustained Grip", "600 Patient Name: Ann", "582 Patient Gender: F",
              "564 Patient Age: 40", "546 Grip: 2", "528 Sec: 10", "492 Left Values:",
              "474 Left Peak Force: 50; Left Fatigue(%): 20; ",
              "438 Right Values:", "420 Right Peak Force: 60; ")),
              send(jamar, dialog, "gaps.csv", "S1.csv"));

      // A second send in the same dialog starts again at the top; the row after 45 starts page 2.
      list.setItemChecked(1, false);
      list.setItemChecked(3, true);
      list.setItemChecked(4, true);
      List<List<String>> pages = send(jamar, dialog, "S1.csv", "S2.csv", "S3.csv");
      // Each sustained file spans 870 to 618, so S2 starts at 564 and S3 at 258. S3's Left Peak
      // Force row sits at 60, and the blank row after it would fall at 42, below 45. That blank
      // opens page 2 at 870, so Right Values lands at 852.
      assertEquals("870 Date: Mar 04 2025", pages.get(0).get(0));
      assertEquals(List.of("852 Right Values:", "834 Right Peak Force: 60; "), pages.get(1));

      // A CSV without a data row aborts the whole share.
      for (int i = 0; i < 5; i++)
         list.setItemChecked(i, i == 0);
      // Only position 0, bad.csv, is checked now.
      dialog.getView().findViewById(R.id.sendButton).performClick();
      // No chooser is started, and the only result is the failure toast.
      assertNull(shadowOf(jamar).getNextStartedActivity());
      assertEquals("Sharing results failed", ShadowToast.getTextOfLatestToast());
   }

   private static Object savedInPreferences(Jamar jamar) throws Exception
   {
      // Deserializes the "JAMARSAVED" string of the "JAMAR" preferences to compare it with
      // savedFiles.
      return ObjectSerializer.deserialize(jamar.getSharedPreferences("JAMAR", 0).getString("JAMARSAVED", ""));
   }

   private static void save(Jamar jamar, String name, String content) throws Exception
   {
      // Writes the file into jamarFolder, then registers its name with addFile so the dialog lists
      // it.
      Files.write(new File(Jamar.jamarFolder, name).toPath(), content.getBytes());
      jamar.addFile(name);
   }

   private static StoredResults show(Jamar jamar) throws Exception
   {
      StoredResults dialog = new StoredResults();
      // Shown through the framework FragmentManager; idling the looper lets the dialog build its
      // view before the tests look up its list.
      dialog.show(jamar.getFragmentManager(), "TAG");
      ShadowLooper.idleMainLooper();
      return dialog;
   }

   /** Taps Send, checks the share holds the CSVs and the PDF; returns the PDF's "y text" rows per page. */
   private static List<List<String>> send(Jamar jamar, StoredResults dialog, String... csvs) throws Exception
   {
      dialog.getView().findViewById(R.id.sendButton).performClick();
      // The started intent carries the share in EXTRA_INTENT, as a chooser intent does.
      Intent share = shadowOf(jamar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
      ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      // The chosen CSVs come first in list order, with the PDF last.
      assertEquals(Stream.concat(Stream.of(csvs), Stream.of("Jamar Results Summary.pdf")).toList(),
              uris.stream().map(Uri::getLastPathSegment).toList());

      // ISO-8859-1 maps each byte to one char, so the PDF's bytes survive as a string for the
      // regexes.
      String pdf = new String(Files.readAllBytes(new File(jamar.getCacheDir(), "Jamar Results Summary.pdf").toPath()),
              StandardCharsets.ISO_8859_1);
      List<List<String>> pages = new ArrayList<>();
      // Each content stream is one page; DOTALL lets the lazy match span lines up to the nearest
      // endstream.
      Matcher stream = Pattern.compile("\\bstream\n(.*?)endstream", Pattern.DOTALL).matcher(pdf);
      while (stream.find())
      {
         List<String> rows = new ArrayList<>();
         // Captures the number just before Tm, the text matrix's last operand and so the y
         // position, and the string in parentheses before Tj, allowing backslash escapes inside
         // it.
         Matcher text = Pattern.compile("(-?\\d+) Tm\\s*\\(((?:\\\\.|[^\\\\)])*)\\) Tj").matcher(stream.group(1));
         // Each escape such as \( is unescaped, so the rows read "(30.0)" as the page shows it.
         while (text.find())
            rows.add(text.group(1) + " " + text.group(2).replaceAll("\\\\(.)", "$1"));
         pages.add(rows);
      }
      return pages;
   }
}
