/*
 * Lists the saved result CSV files in a multiple-choice dialog and either shares the checked ones
 * or deletes them. Sharing copies each checked CSV into the app cache and exposes it through
 * FileProvider. At the same time it appends a text summary of that CSV's first data row to the PDF
 * held in pdfContent, and then writes, caches and shares the PDF in the same chooser intent. The
 * PDF fields are shared state: the send handler creates a fresh writer and resets pdfRowNum,
 * readCsvCreatePdf adds rows through pdfAddTextRow, and checkForPageOverflow starts a new page
 * when rows run out. Delete hands the checked positions to the activity's removeFile together with
 * the list adapter.
 */
package com.belvovik.jamarpro;

import android.app.DialogFragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.belvovik.pdf.PDFWriter;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class StoredResults extends DialogFragment {

    final String TAG = "StoredResults";

    /**
     * PDF layout: the first row sits at y = pdfTop and each later row is pdfRowHeight lower, so
     * row n is drawn at 870 - 18n, always at x = pdfLeft in pdfFontSize.
     */
    int pdfTop = 870;
    int pdfRowHeight = 18;
    int pdfLeft = 28;
    int pdfFontSize = 12;
    /**
     * Index of the next row on the current page, reset to 0 for each new document and each new
     * page. A bare increment elsewhere leaves one blank row.
     */
    int pdfRowNum = 0;
    /**
     * Created anew on each send, so summaries from an earlier share never carry over.
     * pdfAddTextRow needs it set first.
     */
    PDFWriter pdfContent;


    public StoredResults (){
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.stored_results_layout, container, false);

        // TOP|LEFT gravity makes x and y offsets from the top-left corner, here Utilities.dpi of
        // 10 and 200. requestFeature must come before the dialog content is set, which for a
        // DialogFragment happens after onCreateView.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = Utilities.dpi(getActivity(), 10);
        params.y = Utilities.dpi(getActivity(), 200);
        window.requestFeature(Window.FEATURE_NO_TITLE);

        window.setAttributes(params);

        // The host must be Jamar. Its savedFiles list backs the adapter, and list positions index
        // into that list.
        Jamar jamarActivity = (Jamar) getActivity();

        final ListView savedFilesView = view.findViewById(R.id.savedFilesView);
        final ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, jamarActivity.savedFiles);
        savedFilesView.setAdapter(arrayAdapter);

        savedFilesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });

        Button sendButton = view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jamar jamarActivity = (Jamar) getActivity();

                // getCheckedItemPositions maps list position to checked state, and an entry can
                // hold false, so below only entries whose value is true are used.
                SparseBooleanArray selected = savedFilesView.getCheckedItemPositions();
                ArrayList<Uri> uris= new ArrayList<>();

                // With an empty array there is nothing to share, so no PDF or intent is made.
                if (selected.size() <= 0)  return;

                // A new writer for each send, with pdfRowNum back at the top of the first page.
                pdfContent  = new PDFWriter(612, 936);
                pdfRowNum = 0;
                pdfContent .setFont("Type1", "Times-Roman", "WinAnsiEncoding");

                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    ClipData clipData = new ClipData(ClipData.newRawUri("", null));

                    // SparseBooleanArray keys come in ascending order, so files are shared and
                    // summarized in list order. Each CSV is copied for sharing before its summary
                    // is added to the PDF.
                    for (int r = 0; r < selected.size(); r++) {
                        int key = selected.keyAt(r);
                        if (selected.valueAt(r)) {
                            // Share the csv itself
                            File myCsvFile = new File(Jamar.jamarFolder, jamarActivity.savedFiles.get(key));
                            // The copy in the cache directory is what gets shared, not the file in
                            // Jamar.jamarFolder. The authority string must match the FileProvider
                            // declared for the app.
                            File csvCacheFile = cacheMyFile(myCsvFile);
                            Uri csvUri = FileProvider.getUriForFile(Objects.requireNonNull(jamarActivity), jamarActivity.getPackageName() + ".fileprovider", csvCacheFile);
                            uris.add(csvUri);

                            // Each URI goes into both EXTRA_STREAM and the ClipData, because the
                            // read grant added below applies to the URIs the clip data carries.
                            clipData.addItem(new ClipData.Item(csvUri));

                            // Add its summary to the pdf
                            readCsvCreatePdf(myCsvFile);

                        }
                    }
                    // Written after the loop so the PDF holds the summaries of every checked file.
                    // It is then copied to the cache and shared the same way as the CSVs.
                    Utilities.outputToPdf(Jamar.jamarFolder, "Jamar Results Summary.pdf", pdfContent);

                    File myFile = new File(Jamar.jamarFolder, "Jamar Results Summary.pdf");
                    File cacheFile = cacheMyFile(myFile);
                    Uri myUri = FileProvider.getUriForFile(Objects.requireNonNull(jamarActivity), jamarActivity.getPackageName() + ".fileprovider", cacheFile);
                    uris.add(myUri);

                    clipData.addItem(new ClipData.Item(myUri));

                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Jamar Results");
                    // setFlags replaces all flags, so the read grant has to be added afterwards
                    // with addFlags, as the lines below do.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setClipData(clipData);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //must add this works
                    jamarActivity.startActivity(Intent.createChooser(shareIntent, "Share results..."));
                }
                catch (Exception ex) {

                    // Any failure while copying, reading a CSV, building the PDF or starting the
                    // chooser ends here. It only shows a short toast, and the URIs collected so
                    // far are dropped.
                    Toast.makeText(Realm.getApplicationContext(), "Sharing results failed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button delButton = view.findViewById(R.id.deleteButton);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jamar jamarActivity = (Jamar) getActivity();

                SparseBooleanArray selected = savedFilesView.getCheckedItemPositions();
                ArrayList<Integer> itemsToDelete = new ArrayList();
                Integer key = 0;

                // Each checked position is unchecked before removal because the ListView keeps
                // checked state by position. Left checked, those positions would mark other rows
                // once the list shrinks.
                for (int r = 0; r < selected.size(); r++) {
                    key = selected.keyAt(r);
                    if (selected.valueAt(r)) {
                        itemsToDelete.add(key);
                        savedFilesView.setItemChecked(key, false);
                    }
                }
                //finally remove
                jamarActivity.removeFile(itemsToDelete, arrayAdapter);
            }
        });

        return view;
    }

    /**
     * Builds one file's summary block in the PDF from the first two lines of the CSV, headings and
     * then values. The file must hold those two lines and have Test Name, Date and Time headings,
     * or an exception escapes to the send handler's catch. The block is written only when those
     * three values are non-empty.
     */
    private void readCsvCreatePdf(File savedCsv) {
        String testName;
        String date;
        String time;
        String name = "";
        String age = "";
        String gender = "";
        String leftPeakForce = "";
        String rightPeakForce = "";
        String leftAvg = "";
        String rightAvg = "";
        String leftAvgOverPeak = "";
        String rightAvgOverPeak = "";
        String leftFatigue = "";
        String rightFatigue = "";
        String startHand = "";
        String gripSelected = "";
        String holdSeconds = "";
        String leftMax = "";
        String rightMax = "";
        String leftMin = "";
        String rightMin = "";
        String leftSD = "";
        String rightSD = "";
        String leftCoefVar = "";
        String rightCoefVar = "";
        String repValue;

        String everything = "";
        // The whole file is read in one call into a buffer sized by its length in bytes. A shorter
        // read, such as multi-byte text, is logged and only the chars read are kept. A read error
        // is logged and leaves everything empty.
        try (FileReader reader = new FileReader(savedCsv)) {
            long length = savedCsv.length();
            char[] content = new char[(int) length];
            int count = reader.read(content);
            if (count != length) {
                Log.e(TAG, "Incomplete read of " + savedCsv + ". Read chars " + count + " of " + length);
            }
            everything = new String(content, 0, count);
        } catch (Exception e) {
            Log.e(TAG, "Failure reading " + savedCsv, e);
        }


        String[] rows = everything.split("\n");

        // First line has the names
        String firstRow = rows[0];

        // Second line has the data
        String secondRow = rows[1];

        String[] headings = firstRow.split(",");
        // -1 keeps trailing empty cells, so each heading has its cell.
        String[] data = secondRow.split(",", -1);

        // Pairs heading i with cell i, and a repeated heading keeps the later cell. Example:
        // headings A,B,Sec with the data line x,y, (trailing comma) map Sec to an empty string,
        // because data keeps its trailing empty cell.
        Map<String, String> dataMap = new HashMap<String, String>();
        int i = 0;
        for (String headerKey : headings) {
            dataMap.put(headerKey, data[i]);
            i++;
        }

        testName = dataMap.get("Test Name");

        date = dataMap.get("Date");

        time = dataMap.get("Time");

        name = dataMap.get("Name");

        gender = dataMap.get("Gender");

        age = dataMap.get("Age");

        // If any of the three is empty, this file adds nothing to the PDF. A missing heading makes
        // get return null, which fails here.
        if (((testName.length() > 0) && (date.length() > 0) && (time.length() > 0))) {

            String sLine = "Date: " + date;
            pdfAddTextRow(sLine);

            sLine = "Time: " + time;
            pdfAddTextRow(sLine);

            sLine = "Test Type: " + testName;
            pdfAddTextRow(sLine);

            // A bare increment leaves one blank row, and it does not call checkForPageOverflow.
            pdfRowNum++;

            sLine = "Patient Name: " + name;
            pdfAddTextRow(sLine);

            sLine = "Patient Gender: " + gender;
            pdfAddTextRow(sLine);

            sLine = "Patient Age: " + age;
            pdfAddTextRow(sLine);


            // Optional headings print only when present, even when their value is empty.
            if (dataMap.containsKey("Start Hand")) {
                startHand = dataMap.get("Start Hand");
                sLine = "Start Hand: " + startHand;
                pdfAddTextRow(sLine);
            }

            if (dataMap.containsKey("Grip")) {
                gripSelected = dataMap.get("Grip");
                sLine = "Grip: " + gripSelected;
                pdfAddTextRow(sLine);
            }

            if (dataMap.containsKey("Sec")) {
                holdSeconds = dataMap.get("Sec");
                sLine = "Sec: " + holdSeconds;
                pdfAddTextRow(sLine);
            }

            pdfRowNum++;

            if (dataMap.containsKey("Left Rep 1")) {

                String leftValues = "Left Values: ";

                // Scans repetitions 1 to 20, skipping absent or empty cells. Example: Left Rep 1 =
                // 30, Left Rep 2 empty and Left Rep 3 = 28 give 'Left Values: (30) (28) '.
                for (int rep = 1; rep <= 20; rep++) {
                    String key = "Left Rep " + rep;

                    if (dataMap.containsKey(key) && (dataMap.get(key).length() > 0)) {
                        repValue = dataMap.get(key);
                        leftValues += "(" + repValue + ") ";
                    }
                }
                sLine = leftValues;
                pdfAddTextRow(sLine);
                pdfRowNum++;
            }

            if (dataMap.containsKey("Right Rep 1")) {

                String rightValues = "Right Values: ";

                for (int rep = 1; rep <= 20; rep++) {
                    String key = "Right Rep " + rep;

                    if (dataMap.containsKey(key) && (dataMap.get(key).length() > 0)) {
                        repValue = dataMap.get(key);
                        rightValues += "(" + repValue + ") ";
                    }
                }

                sLine = rightValues;
                pdfAddTextRow(sLine);
                pdfRowNum++;
            }

            // One hand's calculations go on a single row. Each statistic present is appended as
            // 'Label: value; ' in the order Max, Avg, Min, Std Dev, Coef Var.
            if (dataMap.containsKey("Left Max")) {
                sLine = "Left Calculations:";
                pdfAddTextRow(sLine);

                sLine = "";
                if (dataMap.containsKey("Left Max")) {
                    leftMax = dataMap.get("Left Max");
                    sLine += "Max: " + leftMax + "; ";
                }
                if (dataMap.containsKey("Left Avg")) {
                    leftAvg = dataMap.get("Left Avg");
                    sLine += "Avg: " + leftAvg + "; ";
                }
                if (dataMap.containsKey("Left Min")) {
                    leftMin = dataMap.get("Left Min");
                    sLine += "Min: " + leftMin + "; ";
                }
                if (dataMap.containsKey("Left SD")) {
                    leftSD = dataMap.get("Left SD");
                    sLine += "Std Dev: " + leftSD + "; ";
                }
                if (dataMap.containsKey("Left Coef Var")) {
                    leftCoefVar = dataMap.get("Left Coef Var");
                    sLine += "Coef Var: " + leftCoefVar + "; ";
                }

                pdfAddTextRow(sLine);
                pdfRowNum++;
            }

            if (dataMap.containsKey("Right Max")) {
                sLine = "Right Calculations:";
                pdfAddTextRow(sLine);

                sLine = "";
                if (dataMap.containsKey("Right Max")) {
                    rightMax = dataMap.get("Right Max");
                    sLine += "Max: " + rightMax + "; ";
                }
                if (dataMap.containsKey("Right Avg")) {
                    rightAvg = dataMap.get("Right Avg");
                    sLine += "Avg: " + rightAvg + "; ";
                }
                if (dataMap.containsKey("Right Min")) {
                    rightMin = dataMap.get("Right Min");
                    sLine += "Min: " + rightMin + "; ";
                }
                if (dataMap.containsKey("Right SD")) {
                    rightSD = dataMap.get("Right SD");
                    sLine += "Std Dev: " + rightSD + "; ";
                }
                if (dataMap.containsKey("Right Coef Var")) {
                    rightCoefVar = dataMap.get("Right Coef Var");
                    sLine += "Coef Var: " + rightCoefVar + "; ";
                }

                pdfAddTextRow(sLine);
                pdfRowNum++;
            }

            // When Left Peak Force exists, both the left and the right value rows are written,
            // each holding only the fields present.
            if (dataMap.containsKey("Left Peak Force")) {
                sLine = "Left Values:";
                pdfAddTextRow(sLine);

                sLine = "";
                if (dataMap.containsKey("Left Peak Force")) {
                    leftPeakForce = dataMap.get("Left Peak Force");
                    sLine += "Left Peak Force: " + leftPeakForce + "; ";
                }
                if (dataMap.containsKey("Left Avg")) {
                    leftAvg = dataMap.get("Left Avg");
                    sLine += "Left Avg: " + leftAvg + "; ";
                }
                if (dataMap.containsKey("Left Avg/Peak(%)")) {
                    leftAvgOverPeak = dataMap.get("Left Avg/Peak(%)");
                    sLine += "Left Avg/Peak(%): " + leftAvgOverPeak + "; ";
                }
                if (dataMap.containsKey("Left Fatigue(%)")) {
                    leftFatigue = dataMap.get("Left Fatigue(%)");
                    sLine += "Left Fatigue(%): " + leftFatigue + "; ";
                }
                pdfAddTextRow(sLine);
                pdfRowNum++;

                sLine = "Right Values:";
                pdfAddTextRow(sLine);

                sLine = "";
                if (dataMap.containsKey("Right Peak Force")) {
                    rightPeakForce = dataMap.get("Right Peak Force");
                    sLine += "Right Peak Force: " + rightPeakForce + "; ";
                }
                if (dataMap.containsKey("Right Avg")) {
                    rightAvg = dataMap.get("Right Avg");
                    sLine += "Right Avg: " + rightAvg + "; ";
                }
                if (dataMap.containsKey("Right Avg/Peak(%)")) {
                    rightAvgOverPeak = dataMap.get("Right Avg/Peak(%)");
                    sLine += "Right Avg/Peak(%): " + rightAvgOverPeak + "; ";
                }
                if (dataMap.containsKey("Right Fatigue(%)")) {
                    rightFatigue = dataMap.get("Right Fatigue(%)");
                    sLine += "Right Fatigue(%): " + rightFatigue + "; ";
                }
                pdfAddTextRow(sLine);
                pdfRowNum++;
            }

            // Blank row separating this file's block from the next file's.
            pdfRowNum++;
        }

    } // end readCsvCreatePdf

    /**
     * Copies the file into the app cache directory under the same name, overwriting any earlier
     * copy with that name, and returns the copy.
     */
    private File cacheMyFile(File file) throws IOException {
        File cacheDir = Realm.getApplicationContext().getCacheDir();
        File cacheFile = new File(cacheDir, file.getName());
        cacheMyFileCopy(file, cacheFile);
        return cacheFile;
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream. try-with-resources closes both
     * streams even when a read or write throws, and the IOException goes on to the caller.
     */
    public void cacheMyFileCopy(File sourceFile, File destFile) throws IOException {
        try (InputStream is = new FileInputStream(sourceFile);
             OutputStream os = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    /**
     * Draws at y = pdfTop - pdfRowHeight * pdfRowNum, then advances the row and checks for
     * overflow. Example: row 2 lands at 870 - 36 = 834.
     */
    void pdfAddTextRow(String str) {
        pdfContent.addText(pdfLeft, pdfTop - (pdfRowHeight * pdfRowNum++), pdfFontSize, str);
        checkForPageOverflow();
    }

    /**
     * Starts a new page once (pdfRowNum + 3) * 18 >= 870. That first holds at pdfRowNum 46 (49 *
     * 18 = 882), so rows 0 to 45 fit, the lowest at y 870 - 810 = 60. The check runs only after a
     * written row, so blank-row increments can pass 46 before the next write triggers it.
     */
    private void checkForPageOverflow() {
        if ((pdfRowNum + 3) * pdfRowHeight >= pdfTop) {
            pdfContent.newPage();
            pdfRowNum = 0;
        }
    }

}
