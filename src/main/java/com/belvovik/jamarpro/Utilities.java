/*
 * Static helpers for building a Test with the same settings as an earlier one, saving a view as a
 * JPEG or bitmap, writing a PDFWriter's text to a file, formatting numbers to tenths and
 * converting dp to pixels. getPatientTests walks each matching Patient, its Tests and each Test's
 * left and right Reps, logging them as tab-separated lines under the tag DBInfo. getViewChildren
 * recursively logs a layout's child views, keeping its depth and visit count in instance fields,
 * so it alone needs a Utilities object.
 */
package com.belvovik.jamarpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.jamarpro.models.Patient;
import com.belvovik.jamarpro.models.Rep;
import com.belvovik.jamarpro.models.Test;
import com.belvovik.jamarpro.models.Value;

import com.belvovik.pdf.PDFWriter;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utilities {

    /**
     * reps goes both to Test.create and to setTotalReps; rep time and grip position are set on the
     * new test afterwards.
     */
    public static Test createNewTest(Test.TestType testType, Test.TestHand selectedHand, Test.Hand startingHand, int reps, int testTime, int gripPosition) {
        final Test test = Test.create(testType, selectedHand, startingHand, reps);
        test.setRepTime(testTime);
        test.setTotalReps(reps);
        test.setGripPosition(gripPosition);

        return test;
    }

    /**
     * Only the type, both hands, rep count, rep time and grip are passed on, so none of the old
     * test's reps or values are copied.
     */
    public static Test createNewTestFromOld(Test oldTest) {
        return createNewTest(
                oldTest.getTestType(),
                oldTest.getTestHand(),
                oldTest.getStartHand(),
                oldTest.getTotalReps(),
                oldTest.getRepTime(),
                oldTest.getGripPosition());
    }

    public static File makeScreenShot(File storageDir, View currentViewToTakeScreenshotOf) {

        Date now = new Date();
        // Names the file by month abbreviation, day, year and 24-hour time without a colon, in the
        // default locale, so two shots in the same minute get the same name and the later
        // overwrites the earlier.
        java.text.DateFormat df = new SimpleDateFormat("MMM dd yyyy HHmm");
        String timeStampScreenShotFileDesignator = df.format(now);

        File f1 = null;
        String timeStampScreenShotFileDesignatorPlusDirectory = storageDir.toString() + "/screenshot/" + timeStampScreenShotFileDesignator + ".jpg";
        // Cuts the path back at its last slash, leaving storageDir plus /screenshot as the
        // directory to create.
        String dirOnly = timeStampScreenShotFileDesignatorPlusDirectory.substring(0, timeStampScreenShotFileDesignatorPlusDirectory.lastIndexOf("/"));

        try {
            File dirFileForScreenShot = new File(dirOnly);
            // mkdirs returns false when the directory already exists, so its result is not checked
            // and writing goes ahead.
            boolean doSuccess = dirFileForScreenShot.mkdirs();

            String filenameWithPath = timeStampScreenShotFileDesignatorPlusDirectory;

            // The cache must be on for getDrawingCache to give a bitmap; if it still gives null,
            // createBitmap throws and the catch below returns null.
            currentViewToTakeScreenshotOf.setDrawingCacheEnabled(true);
            Bitmap bm = Bitmap.createBitmap(currentViewToTakeScreenshotOf.getDrawingCache());
            currentViewToTakeScreenshotOf.setDrawingCacheEnabled(false);

            f1 = new File(filenameWithPath);
            try (FileOutputStream fos = new FileOutputStream(f1)) {
                // Quality 100 keeps the most detail; a false return from compress becomes an
                // exception so the file is not returned.
                if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw new IOException("JPEG not written");
                fos.flush();
            }

        } catch (Exception e) {
            // On any failure no file is returned, so the caller shares nothing.
            Log.e("makeScreenShot", e.getMessage());
            f1 = null;
        }
        return f1;

    }

    public static void outputDatabase() {
        boolean includeCurrentTests = false; //false unless output during test taking
        // With false, getPatientTests matches isAnonymous == false, so only non-anonymous patients
        // are logged.
        getPatientTests(includeCurrentTests);


    }

    private static void getPatientTests(boolean includeCurrentTests) {

        // Builds the heading row once, then for each patient logs a summary line and, when the
        // patient has tests, the heading, one line of settings per test and paired Left/Right
        // lines per rep index; everything goes to Log.d and nothing is returned.
        String[] headingNames = {"Test Type", "Test Date", "Test Hand", "Start Hand", "Reps", "RepTime", "Grip"};
        String headingString = "";
        String repsString = "\t";
        String patient = "";


        Realm mRealm = Realm.getDefaultInstance();

        // Each heading is followed by a tab, so the row ends with a trailing tab.
        for (int i = 0; i < headingNames.length; i++) {
            headingString += headingNames[i] + "\t";
        }

        // The leading tab lines the heading up with the tab-indented test lines logged under it.
        repsString += headingString;


        // The flag is matched exactly: true selects only anonymous patients, false only the
        // others.
        RealmResults<Patient> allPatients = mRealm.where(Patient.class).equalTo("isAnonymous", includeCurrentTests).findAll();

        for (int p = 0; p < allPatients.size(); p++) {
            Patient currentPatient = allPatients.get(p);
            RealmList<Test> allTestsForThisPatient = currentPatient.getTests();
            //Log patient name
            patient = "\t" + "Patient: " + currentPatient.getName();
            if (allTestsForThisPatient.size() > 0) {
                patient += " (" + allTestsForThisPatient.size() + " test(s) found)";
            } else {
                patient += " (no tests found)";
            }
            Log.d("DBInfo", patient);
            if (allTestsForThisPatient.size() > 0) {
                //Log heading
                Log.d("DBInfo", repsString);

                for (int t = 0; t < allTestsForThisPatient.size(); t++) {
                    String tests = "";

                    // A raw list holds strings together with the int rep count and rep time, which
                    // string concatenation turns into text.
                    ArrayList headings = new ArrayList();
                    Test currentTest = allTestsForThisPatient.get(t);

                    headings.add(currentTest.getTestName());
                    Date testDate = currentTest.getTestDate();
                    java.text.DateFormat df = new SimpleDateFormat("MMM dd yyyy HHmm");

                    String reportDate = df.format(testDate);

                    headings.add(reportDate);
                    headings.add(currentTest.getTestHandString());
                    headings.add(currentTest.getStartHandString());
                    headings.add(currentTest.getTotalReps());
                    headings.add(currentTest.getRepTime());
                    headings.add(currentTest.getGripPositionString());


                    for (int i = 0; i < headings.size(); i++) {
                        // Each field is followed by a space and a tab.
                        tests += headings.get(i) + " \t";
                    }

                    tests = "\t" + tests;


                    Log.d("DBInfo", tests);

                    int totalReps = 0;
                    // Loops to the longer of the two sides so no rep is skipped; 3 left and 2
                    // right reps give indices 0 to 2.
                    if (currentTest.getLeftReps().size() > currentTest.getRightReps().size()) {
                        totalReps = currentTest.getLeftReps().size();
                    } else {
                        totalReps = currentTest.getRightReps().size();
                    }

                    //Log:  Left Reps
                    for (int r = 0; r < totalReps; r++) {
                        String rep = "";
                        // Printed rep numbers start at 0.
                        rep = "\t" + "Left" + "  " + "Rep " +  r + ": ";
                        // When this side has fewer reps, get(r) throws and the empty catch leaves
                        // only the label, such as Left  Rep 2: with no values.
                        try {
                            Rep currentRep = currentTest.getLeftReps().get(r);
                            RealmList<Value> values = currentRep.getValues();
                            for (Value v : values) {
                                rep += v.get() + " ";
                            }
                            if (!currentRep.getIncluded()) {
                                // (X) marks a rep whose included flag is false; getIncluded treats
                                // a missing flag as included.
                                rep += "(X)";
                            }
                        } catch (Exception e) {
                        }

                        Log.d("DBInfo", rep);

                        //Log:  Right Reps
                        rep = "\t" + "Right " + "Rep " +  r + ": ";

                        try {
                            Rep currentRep = currentTest.getRightReps().get(r);
                            RealmList<Value> values = currentRep.getValues();
                            for (Value v : values) {
                                rep += v.get() + " ";
                            }
                            if (!currentRep.getIncluded()) {
                                rep += "(X)";
                            }

                        } catch (Exception e) {
                        }

                        Log.d("DBInfo", rep);

                    }


                }


            }


        }


    }

    //Utility function for individual Screen shot of view
    public static Bitmap getBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        // RGB_565 has no alpha channel, so transparent areas need a backdrop; a view of zero width
        // or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // Paints the view's background first, or white when it has none, so the view draws over an
        // opaque base.
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        // Draws the view and its children onto the bitmap at the view's current size.
        view.draw(canvas);
        return bitmap;
    }


    //Generic routine to take PDFWriter instance and write out to file specified by fileNameToCreate;
    //a failure to write reaches the caller
    public static void outputToPdf(File fileLocation, String fileNameToCreate, PDFWriter mPDFWriter) throws IOException {
        String docHTML;
        // fileLocation must already exist, since createNewFile does not make parent directories.
        File newFile = new File(fileLocation, fileNameToCreate);

        try {
            // An old file of the same name is removed first; a failure here is only printed and
            // the method goes on.
            if (newFile.exists()) {
                newFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Its IOException reaches the caller, as does one from opening or writing the stream.
        newFile.createNewFile();


        //Write the document content
        String currentHTMLString = mPDFWriter.asString();
        try (FileOutputStream currentPDFFileStream = new FileOutputStream(newFile)) {
            docHTML = currentHTMLString;

            // ISO-8859-1 turns each character below 256 into one byte; any other character is
            // written as '?'.
            byte[] bytes = docHTML.getBytes("ISO-8859-1");
            currentPDFFileStream.write(bytes);
        }
    }

    /**
     * Parses the string, then formats to at most one decimal with half-even rounding and no
     * trailing zero: "2.25" gives 2.2, "2.26" gives 2.3, "4.0" gives 4. A null or unparsable
     * string is caught and yields an empty string.
     */
    public static String dblToStrToTenths(String numberasString) {
        String numberAsTenths = "";
        try {
            // A point in every locale, since the value goes into a comma-separated row.
            DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
            numberAsTenths = df.format(Double.parseDouble(numberasString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberAsTenths;
    }

    /**
     * Same formatting without the parse step, so 7.04 gives 7 and -1.96 gives -2.
     */
    public static String dblToStrToTenths(double numberAsDouble) {
        String numberAsTenths = "";
        try {
            // A point in every locale, since the value goes into a comma-separated row.
            DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
            numberAsTenths = df.format(numberAsDouble);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberAsTenths;
    }

    /**
     * Multiplies dp by the screen density and rounds to the nearest pixel: at density 2.0, 16 dp
     * gives 32 px.
     */
    public static int dpi(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
    /**
     * Keeps fractional sizes until rounding: at density 1.5, 1.3 dp gives 1.95, rounded to 2 px.
     */
    public static int dpi(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }


    /**
     * Counts every child visited by getViewChildren across all calls on this object; it is never
     * reset.
     */
    private int totalViews = 0;
    /**
     * Nesting depth, raised on entering getViewChildren and lowered on leaving, so the top
     * container's children log at 1.
     */
    private int viewLevel = 0;

    //Utility function to loop through all child views and list out values and fonts
    public void getViewChildren(String parentViewName, RelativeLayout relativeLayout, LinearLayout linearLayout, ListView panelListView) {

        // Callers pass one container and null for the others; the count comes from the one that is
        // set and stays 0 when all three are null.
        int childCount = 0;
        childCount =  (relativeLayout != null) ? relativeLayout.getChildCount() : 0;
        childCount =  (linearLayout != null) ? linearLayout.getChildCount() : childCount;
        childCount =  (panelListView != null) ? panelListView.getChildCount() : childCount;


        String parentLevelText = "";
        String viewType = "";
        // These keep their last value between iterations; they are logged only for the text views
        // that set them.
        Float viewFontSize = 0f;
        Float viewTextScaleX = 0f;
        viewLevel++;
        View currentView = null;

        for (int i = 0; i < childCount; i++) {
            totalViews++;
            boolean doDisplay = false;
            currentView = (relativeLayout != null) ? relativeLayout.getChildAt(i) : null;
            currentView = (panelListView != null) ? panelListView.getChildAt(i) : currentView;
            currentView = (linearLayout != null) ? linearLayout.getChildAt(i) : currentView;
            // Dispatch is on the exact class name, so a subclass with another name matches no case
            // and is neither logged nor descended into.
            viewType = currentView.getClass().getSimpleName();
            Integer viewWidth = currentView.getWidth();
            Integer viewHeight = currentView.getHeight();
            Object viewDataForParsing = currentView.getTag();
            // A missing tag is logged as an empty field.
            String viewTag = (viewDataForParsing != null) ? viewDataForParsing.toString() : "";

            Integer viewTop = currentView.getTop();
            Integer viewPaddingTop = currentView.getPaddingTop();
            Integer viewPaddingLeft = currentView.getPaddingLeft();
            Integer viewPaddingRight = currentView.getPaddingRight();
            // Always one tab; depth appears only as the viewLevel number on text-view lines.
            String viewLevelDots = "\t";
            String intermediateHeader = viewLevelDots + "Child " + i + "\t" + viewType + "\t" + viewTag + "\t" + viewWidth.toString() + "\t" + viewHeight.toString();
            String intermediateLine = viewLevelDots + viewTop.toString() + "\t" + viewPaddingTop.toString() + "\t" + viewPaddingLeft.toString() + "\t" + viewPaddingRight.toString();

            switch (viewType) {
                case "RelativeLayout":
                    Log.d(parentViewName, intermediateHeader + intermediateLine);
                    // Each recursive call passes exactly one container, the other two null.
                    getViewChildren("RelativeLayout", (RelativeLayout) currentView, null, null);
                    break;

                // PanelLayout and PanelActionLayout are cast to RelativeLayout, so they must
                // extend it or the cast throws ClassCastException.
                case "PanelLayout":
                    Log.d(parentViewName, intermediateHeader + intermediateLine);
                    getViewChildren("PanelLayout", (RelativeLayout) currentView, null, null);
                    break;

                case "PanelActionLayout":
                    Log.d(parentViewName, intermediateHeader + intermediateLine);
                    getViewChildren("PanelActionLayout", (RelativeLayout) currentView, null, null);
                    break;

                case "LinearLayout":
                    Log.d(parentViewName, intermediateHeader + intermediateLine);
                    getViewChildren("LinearLayout", null, (LinearLayout) currentView, null);
                    break;
                // A ListView has only its currently laid-out rows as children, so rows off screen
                // are not logged.
                case "ListView":
                    Log.d(parentViewName, intermediateHeader + intermediateLine);
                    Integer viewTopListView = currentView.getTop();
                    getViewChildren("ListView", null, null, (ListView) currentView);
                    break;

                case "Button":
                    doDisplay = true;
                    Button bview = (Button) currentView;
                    try {
                        parentLevelText = bview.getText().toString();
                    } catch (Exception ex) {
                        String exceptNow = ex.getMessage();
                    }
                    // getTextSize gives the size in pixels, not sp.
                    viewFontSize = bview.getTextSize();
                    viewTextScaleX = bview.getTextScaleX();
                    break;

                case "EditText":
                    doDisplay = true;
                    EditText eview = (EditText) currentView;
                    parentLevelText = eview.getText().toString();
                    viewFontSize = eview.getTextSize();
                    viewTextScaleX = eview.getTextScaleX();
                    Integer viewLocation = eview.getTop();
                    Integer viewPaddingRelative = eview.getPaddingTop();
                    break;

                case "TextView":
                    doDisplay = true;
                    TextView tview = (TextView) currentView;
                        // toString also takes styled text such as a Spanned.
                        parentLevelText = tview.getText().toString();
                        viewFontSize = tview.getTextSize();
                        viewTextScaleX = tview.getTextScaleX();
                        break;

            }

            if (doDisplay) {
                // Text views get depth, text, size and scale appended; layouts were already logged
                // in their case without these.
                Log.d(parentViewName, intermediateHeader + intermediateLine + "\t" + viewLevel + "\t" + parentLevelText + "\t" + viewFontSize.toString() + "\t" + viewTextScaleX.toString());
            }
        }
        // Restores the depth on return so this container's siblings log at the parent's level.
        viewLevel--;
    }



}
