/*
 * Runs the main screen of a grip-strength app. It connects over Bluetooth LE through UartService
 * to the device that DeviceListActivity's strongest-device scan picks, and turns broadcast
 * readings into values in a Test for four test types. Setup waits for permissions;
 * nowHaveRegularPermissions then inflates the layout, builds the panels and starts a one-second
 * connection check. A cursor of row and col walks the panel cells: acceptValue advances it, a list
 * tap jumps it for a retest, and acceptAll writes a CSV file and swaps in a fresh clone of the
 * test. rejectAll resets the screen and the test for the current type, and most option handlers
 * end in it.
 */
package com.belvovik.jamarpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvovik.clock.Clock;
import com.belvovik.clock.OnClockTickListener;
import com.belvovik.jamarpro.Singletons.CurrentPatient;
import com.belvovik.jamarpro.models.Rep;
import com.belvovik.jamarpro.models.Test;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Receives the results of the grip and rep dialogs through onGripSelectFinish and
 * onRepSelectFinish. Its state lives in plain fields that are read and written by button handlers,
 * the UART broadcast receiver and the rapid-exchange timer runnable. A change to how one handler
 * uses row, col, done or highValue therefore affects all the others.
 */
public class Jamar extends FragmentActivity
        implements GripSelect.GripSelectListener,
                   RepSelect.RepSelectListener
{
   /**
    * Log tag used by onActivityResult when it gets a request code it does not handle.
    */
   public static final String TAG = "nRFUART";

   /**
    * Request code 1 is used for both the storage request and the location request.
    * onRequestPermissionsResult acts only on PERMISSION_ALL, so the results of these two requests
    * are not handled there.
    */
   private static final int REQUEST_EXTERNAL_STORAGE = 1;
   private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
   /**
    * Request code for asking at once for every permission listed in the manifest, made from
    * onCreate. Its result decides whether setup continues or the missing-permissions dialog
    * appears.
    */
   static final int PERMISSION_ALL = 100;

   /**
    * Permissions asked for by verifyStoragePermissions when write access to external storage has
    * not yet been granted.
    */
   private static String[] PERMISSIONS_STORAGE = {
           Manifest.permission.READ_EXTERNAL_STORAGE,
           Manifest.permission.WRITE_EXTERNAL_STORAGE
   };

   /**
    * Edition switch. False selects the free edition: the patient name comes from a free-text
    * field, patient selection, stored results and reports are turned off, and
    * setPanelLayoutAcceptButton keeps Accept All disabled.
    */
   public static boolean isPro()
   {
      return false;
   }

   /**
    * Export directory for CSV files. onCreate sets it to Jamar under Downloads on Android 11 and
    * later, or to Jamar at the root of external storage before that; initCommonItems creates it.
    * acceptAll writes into it and removeFile deletes from it.
    */
   public static File jamarFolder;

   private EditText ageField;

   /**
    * Patient name entry of the free edition; acceptAll reads the name from it when isPro is false.
    */
   public EditText txtPatientNameFree;

   /**
    * Full-screen help image. The first showHelp call creates it, later calls toggle it, and
    * turnOffHelp checks its visibility.
    */
   public ImageView helpView = null;
   /**
    * Annotation images that showHelp adds on report and sustained screens. A non-empty list means
    * they are showing, and the next showHelp call removes every one of them.
    */
   public List<ImageView> listHelpView = new ArrayList<>();
   /**
    * Container that receives each view built at run time (panel, cursor, sustained, report and
    * five-position layouts, help images) and from which they are removed again.
    */
   public RelativeLayout contentLayout = null;
   /**
    * Accept/retest cursor drawn beside the current panel cell; moveLeft and moveRight place it at
    * a row on the left or right side of the panel.
    */
   private PanelActionLayout actionLayout = null;
   /**
    * Table of left and right rep cells. Its leftRows and rightRows string lists feed the metrics
    * and the CSV for every type except rapid exchange.
    */
   public PanelLayout panelLayout = null;
   public Button testButton;
   private Button repsButton;
   private Button startButton;
   private ImageButton gripButton;
   private ImageButton bluetoothButton;
   private Button timeButton;
   private Button acceptButton;
   private Button rejectButton;
   private Button testHandButton;
   private Button startHandButton;
   private Button sexButton;
   private TextView startHandText;
   private TextView testHandText;
   private Context mContext;


   /**
    * Bound UART service. onServiceConnected sets it and onServiceDisconnected clears it. It is
    * used to connect, to enable notifications and to close the link.
    */
   private UartService mService = null;
   /**
    * Device chosen by the scan in checkDeviceConnection. startClicked refuses to start a run while
    * this is null.
    */
   private BluetoothDevice mDevice = null;
   /**
    * Default Bluetooth adapter, taken in service_init and checked on every one-second connection
    * check.
    */
   private BluetoothAdapter mBtAdapter = null;

   /**
    * Running peak of the cell being measured. -1 means no reading yet, so the first reading of 0
    * or more becomes the value. acceptValue, startTest, startRapid and the retest button reset it.
    */
   private static float highValue;
   /**
    * Saved cursor position from before a list tap jumped to another cell; -1 in both means no jump
    * is pending. row is the current cell's index within a hand's list. These fields are static, so
    * they are shared by every instance in the process.
    */
   private static int placeHolderRow = -1, placeHolderCol = -1, row;
   // Whether the test was done when the user first jumped to another cell.
   private static boolean placeHolderDone = false;
   /**
    * col is the hand of the current cell, 0 for left and 1 for right. reps is the number of rows
    * per hand, 5 by default.
    */
   public int col = 0, reps = 5;

   /**
    * True from Start until a run ends or is reset. Device readings are applied only while this is
    * true and done is false.
    */
   private boolean inProgress = false;
   /**
    * Grip setting from 1 to 5. It is used as the index into gripDrawables and stored on new tests.
    */
   public int gripPosition = 5;
   /**
    * Hand state kept as display text. The code compares these literal strings, so testHand must be
    * "Left - Right", "Left" or "Right", and startHand must be "Left" or "Right".
    */
   private String testHand = "Left - Right";
   private String startHand = "Left";
   /**
    * Gender label. sexClicked turns it into Male and then alternates between Male and Female. The
    * norm lookup reads the button text, not this field.
    */
   private String sex = "Gender";
   /**
    * Type of the test on screen. The select methods set it before calling rejectAll so that the
    * button enablement there follows the new type.
    */
   public Test.TestType testType;

   /**
    * Set when the last cell is accepted or when a list tap moves the cursor. While it is true,
    * incoming readings are ignored.
    */
   private boolean done = false;
   /**
    * Clock whose per-second tick updates the time and date texts set up in
    * nowHaveRegularPermissions.
    */
   private Clock clock = null;

   /**
    * Fixed-rate timer of a rapid-exchange run. It is non-null only while a run is going, so
    * acceptValue uses it to decide whether to beep and when to stop ticking.
    */
   public Timer timer = null;
   public TimerTask timerTask = null;

   /**
    * rapidTime is the rep interval of rapid exchange in ms (1000, 1500 or 3000). sustainedTime is
    * the hold time of sustained grip in ms (5000 to 120000). The text setters reset any other
    * value to 1500 or 5000.
    */
   public int rapidTime = 1500;
   public int sustainedTime = 5000;
   /**
    * Resource of the sound currently loaded in mPlayer, so that playBeep reloads the player only
    * when a different sound is asked for.
    */
   private int lastBeepResource = 0;
   private MediaPlayer mPlayer = null;

   /**
    * Left and right sustained-grip charts. createSustained builds them and clearSustainedLayout
    * removes them. They are null outside sustained mode.
    */
   private SustainedLayout leftSustained = null, rightSustained = null;
   private FivePositionLayout fivePositionLayout = null;
   private ReportLayout leftReport = null, rightReport = null;

   /**
    * Label and cycle button for the number of results per report, shown only while the reports are
    * displayed.
    */
   private TextView lblReportsNumResults;
   private Button btnReportsNumResults;

   /**
    * Which patient field the patient button shows; swapPatientNameID flips it between name and id.
    */
   public boolean displayPatientName = true;

   /**
    * Norm text views in the order mean, standard deviation, coefficient of variation.
    */
   public TextView[] leftNormViews = new TextView[3];
   public TextView[] rightNormViews = new TextView[3];
   /**
    * Metric text views in the order max, average, min, standard deviation, coefficient of
    * variation. acceptAll copies their text into the CSV.
    */
   private TextView[] leftMetricViews = new TextView[5];
   private TextView[] rightMetricViews = new TextView[5];

   /**
    * Numeric metrics in the same order as the metric views; updateMetrics refills them.
    */
   Float[] leftMetrics = new Float[5];
   Float[] rightMetrics = new Float[5];

   /**
    * Test being shown or run. Most operations replace it with a clone from
    * Utilities.createNewTestFromOld and store the same object in CurrentPatient; the code sets the
    * two together.
    */
   public Test currentTest;
   /**
    * Unit of the incoming readings, true for pounds. The device's unit digit switches it, onStop
    * saves it, and setup reads it back with pounds as the default.
    */
   private boolean isPounds= true;
   /**
    * Number of past results each report shows; btnReportsNumResultsClicked cycles it through 10,
    * 20, 30 and 40.
    */
   int reportsNumResults = 10;



   /* BLE connection to the device; scanning is done through DeviceListActivity */

   BluetoothManager bluetoothManager;
   /**
    * Adapter from BluetoothManager that the strongest-device scan uses; it is fetched again on
    * each connection check.
    */
   BluetoothAdapter mBluetoothAdapter;

   /**
    * True after a connected or data broadcast and false after a disconnected one. The one-second
    * check starts a scan only while it is false.
    */
   boolean gattConnected = false;

   /**
    * Intent of the enable-Bluetooth request sent on Android 13 and later. Once it is non-null, the
    * request is not sent again by this activity.
    */
   Intent btEnableIntent = null;
   /**
    * Set by the launcher callback when the enable request returns.
    */
   boolean btActivityResultLauncherDone = false;

   /**
    * Launcher for the enable-Bluetooth request. onCreate registers it on Android 13 and later
    * only.
    */
   ActivityResultLauncher<Intent> btActivityResultLauncher;

   public Button stored_results_button;
   public Button btnReports;
   public Button patientHistoryButton;

   /**
    * Grip images indexed by position 1 to 5. Index 0 is left empty so that positions need no
    * offset.
    */
   private Drawable[] gripDrawables;

   /**
    * Norm table read from the NormData.json asset. It is keyed by age, then gender, then left or
    * right, then avg or sd, and finally lbs.
    */
   public JSONObject jsonObj;


   /* Set while the current rep is being retested */
   public boolean retestFlag;

   private boolean debugFlag;


   /**
    * Created in setup. showReports uses it to keep five-position tests out of the reports.
    */
   public StateClass stateClass;

   /**
    * Keeps the saved state for the deferred setup and leaves when BLE is missing. It then picks
    * the export folder and registers the Bluetooth-enable launcher. Setup starts at once only when
    * every needed manifest permission is granted; otherwise the permission result continues it.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Saved for nowHaveRegularPermissions, which adds the placeholder fragment only on a fresh
      // start and not on recreation.
      onCreateSavedInstanceState = savedInstanceState;

      /* We need the ble stuff... */
      if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
      {
         Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
         finish();
      }


      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
         jamarFolder = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/Jamar");
      else
         jamarFolder = new File(Environment.getExternalStorageDirectory() + "/Jamar");


      // Registered here because the activity-result API requires registration before the activity
      // is started. Only Android 13 and later use it, from checkDeviceConnection.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
         btActivityResultLauncher = registerForActivityResult(
                 new ActivityResultContracts.StartActivityForResult(),
                 result -> btActivityResultLauncherDone = true);
      }


      try
      {
         // Reads the full list of permissions the manifest requests, so one request can cover them
         // all.
         PackageInfo packageInfo = this.getPackageManager()
                 .getPackageInfo(this.getApplicationContext().getPackageName(),
                         PackageManager.GET_PERMISSIONS);

         String[] requestedPermissions = packageInfo.requestedPermissions;
         // hasRegularPermissions ignores permissions that do not apply to this Android version,
         // for example BLUETOOTH_SCAN below Android 12.
         if (hasRegularPermissions(this, requestedPermissions))
         {
            canStartNow = true;
         }
         else
            ActivityCompat.requestPermissions(this, requestedPermissions, PERMISSION_ALL);
      }
      catch (PackageManager.NameNotFoundException e)
      {
         e.printStackTrace();
      }
      // canStartNow is true here only when every permission was already granted. After a request,
      // onRequestPermissionsResult runs setup instead.
      if (canStartNow)
      {
         nowHaveRegularPermissions();
      }
   }


   /**
    * Unbinds the UART service and then kills the process. Static fields such as the saved cursor
    * and the export folder therefore start fresh on the next launch.
    */
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      /* Stop the ble stuff... */
      service_destroy();
      try
      {
         Process.killProcess(Process.myPid());
      }
      catch (Exception ex) { }
   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
      finish();
   }

   /**
    * Looks up the views declared in the layout, loads the grip images and the norm JSON, and
    * creates the export folder. It needs setContentView to have run first. It must run before
    * updateMetrics and updateNormData, which use the views and jsonObj it sets.
    */
   private void initCommonItems()
   {
      patientHistoryButton = findViewById(R.id.patientHistoryButton);
      txtPatientNameFree = findViewById(R.id.txtPatientNameFree);
      stored_results_button = findViewById(R.id.stored_results_button);
      btnReports = findViewById(R.id.btnReports);
      testButton = findViewById(R.id.test_button);
      timeButton = findViewById(R.id.time_button);
      repsButton = findViewById(R.id.reps_button);
      startButton = findViewById(R.id.start_button);
      acceptButton = findViewById(R.id.accept_button);
      rejectButton = findViewById(R.id.reject_button);

      lblReportsNumResults = findViewById(R.id.lblReportsNumResults);
      btnReportsNumResults = findViewById(R.id.btnReportsNumResults);

      testHandText = findViewById(R.id.test_hand_text);
      testHandButton = findViewById(R.id.test_hand_button);
      sexButton = findViewById(R.id.sex_button);
      startHandText = findViewById(R.id.start_hand_text);
      startHandButton = findViewById(R.id.start_hand_button);
      gripButton = findViewById(R.id.grip_button);
      bluetoothButton = findViewById(R.id.bluetoothButton);

      // Six slots so that grip positions 1 to 5 index the array directly.
      gripDrawables = new Drawable[6];
      gripDrawables[1] = getResources().getDrawable(R.drawable.grip_1);
      gripDrawables[2] = getResources().getDrawable(R.drawable.grip_2);
      gripDrawables[3] = getResources().getDrawable(R.drawable.grip_3);
      gripDrawables[4] = getResources().getDrawable(R.drawable.grip_4);
      gripDrawables[5] = getResources().getDrawable(R.drawable.grip_5);

      /* LEFT HAND NORMS */
      leftNormViews[0] = findViewById(R.id.leftNormAvg);
      leftNormViews[1] = findViewById(R.id.leftNormStdDev);
      leftNormViews[2] = findViewById(R.id.leftNormCoefVar);

      /* RIGHT HAND NORMS */
      rightNormViews[0] = findViewById(R.id.rightNormAvg);
      rightNormViews[1] = findViewById(R.id.rightNormStdDev);
      rightNormViews[2] = findViewById(R.id.rightNormCoefVar);

      /* LEFT HAND METRICS */
      leftMetricViews[0] = findViewById(R.id.leftMax);
      leftMetricViews[1] = findViewById(R.id.leftAvg);
      leftMetricViews[2] = findViewById(R.id.leftMin);
      leftMetricViews[3] = findViewById(R.id.leftStdDev);
      leftMetricViews[4] = findViewById(R.id.leftCoefVar);

      /* RIGHT HAND METRICS */
      rightMetricViews[0] = findViewById(R.id.rightMax);
      rightMetricViews[1] = findViewById(R.id.rightAvg);
      rightMetricViews[2] = findViewById(R.id.rightMin);
      rightMetricViews[3] = findViewById(R.id.rightStdDev);
      rightMetricViews[4] = findViewById(R.id.rightCoefVar);

      // A null text from loadJSONFromAsset makes the JSONObject constructor throw. The error is
      // logged and jsonObj stays null, so every norm lookup then falls back to zeros.
      try
      {
         String jsonStr = loadJSONFromAsset();
         jsonObj = new JSONObject(jsonStr);
      }
      catch (Exception ex)
      {
         handleError(ex);
      }

      // Creates the folder and any missing parents. A false result, which also happens when the
      // folder already exists, is not checked; write failures show up later in acceptAll's catch.
      jamarFolder.mkdirs();
   }

   /**
    * Asks for both storage permissions with request code 1 when write access is not granted. The
    * outcome of that request is not checked here.
    */
   public static void verifyStoragePermissions(Activity activity)
   {
      // Check if we have write permission
      int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (permission != PackageManager.PERMISSION_GRANTED)
         ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
   }

   /**
    * Asks for coarse location only when it is not granted and the system reports that no rationale
    * is needed. When a rationale is due, nothing is requested.
    */
   public static void verifyLocationPermission(Activity activity)
   {
      if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
              != PackageManager.PERMISSION_GRANTED)
      {
         if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                 Manifest.permission.ACCESS_COARSE_LOCATION))
         {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_COARSE_LOCATION);
         }
      }
   }


   /**
    * Shows the patient's current test from CurrentPatient read-only. The panel is made
    * non-editable, the type's layout is rebuilt with the stored reps and time, stored values and
    * inclusion colours are written into the cells, and the option buttons are disabled. A null
    * current test leaves the screen as it is after editing is turned off.
    */
   public void loadTestFromHistory()
   {
      Log.d("loadCurrentTest", "x");
      panelLayout.setEditable(false);

      currentTest = CurrentPatient.get().getCurrentTest();

      if (currentTest == null)
      {
         return;
      }
      // Stored tests are locked so that a later reset keeps them; rejectAll deletes a test only
      // while it is still editable.
      if (currentTest.isEditable)
         currentTest.setEditable(false);

      testType = currentTest.getTestType();

      // Five-position tests are not tied to one grip setting, so only the other types update the
      // grip image.
      if (testType != Test.TestType.FIVE_POSITION)
      {
         showGripPosition(currentTest.getGripPosition());
         CurrentPatient.get().setCurrentTest(currentTest);
      }

      if (testType == Test.TestType.FIVE_POSITION)
      {
         showStandard(true);
         showNormPanels(false);

         setRapidTimeText();
         reps = currentTest.getTotalReps();
         repsButton.setText(reps + "");
         panelLayout.config(testType, reps, getMeasurement());
         setFivePositionLayout(false);
         updatePanelActionLayoutParams();
      }
      else if (testType == Test.TestType.STANDARD)
      {
         showStandard(true);
         setRapidTimeText();
         reps = currentTest.getTotalReps();
         repsButton.setText(reps + "");
         updatePanelActionLayoutParams();
      }
      else if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         showStandard(true);
         // testHand is read back from the test further down, after the type branches, so this
         // value does not last.
         testHand = "Right";
         reps = currentTest.getTotalReps();
         repsButton.setText(reps + "");
         rapidTime = currentTest.getRepTime();
         setRapidTimeText();
      }
      else
      {
         showStandard(false);
         testHand = currentTest.getTestHandString();
         startHand = currentTest.getStartHandString();
         reps = currentTest.getTotalReps();
         testType = currentTest.getTestType();
         testHandButton.setText(currentTest.getTestHandString());
         startHandButton.setText(currentTest.getStartHandString());
      }

      panelLayout.config(testType, reps, getMeasurement());

      // Sustained tests are drawn by SustainedLayout rather than the panel. Reject becomes CLEAR
      // and Accept is disabled, so a stored sustained test can be cleared but not saved again.
      // showReports keeps Accept disabled while the label reads CLEAR.
      if (testType == Test.TestType.SUSTAINED_GRIP)
      {
         sustainedTime = currentTest.getRepTime();
         setSustainedTimeText();
         showStandard(false);

         createSustained("loadCurrentTest");
         rejectButton.setText("CLEAR");
         acceptButton.setEnabled(false);
         acceptButton.setAlpha(0.5f);


      }
      else
      {

         int color;
         for (int i = 0; i < currentTest.getLeftReps().size(); i++)
         {
            Rep rep = currentTest.getLeftReps().get(i);
            // Included reps are shown white and excluded reps gray. A high of -1 marks a rep that
            // was never measured, so its cell keeps the value from panelLayout.config.
            color = rep.getIncluded() ? R.color.white : R.color.gray;
            setViewColorResourceByPosition(i, panelLayout.leftList, color);
            if (rep.getHigh() > -1)
            { panelLayout.updateLeftList(i, rep.getHigh());
            }
            if (fivePositionLayout != null)
            {
               fivePositionLayout.addLeft(i, rep.getHigh());
            }
         }

         for (int i = 0; i < currentTest.getRightReps().size(); i++)
         {
            Rep rep = currentTest.getRightReps().get(i);
            color = rep.getIncluded() ? R.color.white : R.color.gray;
            setViewColorResourceByPosition(i, panelLayout.rightList, color);
            if (rep.getHigh() > -1)
            { panelLayout.updateRightList(i, rep.getHigh());
            }
            if (fivePositionLayout != null)
            {
               fivePositionLayout.addRight(i, rep.getHigh());
            }
         }

      }

      // Reps, hand and start position are reread after the type-specific setup so that the cursor
      // placement below uses the stored test.
      reps = currentTest.getTotalReps();


      testHand = currentTest.getTestHandString();
      row = 0;
      // The cursor starts at row 0 on the start hand. For standard, rapid and five-position tests,
      // startHand keeps the value already on screen, since only the last branch above reads it
      // from the test.
      if (startHand.equals("Left"))
      {
         actionLayout.moveLeft(0);
         col = 0;
      }
      else
      {
         actionLayout.moveRight(0);
         col = 1;
      }

      testButton.setText(currentTest.getTestName());
      startButton.setEnabled(true);
      startButton.setAlpha(1.0f);

      // Norms and metrics are recomputed from the loaded rows and the current age and gender
      // fields rather than read from storage.
      updateNormData();
      updateMetrics(false);

      testHandButton.setEnabled(false);
      testHandButton.setAlpha(0.5f);
      startHandButton.setEnabled(false);
      startHandButton.setAlpha(0.5f);
      timeButton.setEnabled(false);
      timeButton.setAlpha(0.5f);
      repsButton.setEnabled(false);
      repsButton.setAlpha(0.5f);
      gripButton.setEnabled(false);
      gripButton.setAlpha(0.5f);

   }

   /**
    * Shows or hides the norm and metric views together. INVISIBLE keeps their space in the layout,
    * so the panel around them does not shift.
    */
   public void showNormPanels(Boolean visible)
   {
      View left_norm_panel = findViewById(R.id.left_norm_panel);
      View left_norm_panel_grip = findViewById(R.id.left_norm_panel_grip);
      View leftMaxView = findViewById(R.id.leftMaxView);
      View rightMaxView = findViewById(R.id.rightMaxView);
      View leftAvgView = findViewById(R.id.leftAvgView);
      View leftMinView = findViewById(R.id.leftMinView);
      View leftCoefVarView = findViewById(R.id.leftCoefVarView);

      View right_norm_panel = findViewById(R.id.right_norm_panel);
      View right_norm_panel_grip = findViewById(R.id.right_norm_panel_grip);
      View leftNormMax = findViewById(R.id.leftNormMax);
      View leftNormAvg = findViewById(R.id.leftNormAvg);
      View leftNormMin = findViewById(R.id.leftNormMin);
      View leftNormStdDev = findViewById(R.id.leftNormStdDev);
      View leftNormCoefVar = findViewById(R.id.leftNormCoefVar);

      View rightNormMax = findViewById(R.id.rightNormMax);
      View rightNormAvg = findViewById(R.id.rightNormAvg);
      View rightNormMin = findViewById(R.id.rightNormMin);
      View rightNormStdDev = findViewById(R.id.rightNormStdDev);
      View rightNormCoefVar = findViewById(R.id.rightNormCoefVar);


      // Hidden is "INVISIBLE"
      int vizMode = visible ? View.VISIBLE : View.INVISIBLE;

      left_norm_panel.setVisibility(vizMode);
      left_norm_panel_grip.setVisibility(vizMode);
      leftMaxView.setVisibility(vizMode);
      leftAvgView.setVisibility(vizMode);
      leftMinView.setVisibility(vizMode);
      leftCoefVarView.setVisibility(vizMode);

      leftNormMax.setVisibility(vizMode);
      leftNormAvg.setVisibility(vizMode);
      leftNormMin.setVisibility(vizMode);
      leftNormStdDev.setVisibility(vizMode);
      leftNormCoefVar.setVisibility(vizMode);

      right_norm_panel.setVisibility(vizMode);
      right_norm_panel_grip.setVisibility(vizMode);
      rightMaxView.setVisibility(vizMode);

      rightNormMax.setVisibility(vizMode);
      rightNormAvg.setVisibility(vizMode);
      rightNormMin.setVisibility(vizMode);
      rightNormStdDev.setVisibility(vizMode);
      rightNormCoefVar.setVisibility(vizMode);


      // All five metric views of each hand follow the same mode.
      for (int i = 0; i < 5; i++)
      {
         leftMetricViews[i].setVisibility(vizMode);
         rightMetricViews[i].setVisibility(vizMode);
      }


   }


   /**
    * Returns the application context saved in setup; it is null until nowHaveRegularPermissions
    * runs.
    */
   public Context getContext()
   {
      return mContext;
   }

   /**
    * Shows the patient's id or name on the patient button in turn. Nothing happens while there is
    * no current patient.
    */
   public void swapPatientNameID(View view)
   {
      if (CurrentPatient.get() == null) return;
      if (displayPatientName)
      {
         patientHistoryButton.setText(CurrentPatient.get().getId());
         displayPatientName = false;
      }
      else
      {
         patientHistoryButton.setText(CurrentPatient.get().getName());
         displayPatientName = true;
      }
   }

   /**
    * Accepts the current cell and moves the cursor on. The Accept button calls it, and so does
    * every timer tick during rapid exchange. A normal run advances in order; after a list-tap jump
    * it either ends the test or returns to the saved position. Finally it zeroes the new cell so
    * it shows as waiting, unless the run is done or the accept closed a retest.
    */
   public void acceptValue(View view)
   {
      // The next cell's peak starts over at -1, so its first reading is taken whatever its size.
      highValue = -1;
      // Accept All becomes available once a value has been accepted; in the free edition the
      // helper keeps it disabled.
      setPanelLayoutAcceptButton(true);
      boolean allDone = true;

      // No jump is pending, so the cursor moves forward in order.
      if (placeHolderRow == -1 && placeHolderCol == -1)
      {
         highValue = -1;
         // With both hands, the hands alternate within each row. With reps 3 and start Left the
         // cursor visits row 0 left, 0 right, 1 left, 1 right, 2 left, 2 right; accepting at row 2
         // right ends the run and sets row back to 0.
         if (testHand.equals("Left - Right"))
         {
            if (row == reps - 1 && (startHand.equals("Left") && col == 1 ||
                    startHand.equals("Right") && col == 0))
            {
               actionLayout.setVisibility(View.INVISIBLE);

               // A running timer means a rapid-exchange run. The end sound plays, the metrics are
               // refreshed, and the timer is stopped so that no more ticks arrive.
               if (timer != null)
               {
                  cancelTimer();
                  playBeep(R.raw.endbeep);
                  updateMetrics(false);
               }

               done = true;
               row = 0;
            }
            else
            {
               // row advances only after the second hand of a row: col 1 when starting left and
               // col 0 when starting right.
               if (col == 1 && startHand.equals("Left"))
               {
                  if (row == reps - 1) row = 0;
                  else row++;
               }
               else if (col == 0 && startHand.equals("Right"))
               {
                  if (row == reps - 1) row = 0;
                  else row++;
               }
               // The hand flips on every accept while both hands are tested.
               if (col == 1)
               {
                  col = 0;
               }
               else
               {
                  col = 1;

               }

               // During a rapid run, each step plays the short beep.
               if (timer != null)
                  playBeep(R.raw.beep);
            }
         }
         else
         {
            // With one hand, row counts up and col stays; accepting on row reps-1 ends the run.
            if (row == reps - 1)
            {
               actionLayout.setVisibility(View.INVISIBLE);
               done = true;
               if (timer != null)
               {
                  playBeep(R.raw.endbeep);
                  updateMetrics(false);

                  cancelTimer();
               }

               row = 0;
            }
            else
            {
               row++;
               if (timer != null)
                  playBeep(R.raw.beep);
            }
         }
      }
      else
      {
         // After an out-of-order retest, the test counts as done only when it was done before the
         // jump and no cell is empty ("") on the hands being tested; else the pending cell waits.
         for (int i = 0; i < reps; i++)
         {
            if (panelLayout.leftRows.get(i).equals("") && (testHand.equals("Left") || testHand.equals("Left - Right")))
            {
               allDone = false;

            }
         }


         for (int i = 0; i < reps; i++)
         {
            if (panelLayout.rightRows.get(i).equals("") && (testHand.equals("Right") || testHand.equals("Left - Right")))
            {
               allDone = false;
            }
         }

         if (allDone && placeHolderDone)
         {
            actionLayout.setVisibility(View.INVISIBLE);
            done = true;
         }
         else
         {
            // Otherwise the position returns to where it was before the user jumped to another
            // cell, the placeholders are then cleared, and readings are taken again.
            if (placeHolderRow != -1)
            {
               row = placeHolderRow;
            }
            if (placeHolderCol != -1)
            {
               col = placeHolderCol;
            }

            placeHolderCol = -1;
            placeHolderRow = -1;
            done = false;
         }
      }

      // Zeroes the cell the cursor now points at and moves the cursor there. done and retestFlag
      // skip the zeroing, so a finished grid, or a cell that was just retested, keeps its values.
      if (col == 0)
      {
         if (!retestFlag && !done)
            panelLayout.updateLeftList(row, 0);

         actionLayout.moveLeft(row);
      }
      else
      {
         if (!retestFlag && !done)
            panelLayout.updateRightList(row, 0);

         actionLayout.moveRight(row);
      }

      // A retest lasts for one accept only.
      retestFlag = false;
   }


   /**
    * Opens the test-type dialog; any help overlay is closed first so it does not cover the dialog.
    */
   public void testButtonClicked(View view)
   {
      turnOffHelp(view);
      DialogFragment d = new TestSelect();
      d.show(getFragmentManager(), "TAG");
   }

   /**
    * Fills the norm views from the age field and gender button. Ages above 80 are clamped to 80,
    * non-numeric text counts as 0, and ages of 6 or below show zeros. Values come from the lbs
    * entries and are converted by ConvertNormVal. The coefficient of variation is derived from the
    * converted texts: mean 60.0 and SD 12.50 give 0.21.
    */
   public void updateNormData()
   {

      String[] leftNormData = new String[3];
      String[] rightNormData = new String[3];
      String ageStr = "";
      String measurement = getMeasurement();
      ageStr = ageField.getText().toString();
      // The gender key is the button text in lower case, so Male looks up male.
      String sexStr = String.valueOf(sexButton.getText()).toLowerCase();

      try
      {
         int ageInt = Integer.valueOf(ageStr);
         if (ageInt > 80) ageStr = "80";
      }
      catch (Exception ex)
      {
         ageStr = "0";
      }


      // ageStr holds numeric text at this point, either the input, "80" or "0", so this parse
      // cannot fail.
      int age = Integer.valueOf(ageStr);
      // Norms are looked up only for ages above 6. Younger or invalid ages, and any missing key,
      // show zeros.
      if (age > 6)
      {
         try
         {
            leftNormData[0] = ConvertNormVal(jsonObj.getJSONObject(ageStr).getJSONObject(sexStr).getJSONObject("left").getJSONObject("avg").getString("lbs"), "Mean", measurement);
            leftNormData[1] = ConvertNormVal(jsonObj.getJSONObject(ageStr).getJSONObject(sexStr).getJSONObject("left").getJSONObject("sd").getString("lbs"), "SD", measurement);
            // Parsing the formatted texts back means the ratio is built from the rounded values.
            float coefVal =  Float.parseFloat(leftNormData[1])/(Float.parseFloat(leftNormData[0])) ;
            leftNormData[2] = String.format(Locale.US, "%.2f", coefVal);

            rightNormData[0] = ConvertNormVal(jsonObj.getJSONObject(ageStr).getJSONObject(sexStr).getJSONObject("right").getJSONObject("avg").getString("lbs"), "Mean", measurement);
            rightNormData[1] = ConvertNormVal(jsonObj.getJSONObject(ageStr).getJSONObject(sexStr).getJSONObject("right").getJSONObject("sd").getString("lbs"), "SD", measurement);
            coefVal =  Float.parseFloat(rightNormData[1])/(Float.parseFloat(rightNormData[0])) ;
            rightNormData[2] = String.format(Locale.US, "%.2f", coefVal);
         }
         catch (Exception ex)
         {
            Log.e("updateNormData", "Exception: " + ex.getMessage());
            ex.printStackTrace();
            // No norm for this age or gender: zeros, as for young ages, not the last one shown.
            for (int i = 0; i < 3; i++)
            {
               leftNormData[i] = "0";
               rightNormData[i] = "0";
            }
         }
      }
      else
      {
         /* DEFAULTS */
         for (int i = 0; i < 3; i++)
         {
            leftNormData[i] = "0";
            rightNormData[i] = "0";
         }
      }
      // Each view is written in the same order as the arrays: mean, SD, coefficient of variation.
      for (int i = 0; i < 3; i++)
      { leftNormViews[i].setText(leftNormData[i]);
         rightNormViews[i].setText(rightNormData[i]);
      }

      /* Print values */
      String sLeft = "Left norms";
      String sRight = "Right norms";
      for (int i = 0; i < 3; i++)
      { sLeft += "\t" + leftNormData[i];
         sRight += "\t" + rightNormData[i];
      }

      Log.d("updateNormData", "Sex: " + sexStr + " Age = " + ageStr + "; " + sLeft + "; " + sRight);
   }

   /**
    * Turns a pound value from the norm table into display text. Mean gets one decimal and other
    * types get two. kg divides by 2.205, so 100 lbs as Mean in kg gives 45.35, shown as 45.4. Any
    * unit other than kg is formatted unchanged.
    */
   public String ConvertNormVal(String val, String type, String measurement)
   {
      // The point is the decimal separator in every locale: updateNormData's CoV and the reports
      // parse these texts back.
      String format;
      if (type.equals("Mean"))
      {
         format = "%.1f";
      }
      else
      {
         format = "%.2f";
      }

      if (measurement.equals("kg"))
      {
         float result = Float.parseFloat(val);
         result /= 2.205f;
         return String.format(Locale.US, format, result);
      }
      else if (measurement.equals("lbs"))
      {
         float result = Float.parseFloat(val);
         return String.format(Locale.US, format, result);
      }
      else
      {
         float result = Float.parseFloat(val);
         return String.format(Locale.US, format, result);
      }
   }


   /**
    * Recomputes max, average, min, standard deviation and coefficient of variation for each hand
    * and writes them to the metric views; clear zeroes everything instead. Rapid exchange reads
    * the Test's reps and leaves out excluded ones. Every other type reads the panel's row texts.
    */
   private void updateMetrics(boolean clear)
   {
      if (clear)
      {
         for(int i = 0; i < 5; i++)
         {
            leftMetrics[i] = 0f;
            rightMetrics[i] = 0f;
            leftMetricViews[i].setText("0.0");
            rightMetricViews[i].setText("0.0");

         }
         return;
      }
      else if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         ArrayList<String> leftData = new ArrayList<>();
         ArrayList<String> rightData = new ArrayList<>();

         // Only reps marked included count. Their highs are turned into strings so that the same
         // helpers serve both sources.
         for (int i = 0; i < this.currentTest.getLeftReps().size(); i++)
         {
            if (this.currentTest.getLeftReps().get(i).getIncluded())
               leftData.add(this.currentTest.getLeftReps().get(i).getHigh() + "");
         }

         for (int i = 0; i < this.currentTest.getRightReps().size(); i++)
         {
            if (this.currentTest.getRightReps().get(i).getIncluded())
               rightData.add(this.currentTest.getRightReps().get(i).getHigh() + "");
         }

         leftMetrics[0] = max(leftData);
         leftMetrics[1] = avg(leftData);
         leftMetrics[2] = min(leftData);
         leftMetrics[3] = getStdDev(leftData);
         leftMetrics[4] = getCoefVar(leftData);

         rightMetrics[0] = max(rightData);
         rightMetrics[1] = avg(rightData);
         rightMetrics[2] = min(rightData);
         rightMetrics[3] = getStdDev(rightData);
         rightMetrics[4] = getCoefVar(rightData);
      }
      else
      {
         leftMetrics[0] = max(panelLayout.leftRows);
         leftMetrics[1] = avg(panelLayout.leftRows);
         leftMetrics[2] = min(panelLayout.leftRows);
         leftMetrics[3] = getStdDev(panelLayout.leftRows);
         leftMetrics[4] = getCoefVar(panelLayout.leftRows);

         rightMetrics[0] = max(panelLayout.rightRows);
         rightMetrics[1] = avg(panelLayout.rightRows);
         rightMetrics[2] = min(panelLayout.rightRows);
         rightMetrics[3] = getStdDev(panelLayout.rightRows);
         rightMetrics[4] = getCoefVar(panelLayout.rightRows);
      }
      String sLeft = "Left metrics";
      String sRight = "Right metrics";

      for (int i = 0; i < 5; i++)
      {
         // The point is the decimal separator in every locale: the CSV copies these texts.
         String text = String.format(Locale.US, "%.2f", leftMetrics[i]);
         leftMetricViews[i].setText(text);
         sLeft += "; " + text;

         text = String.format(Locale.US, "%.2f", rightMetrics[i]);
         rightMetricViews[i].setText(text);
         sRight += "; " + text;
      }
      Log.d("updateMetrics", sLeft + "; " + sRight);
   }

   /**
    * Returns the largest parsed value, starting from 0, so all-empty or all-negative data gives 0.
    * Entries that are the "" literal are skipped, and entries that fail to parse are passed over.
    * For example, "12.5", "" and "30" give 30.
    */
   public Float max(ArrayList<String> data)
   {
      Float retValue = 0f;
      for (int i = 0; i < data.size(); i++)
      {
         if (data.get(i) != "")
         {
            try
            {
               Float working = Float.valueOf(data.get(i));
               if (working > retValue)
               {
                  retValue = working;
               }
            }
            catch (Exception ex)
            {
               ex.getMessage();
               debugFlag = true;
            }
         }
      }
      if (Float.isNaN(retValue)) retValue = 0f;
      return retValue;
   }

   /**
    * Returns the mean of the entries that are not the "" literal: "10", "20" and "30" give 20.
    * With no such entries, 0/0 is NaN, which becomes 0. Unlike max, an unparseable entry throws
    * here.
    */
   public Float avg(ArrayList<String> data)
   {
      Float retValue = 0f;
      int count = 0;
      for (int i = 0; i < data.size(); i++)
      {
         if (data.get(i) != "")
         {
            count++;
            retValue += Float.valueOf(data.get(i));
         }
      }
      retValue /= count;
      if (Float.isNaN(retValue)) retValue = 0f;
      return retValue;
   }

   /**
    * Returns the smallest value, starting from Float.MAX_VALUE. If nothing lowered it, the result
    * becomes 0, so empty data does not show the sentinel.
    */
   public Float min(ArrayList<String> data)
   {
      Float retValue = Float.MAX_VALUE;
      for (int i = 0; i < data.size(); i++)
      {
         if (data.get(i) != "")
         {
            if (Float.valueOf(data.get(i)) < retValue)
               retValue = Float.valueOf(data.get(i));
         }
      }
      if (retValue == Float.MAX_VALUE) retValue = 0f;
      return retValue;
   }

   /**
    * Population variance around avg, dividing by the count rather than count minus 1. "10", "20"
    * and "30" give (100 + 0 + 100) / 3 = 66.67; empty data gives NaN, which becomes 0.
    */
   public double getVariance(ArrayList<String> data)
   {
      Float retValue = 0f;
      Float mean = this.avg(data);
      int count = 0;
      for (int i = 0; i < data.size(); i++)
      {
         if (data.get(i) != "")
         {
            count++;
            Float temp = Float.valueOf(data.get(i));
            Float deviation = mean - temp;
            retValue += (deviation * deviation);
         }
      }
      retValue /= count;
      if (Float.isNaN(retValue)) retValue = 0f;
      return retValue;
   }

   /**
    * Square root of the variance. The example above gives 8.16.
    */
   public Float getStdDev(ArrayList<String> data)
   {
      Float retValue = (float) Math.sqrt(this.getVariance(data));
      if (Float.isNaN(retValue)) retValue= 0f;
      return retValue;
   }

   /**
    * Standard deviation divided by the mean: 8.16 / 20 gives 0.41. An all-empty list gives 0/0,
    * which is NaN and becomes 0.
    */
   public Float getCoefVar(ArrayList<String> data)
   {
      Float avg = avg(data);
      Float retValue = (this.getStdDev(data) / avg);
      if (Float.isNaN(retValue)) retValue= 0f;
      return retValue;
   }

   /**
    * Reads the whole NormData.json asset as UTF-8 text and returns null on an IOException.
    */
   public String loadJSONFromAsset()
   {
      String File = "NormData.json";
      String json = null;
      try
      {
         InputStream is = getApplicationContext().getAssets().open(File);

         // The buffer is sized by available() and filled by a single read call.
         int size = is.available();

         byte[] buffer = new byte[size];

         is.read(buffer);

         is.close();

         json = new String(buffer, "UTF-8");


      }
      catch (IOException ex)
      {
         ex.printStackTrace();
         return null;
      }
      return json;
   }

   /**
    * Handles only request code 2, the result of enabling Bluetooth. A refusal shows a message and
    * closes the screen; other codes are only logged.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);

      /* Request code 2: enabling bluetooth */
      if (requestCode == 2)
      {
         if (resultCode == Activity.RESULT_OK)
         {
            Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();

         }
         else
         {
            Toast.makeText(this, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show();
            finish();
         }
      }
      else
      {
         Log.e(TAG, "wrong request code");
      }

   }

   //UART service connected/disconnected
   private ServiceConnection mServiceConnection = new ServiceConnection()
   {
      // Takes the service from the local binder and initializes it. If initialization fails, the
      // screen closes, since no connection can be made.
      public void onServiceConnected(ComponentName className, IBinder rawBinder)
      {
         mService = ((UartService.LocalBinder) rawBinder).getService();
         if (!mService.initialize())
         {
            Log.e("UARTReceiver", "\tUnable to initialize Bluetooth");
            finish();
         }
      }

      // Tells the service to disconnect before the reference is dropped, so the checks that follow
      // see no service.
      public void onServiceDisconnected(ComponentName classname)
      {
         mService.disconnect();
         mService = null;
      }
   };

   @Override
   public void onPause()
   {
      super.onPause();
   }

   @Override
   public void onResume()
   {
      super.onResume();
   }

   /**
    * Fragment that inflates fragment_jamar into the container. It is added only on a fresh start,
    * so recreation does not add a second copy.
    */
   public static class PlaceholderFragment extends Fragment
   {
      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      { return inflater.inflate(R.layout.fragment_jamar, container, false);
      }
   }


   /**
    * Reports the screen mode and the test type in the activity's own enums for code that needs
    * them.
    */
   protected class StateClass
   {
      /**
       * The button label stands for the mode: "Reports" means the test screen is showing and the
       * button would switch to reports.
       */
      public ModeType getModeType()
      { return btnReports.getText().equals("Reports") ? ModeType.TEST : ModeType.REPORT;
      }
      /**
       * Maps the model's type to the activity enum; a null testType falls through to STANDARD.
       */
      public TestType getTestType()
      {
         if (testType == Test.TestType.STANDARD)
            return TestType.STANDARD;
         else if (testType == Test.TestType.RAPID_EXCHANGE)
            return TestType.RAPID_EXCHANGE;
         else if (testType == Test.TestType.SUSTAINED_GRIP)
            return TestType.SUSTAINED_GRIP;
         else if (testType == Test.TestType.FIVE_POSITION)
            return TestType.FIVE_POSITION;

         return TestType.STANDARD;
      }
   }

   /**
    * Runs when the device's unit changes. For panel-based types it redraws the norms and
    * reconfigures the panel with the new unit; sustained grip is left as it is.
    */
   private void globalConfig()
   {
      if (currentTest.getTestType() == Test.TestType.STANDARD ||
              currentTest.getTestType() == Test.TestType.RAPID_EXCHANGE ||
              currentTest.getTestType() == Test.TestType.FIVE_POSITION)
      {
         updateNormData();
         panelLayout.config(currentTest.getTestType(), currentTest.getReps(), getMeasurement());
      }
   }


   /**
    * Runs on the UI thread for each rapid-exchange tick and accepts the current cell as if Accept
    * were pressed. At 1500 ms with 5 reps on both hands, the 10 cells take 10 ticks, about 15
    * seconds.
    */
   private Runnable Timer_Tick = new Runnable()
   {
      public void run()
      {
         acceptValue(actionLayout.acceptButton);
      }
   };


   /**
    * True once setup has been allowed to run, either with all permissions or after the user chose
    * Continue.
    */
   boolean canStartNow = false;

   /**
    * Created directly here and used for ScanForStrongestDevice, its mScanning flag and its
    * StrongestJamarDevice result.
    */
   DeviceListActivity devListAct = new DeviceListActivity();




   /**
    * Runs every second from the handler loop. It gets Bluetooth turned on when needed. When no
    * GATT link exists and no scan is running, it scans and asks the service to connect to the
    * device found. mService must already be bound by then.
    */
   private void checkDeviceConnection()
   {
      if(!mBtAdapter.isEnabled())
      {
         // Android 13 and later ask the user through the launcher, once per activity. Older
         // versions switch the adapter on directly, which Android 12 does only when
         // BLUETOOTH_CONNECT is granted.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
         {
            if (btEnableIntent == null)
            {
               btEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
               btActivityResultLauncher.launch(btEnableIntent);
            }
         }
         else
         {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
               if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
               { mBtAdapter.enable();
               }
            }
            else
            {   mBtAdapter.enable();
            }
            // The adapter comes on in the background; the UI thread does not wait for it, and the
            // next one-second check goes on once it is on.
         }

         /* Bluetooth on now? */
         if(!mBtAdapter.isEnabled())
            return;

         // Any discovery in progress is cancelled once the adapter is on; failures are ignored.
         try
         { mBtAdapter.cancelDiscovery();
         }
         catch (Exception ex)
         { }
      }

      if(!mBtAdapter.isEnabled())
         return;

      /* Get the bluetooth manager */
      if (bluetoothManager == null)
      {
         bluetoothManager = ((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE));
      }
      if (bluetoothManager == null)
         return;

      mBluetoothAdapter = bluetoothManager.getAdapter();

      /* No BLE adapter */
      if (mBluetoothAdapter == null)
      {
         Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
         finish();
         return;
      }

      // A scan starts only when no GATT link exists and none is already running. If a device is
      // set after the call, it becomes mDevice, which lets Start proceed, and its address goes to
      // the service. The outcome arrives later as a connected or disconnected broadcast.
      if (!gattConnected && !devListAct.mScanning)
      {
			/* Find the best device */
         devListAct.ScanForStrongestDevice(mBluetoothAdapter);
         if (devListAct.StrongestJamarDevice != null)
         { String address = devListAct.StrongestJamarDevice.getAddress();
            mDevice = devListAct.StrongestJamarDevice;
            mService.connect(address);
         }
      }
   }

   /**
    * Binds UartService, creating it if needed, and registers the receiver for its local
    * broadcasts. Without a default adapter it only shows a message and leaves the service unbound.
    */
   private void service_init()
   {
      mBtAdapter = BluetoothAdapter.getDefaultAdapter();
      if (mBtAdapter == null)
      {
         Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
         return;
      }

      Intent bindIntent = new Intent(this, UartService.class);
      bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

      LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
   }

   /**
    * Exceptions are swallowed, for example when the service was never bound.
    */
   private void service_destroy()
   {
      try
      { unbindService(mServiceConnection);
      }
      catch (Exception ex) { }
   }

   /**
    * These action names must match the ones compared in UARTStatusChangeReceiver character for
    * character, including the space in the services-discovered action.
    */
   private static IntentFilter makeGattUpdateIntentFilter()
   {
      final IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
      intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
      intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES DISCOVERED");
      intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
      return intentFilter;
   }


   Bundle onCreateSavedInstanceState;


   // handles UART connection status and data notifications
   private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver()
   {
      // Handles the service's broadcasts. Connected and disconnected update gattConnected and the
      // Bluetooth icon, services discovered turns on notifications, and each data broadcast
      // carries one reading that is parsed and applied to the running test.
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();

         //*********************//
         if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED"))
         {
            // The one-second check stops scanning once this is true.
            gattConnected = true;

            runOnUiThread(new Runnable()
            {
               public void run()
               {
                  bluetoothButton.setImageResource(R.drawable.bluetooth_on);
               }
            });
         }
         else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED"))
         {
            gattConnected = false;

            runOnUiThread(new Runnable()
            {
               public void run()
               {
                  // Closing the service's connection lets a later check scan and connect again.
                  mService.close();
                  bluetoothButton.setImageResource(R.drawable.bluetooth_off);
               }
            });
         }


         //*********************//
         else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES DISCOVERED"))
         {
            // Readings arrive only after notifications have been enabled on the discovered
            // service.
            mService.enableTXNotification();
         }
         //*********************//
         else if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE"))
         { gattConnected = true;

            // A data broadcast also shows the link is live, so gattConnected is set here too.
            Float volts = 0f;
            byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
            try
            {
               // Parses a message such as "::VAL 1,45.2". The prefix is removed, the first
               // character, 1, is the unit digit, "1," is removed, and everything except digits
               // and points is dropped, which leaves 45.2.
               String text = new String(txValue, "UTF-8");

               text = text.replace("::VAL ", "");
               String inChar = text.substring(0, 1);
               Integer unitDigit = Integer.valueOf(inChar);
               String pure = text.replace(unitDigit + ",", "");
               pure = pure.replaceAll("[^\\d.]", "");
               volts = Float.valueOf(pure);


               // Readings above 0 and below 2 are shown as 0.
               if (volts < 2 && volts > 0)
               { volts = 0f; }

               /* Leading digit 1 means the device reports pounds; otherwise convert to kg */
               boolean isNewPounds;
               // In the conversion branch the result is rounded through Locale.US text to one
               // decimal, so a reading of 100 becomes 45.4.
               if (unitDigit == 1)
               { isNewPounds = true;
               }
               else

               { volts = (Float.valueOf(String.format(Locale.US, "%.1f", (volts * 0.453592f))));
                  isNewPounds = false;
               }

               // When the device's unit differs from the one on screen, the unit flips and the
               // panel and norms are rebuilt for it.
               if (isNewPounds != isPounds)
               { isPounds = isNewPounds;
                  globalConfig();
               }
            }
            catch (Exception e) { }

            // volts keeps whatever value parsing reached, or 0 if it failed before volts was set.
            // It is applied only while a run is active and not done.
            if (inProgress && !done && currentTest != null)
            {
               try
               {
                  // Sustained grip passes every reading to both layouts, and each layout decides
                  // whether to record it.
                  if (testType == Test.TestType.SUSTAINED_GRIP)
                  {
                     Log.d("UART Value", "\t" + String.format("%.1f", volts));
                     try
                     {
                        leftSustained.tx(volts);
                        rightSustained.tx(volts);
                     }
                     catch (Exception ex)
                     {
                        ex.getMessage();
                        debugFlag = true;
                     }
                  }
                  else
                  {
                     // highValue keeps the peak of the current cell: readings 20, 35 and 30 leave
                     // 35.
                     if (volts > highValue) highValue = volts;
                     // The runnable reads row, col and highValue when it runs, not when it was
                     // posted.
                     runOnUiThread(new Runnable()
                     {
                        public void run()
                        {
                           if (col == 0)
                           {
                              if (Test.TestType.FIVE_POSITION == testType)
                              {  fivePositionLayout.addLeft(row, highValue);
                              }

                              panelLayout.updateLeftList(row, highValue);
                              // The peak goes to the panel and to the Test at the same index, so
                              // the metrics, the CSV and the stored record agree.
                              currentTest.applyValue(Test.Hand.LEFT, highValue, row);
                           }
                           else
                           {
                              if (Test.TestType.FIVE_POSITION == testType)
                              { fivePositionLayout.addRight(row, highValue);
                              }

                              panelLayout.updateRightList(row, highValue);
                              currentTest.applyValue(Test.Hand.RIGHT, highValue, row);
                           }
                           updateMetrics(false);
                        }
                     });
                  }

               }
               catch (Exception ex)
               { ex.printStackTrace();
               }
            }
         }
      }
   };


   @Override
   public void onStart()
   {
      super.onStart();
   }

   /**
    * Saves the unit as 1 for pounds or 0 for kg under ISPOUNDS; setup reads it back with 1 as the
    * default.
    */
   @Override
   public void onStop()
   {
      super.onStop();

      /* Store the measurement unit */
      SharedPreferences.Editor editor = getSharedPreferences("JAMAR", MODE_PRIVATE).edit();

      try
      {
         editor.putInt("ISPOUNDS", (isPounds ? 1 : 0));
         editor.apply();
      }
      catch (Exception ex)
      { ex.printStackTrace();
      }
   }

   private void showMessage(String msg)
   {
      Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.menu_jamar, menu);
      return true;
   }

   /**
    * The settings item is consumed without any action.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      int id = item.getItemId();

      if (id == R.id.action_settings)
      {
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   /**
    * Rapid exchange gets a shortened rep list from RepSelect; the choice comes back through
    * onRepSelectFinish.
    */
   public void changeReps(View view)
   {
      RepSelect rs = new RepSelect();
      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         rs.showAllReps(false);
      }
      else
      {
         rs.showAllReps(true);
      }
      rs.show(getFragmentManager(), "TAG");
   }

   public void changeGrip(View view)
   {
      turnOffHelp(view);
      DialogFragment gs = new GripSelect();
      gs.show(getFragmentManager(), "TAG");
   }

   public void storedResultsClicked(View view)
   {
      turnOffHelp(view);
      StoredResults sr = new StoredResults();
      sr.show(getFragmentManager(), "TAG");
   }

   /**
    * Starts a run on a fresh clone of the current test, so each run has its own record. A device
    * must have been found first; otherwise only a message appears. The grip button is disabled
    * until the run ends.
    */
   public void startClicked(View view)
   {
      if (mDevice == null)
      {
         showMessage("Bluetooth offline - Please connect");
         return;
      }
      enableGripButton(false);
      turnOffHelp(view);
      Test t = Utilities.createNewTestFromOld(currentTest);

      CurrentPatient.get().setCurrentTest(t);
      currentTest = t;

      panelLayout.setEditable(true);
      setInProgress(true);
      Log.d("Starting test", currentTest.getTestName());

      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         startRapid();
      }
      else if (testType == Test.TestType.SUSTAINED_GRIP)
      {
         leftSustained.start();
         rightSustained.start();
      }
      else
      {
         startTest();
      }
   }

   /**
    * Resets the cursor and panel the same way startTest does, beeps, and starts a fixed-rate
    * timer. Its first tick comes rapidTime ms after the start, and each tick posts Timer_Tick to
    * the UI thread. The time button stays disabled for the whole run.
    */
   private void startRapid()
   {
      timeButton.setEnabled(false);
      timeButton.setAlpha(0.5f);
      row = 0;

      placeHolderRow = -1;
      placeHolderCol = -1;
      highValue = -1;
      panelLayout.clearData();
      panelLayout.updateListRows(reps);


      if (startHand.equals("Left"))
      {
         actionLayout.moveLeft(0);
         panelLayout.updateLeftList(row, 0);
         col = 0;
      }
      else
      {
         actionLayout.moveRight(0);
         panelLayout.updateRightList(row, 0);
         col = 1;
      }
      done = false;
      playBeep(R.raw.beep);
      timerTask = new TimerTask()
      {
         public void run()
         {
            runOnUiThread(Timer_Tick);
         }
      };
      timer = new Timer();
      // Both the delay and the period are rapidTime, so each cell gets the same time, including
      // the first.
      timer.scheduleAtFixedRate(timerTask, rapidTime, rapidTime);
      startButton.setEnabled(false);
      startButton.setAlpha(0.5f);
      setInProgress(true);
   }

   /**
    * Clears the panel, sizes it to reps rows, zeroes the start cell and shows the cursor there.
    * Readings then fill that cell until Accept.
    */
   private void startTest()
   {
      row = 0;
      placeHolderRow = -1;
      placeHolderCol = -1;
      highValue = -1;
      panelLayout.clearData();
      panelLayout.updateListRows(reps);
      if (startHand.equals("Left"))
      {
         actionLayout.moveLeft(0);
         panelLayout.updateLeftList(row, 0);
         col = 0;
      }
      else
      {
         actionLayout.moveRight(0);
         panelLayout.updateRightList(row, 0);
         col = 1;
      }
      done = false;
      startButton.setEnabled(false);
      startButton.setAlpha(0.5f);
      actionLayout.setVisibility(View.VISIBLE);
      setInProgress(true);
   }

   public void setInProgress(boolean value)
   {
      inProgress = value;
   }

   /**
    * Abandons the run and resets the screen for the current testType. It stops the timer, clears
    * the saved position, puts the cursor on the start hand, and swaps in a clone of the current
    * test or a new standard test. The replaced test is deleted if it is still editable, and the
    * option buttons are set for the type. context only names the caller in the log.
    */
   public void rejectAll(String context)
   {
      Log.d("rejectAll", "Called by " + context);
      setInProgress(false);
      // Five position keeps the grip button disabled.
      enableGripButton(testType != Test.TestType.FIVE_POSITION);
      // Sustained grip has no panel cursor, so the cursor and panel reset is skipped there.
      if (testType != Test.TestType.SUSTAINED_GRIP)
      {
         // Rebuilds the five-position chart empty, removing the old one.
         if (fivePositionLayout != null)
         { setFivePositionLayout(true);
         }

         if (timer != null)
         { cancelTimer();
         }

         setPanelLayoutAcceptButton(false);
         placeHolderRow = -1;
         placeHolderCol = -1;
         row = 0;
         if (startHand.equals("Left"))
         {
            actionLayout.moveLeft(0);
            col = 0;
         }
         else
         {
            actionLayout.moveRight(0);
            col = 1;
         }
         startButton.setEnabled(true);
         startButton.setAlpha(1.0f);
         actionLayout.setVisibility(View.INVISIBLE);
         // The start cell is marked again after panelLayout.config reconfigures the panel.
         panelLayout.config(testType, reps, getMeasurement());
         if (startHand.equals("Left"))
         {
            panelLayout.updateLeftList(row, 0);
            actionLayout.moveLeft(0);
            col = 0;
         }
         else
         {
            panelLayout.updateRightList(row, 0);
            actionLayout.moveRight(0);
            col = 1;
         }
      }

      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         timeButton.setEnabled(true);
         timeButton.setAlpha(1.0f);
      }
      else if (testType == Test.TestType.FIVE_POSITION)
      {
         panelLayout.config(testType, reps, getMeasurement());

         if (startHand.equals("Left"))
         {
            actionLayout.moveLeft(0);
            panelLayout.updateLeftList(row, 0);
            col = 0;
         }
         else
         {
            actionLayout.moveRight(0);
            panelLayout.updateRightList(row, 0);
            col = 1;
         }

      }

      // Metrics are cleared for every type.
      updateMetrics(true);

      // Rep time stored on a new test: the rapid interval, the sustained hold, or 0 for other
      // types.
      int repTime = 0;
      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         repTime = rapidTime;
      }
      else if (testType == Test.TestType.SUSTAINED_GRIP)
      {
         repTime = sustainedTime;
      }
      Test t = null;

      // The replacement keeps the settings of the current test. A standard test on both hands,
      // starting left, is the fallback when no test exists.
      if (currentTest != null)
      {
         /* If there is a current test, we need to clone it */
         t = CurrentPatient.get().getCurrentTest();

         if (t != null)
         { if (!t.equals(currentTest))
            { debugFlag = true;
            }
         }
         t = Utilities.createNewTestFromOld(currentTest);
      }
      else
      {
         t = Utilities.createNewTest(
                 Test.TestType.STANDARD, Test.TestHand.BOTH, Test.Hand.LEFT, reps, repTime, gripPosition);
      }

      // Only a test still marked editable is deleted, so tests locked by loadTestFromHistory
      // survive the reset.
      if (currentTest != null && currentTest.isEditable)
      {
         Log.d("deleteTest", context);
         currentTest.deleteTest();
      }



      CurrentPatient.get().setCurrentTest(t);
      currentTest = t;

      // While another type's test is being left for sustained grip, selectSustained builds the
      // panels for its own new test.
      if (testType == Test.TestType.SUSTAINED_GRIP && t.getTestType() == Test.TestType.SUSTAINED_GRIP)
      {
         createSustained("rejectAll");
      }

      // Enablement by type: test hand for standard and five position, start hand for all but
      // sustained, time for rapid and sustained, reps for standard and rapid, and grip for all but
      // five position.
      if (testType != Test.TestType.RAPID_EXCHANGE && testType != Test.TestType.SUSTAINED_GRIP)
      {
         testHandButton.setEnabled(true);
         testHandButton.setAlpha(1.0f);
      }
      else
      {
         testHandButton.setEnabled(false);
         testHandButton.setAlpha(0.5f);
      }
      if (testType == Test.TestType.SUSTAINED_GRIP)
      {
         startHandButton.setEnabled(false);
         startHandButton.setAlpha(0.5f);
      }
      else
      {
         startHandButton.setEnabled(true);
         startHandButton.setAlpha(1.0f);
      }
      if (testType == Test.TestType.RAPID_EXCHANGE ||
              testType == Test.TestType.SUSTAINED_GRIP)
      {
         timeButton.setEnabled(true);
         timeButton.setAlpha(1.0f);
      }
      else
      {
         timeButton.setEnabled(false);
         timeButton.setAlpha(0.5f);
      }

      if (testType == Test.TestType.STANDARD || testType == Test.TestType.RAPID_EXCHANGE)
      {
         repsButton.setEnabled(true);
         repsButton.setAlpha(1.0f);
      }
      else
      {
         repsButton.setEnabled(false);
         repsButton.setAlpha(0.5f);
      }

      if (testType == Test.TestType.STANDARD || testType == Test.TestType.RAPID_EXCHANGE ||
              testType == Test.TestType.SUSTAINED_GRIP)
      {
         gripButton.setEnabled(true);
         gripButton.setAlpha(1.0f);
      }
      else
      {
         gripButton.setEnabled(false);
         gripButton.setAlpha(0.5f);
      }

      // When the reports are on screen, the button reads Tests; they are then rebuilt for the new
      // test.
      if (btnReports != null)
      {
         if (btnReports.getText() != null)
         {
            if (btnReports.getText().equals("Tests"))
            {  showReports(true);
            }
         }
      }
   }

   /**
    * Saves the finished run. It stops the timer and builds one CSV header and one row for the test
    * type from the panel rows and metric views. These are written to a new file in jamarFolder and
    * the file name is recorded. The test is then added to the patient, and the screen is reset on
    * a fresh clone for the next run.
    */
   public void acceptAll()
   {
      Log.d("Jamar", "acceptAll");
      if (timer != null) cancelTimer();

      if (testType != Test.TestType.SUSTAINED_GRIP)
      {  enableGripButton(true);
      }

      if (fivePositionLayout != null)
      { setFivePositionLayout(true);
      }

      panelLayout.acceptAllButton.setEnabled(false);
      panelLayout.acceptAllButton.setAlpha(0.5f);

      String name, sex, age, label = "", date, time;

      // The free edition has no patient button: the name is the one typed into the free field.
      name = (isPro() ? patientHistoryButton : txtPatientNameFree).getText().toString();
      sex = sexButton.getText().toString();
      age = ageField.getText().toString();

      // Pads both row lists to five entries, so the fixed five-column rows of standard and
      // five-position tests cannot index past the end. Padded cells are empty text.
      for (int i = panelLayout.leftRows.size(); i < 5; i++)
      {
         panelLayout.leftRows.add("");
      }
      for (int i = panelLayout.rightRows.size(); i < 5; i++)
      {
         panelLayout.rightRows.add("");
      }

      TextView tv = findViewById(R.id.dateText);
      Calendar c = Calendar.getInstance();

      Date currentLocalTime = c.getTime();
      SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a");

      // Date and time come from the test's own date, not from the clock.
      sdf = new SimpleDateFormat("MMM dd yyyy");
      date = sdf.format(currentTest.getTestDate());

      sdf = new SimpleDateFormat("HH:mm");
      time = sdf.format(currentTest.getTestDate());

      String csvHeader = "";
      String csv = "";

      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         label = "Rapid Exchange";

         String leftLabels = "";
         String rightLabels = "";

         // The rapid-exchange header is built from the number of rows, with one column per rep for
         // each hand.
         for (int i = 0; i < panelLayout.leftRows.size(); i++)
         {
            leftLabels += "Left Rep " + (i + 1) + ",";
            rightLabels += "Right Rep " + (i + 1) + ",";

         }
         csvHeader = "Test Name,Date,Time,Name,Gender,Age,Sec,Grip," + leftLabels + "Left Max,Left Avg,Left Min,Left SD," +
                 "Left Coef Var," + rightLabels + "Right Max,Right Avg,Right Min,Right SD,Right Coef Var\n";
         String values = "Rapid Exchange," + date + "," + time + "," + name + "," + sex + "," + age + "," + timeButton.getText() + "," + gripPosition + ",";

         String leftVals = "";

         String rightVals = "";

         for (int i = 0; i < panelLayout.leftRows.size(); i++)
         {
            Rep rep = this.currentTest.getLeftReps().get(i);
            leftVals += panelLayout.leftRows.get(i) + "";
            // Excluded reps keep their value with an (X) suffix, such as 42.5(X).
            leftVals += currentTest.getLeftReps().get(i).getIncluded() ? "":"(X)";
            leftVals += ",";

            rightVals += panelLayout.rightRows.get(i) + "";
            rightVals += currentTest.getRightReps().get(i).getIncluded() ? "":"(X)";
            rightVals += ",";

         }

         // Metrics are copied as shown on screen, so they carry the two-decimal text written by
         // updateMetrics.
         csv = values + leftVals + ((TextView) findViewById(R.id.leftMax)).getText() + "," +
                 ((TextView) findViewById(R.id.leftAvg)).getText() + "," +
                 ((TextView) findViewById(R.id.leftMin)).getText() + "," +
                 ((TextView) findViewById(R.id.leftStdDev)).getText() + "," +
                 ((TextView) findViewById(R.id.leftCoefVar)).getText() + "," +

                 rightVals + ((TextView) findViewById(R.id.rightMax)).getText() + "," +
                 ((TextView) findViewById(R.id.rightAvg)).getText() + "," +
                 ((TextView) findViewById(R.id.rightMin)).getText() + "," +
                 ((TextView) findViewById(R.id.rightStdDev)).getText() + "," +
                 ((TextView) findViewById(R.id.rightCoefVar)).getText() + "\n";
      }
      else if (testType == Test.TestType.STANDARD)
      {
         label = "Standard";

         csvHeader = "Test Name,Date,Time,Name,Gender,Age,Grip,Start Hand,Left Rep 1,Left Rep 2,Left Rep 3,Left Rep " +
                 "4,Left Rep 5,Left Max,Left Avg,Left Min,Left SD,Left Coef Var,Right Rep 1,Right Rep 2,Right Rep 3," +
                 "Right Rep 4,Right Rep 5,Right Max,Right Avg,Right Min,Right SD,Right Coef Var\n";
         csv =
                 "Standard," + date + "," + time + "," + name + "," + sex + "," + age + "," + gripPosition + "," + startHand + "," + panelLayout.leftRows.get(0) + "," + panelLayout.leftRows.get(1) +
                         "," + panelLayout.leftRows.get(2) + "," + panelLayout.leftRows.get(3) + "," + panelLayout.leftRows.get(4) + "," +
                         ((TextView) findViewById(R.id.leftMax)).getText() + "," +
                         ((TextView) findViewById(R.id.leftAvg)).getText() + "," +
                         ((TextView) findViewById(R.id.leftMin)).getText() + "," +
                         ((TextView) findViewById(R.id.leftStdDev)).getText() + "," +
                         ((TextView) findViewById(R.id.leftCoefVar)).getText() + "," +
                         panelLayout.rightRows.get(0) + ","
                         + panelLayout.rightRows.get(1) + "," + panelLayout.rightRows.get(2) + "," + panelLayout.rightRows.get(3) + "," + panelLayout.rightRows.get(4) +
                         "," + ((TextView) findViewById(R.id.rightMax)).getText() + "," +
                         ((TextView) findViewById(R.id.rightAvg)).getText() + "," +
                         ((TextView) findViewById(R.id.rightMin)).getText() + "," +
                         ((TextView) findViewById(R.id.rightStdDev)).getText() + "," +
                         ((TextView) findViewById(R.id.rightCoefVar)).getText() + "\n";
      }
      else if (testType == Test.TestType.SUSTAINED_GRIP)
      {
         label = "Sustained Grip";
         csvHeader =
                 "Test Name,Date,Time,Name,Gender,Age,Grip,Sec,Left Peak Force,Left Avg,Left Avg/Peak(%),Left Fatigue(%)," +
                         "Right Peak Force,Right Avg,Right Avg/Peak(%),Right Fatigue(%)\n";
         // Sustained rows use each layout's peak, average, average-to-peak and fatigue values,
         // rounded by Utilities.dblToStrToTenths.
         csv =
                 "Sustained Grip," + date + "," + time + "," + name + "," + sex + "," + age + "," + gripPosition + "," + timeButton.getText() +
                         "," + Utilities.dblToStrToTenths(leftSustained.peakForce) + "," + Utilities.dblToStrToTenths(leftSustained.avgSixty) +
                         "," + Utilities.dblToStrToTenths(leftSustained.avgByPeak) + "," + Utilities.dblToStrToTenths(leftSustained.fatigue) + "," + Utilities.dblToStrToTenths(rightSustained.peakForce) + "," +
                         Utilities.dblToStrToTenths(rightSustained.avgSixty) + "," + Utilities.dblToStrToTenths(rightSustained.avgByPeak) + "," +
                         Utilities.dblToStrToTenths(rightSustained.fatigue) + "\n";
      }
      else if (testType == Test.TestType.FIVE_POSITION)
      {
         label = "5 Position Grip";

         csvHeader = "Test Name,Date,Time,Name,Gender,Age,Start Hand,Left Rep 1,Left Rep 2,Left Rep 3,Left Rep 4,Left " +
                 "Rep 5,Right Rep 1,Right Rep 2,Right Rep 3,Right Rep 4,Right Rep 5\n";
         csv =
                 "5 Position Grip," + date + "," + time + "," + name + "," + sex + "," + age + "," + startHand + "," +
                         Utilities.dblToStrToTenths(panelLayout.leftRows.get(0) + "") + "," +
                         Utilities.dblToStrToTenths(panelLayout.leftRows.get(1) + "") + "," +
                         Utilities.dblToStrToTenths(panelLayout.leftRows.get(2) + "") + "," +
                         Utilities.dblToStrToTenths(panelLayout.leftRows.get(3) + "") + "," +
                         Utilities.dblToStrToTenths(panelLayout.leftRows.get(4) + "") + "," +
                         Utilities.dblToStrToTenths(panelLayout.rightRows.get(0) + "") + "," +
                         Utilities.dblToStrToTenths(panelLayout.rightRows.get(1) + "") + "," +
                         Utilities.dblToStrToTenths(panelLayout.rightRows.get(2) + "") + "," +
                         Utilities.dblToStrToTenths(panelLayout.rightRows.get(3) + "") + "," +
                         Utilities.dblToStrToTenths(panelLayout.rightRows.get(4) + "") + "\n";
      }

      // The file name is the test date to the minute, then the patient name, then the type label.
      // If that file exists, a name with seconds is used instead.
      sdf = new SimpleDateFormat("MMM dd yyyy HHmm");
      String fileName = sdf.format(currentTest.getTestDate()) + "-" + name + "-" + label + ".csv";

      File file = new File(jamarFolder, fileName);
      if (file.exists())
      {
         sdf = new SimpleDateFormat("MMM dd yyyy HHmmss");
         fileName = sdf.format(currentTest.getTestDate()) + "-" + name + "-" + label + ".csv";
         file = new File(jamarFolder, fileName);
      }

      try
      {
         // A false result from createNewFile is ignored; the stream below creates or truncates the
         // file either way.
         file.createNewFile();
         //write the bytes in file
         FileOutputStream oFile = new FileOutputStream(file);

         // getBytes uses the platform's default charset.
         oFile.write(csvHeader.getBytes());
         oFile.write(csv.getBytes());

         oFile.close();

         // Only a successful write adds the file to the saved list.
         addFile(fileName);
      }
      catch (IOException e)
      { Log.v("IN", e.getMessage());
      }

      // The saved test goes to the patient, and a clone becomes the current test, so the next run
      // starts with the same settings.
      CurrentPatient.get().addTest(currentTest);
      Test t = Utilities.createNewTestFromOld(currentTest);


      CurrentPatient.get().setCurrentTest(t);
      currentTest = t;

      updateMetrics(true);
      placeHolderRow = -1;
      placeHolderCol = -1;

      row = 0;
      if (startHand.equals("Left"))
      {
         actionLayout.moveLeft(0);
         col = 0;
      }
      else
      {
         actionLayout.moveRight(0);
         col = 1;
      }
      startButton.setEnabled(true);
      startButton.setAlpha(1.0f);
      actionLayout.setVisibility(View.INVISIBLE);
      panelLayout.config(testType, reps, getMeasurement());


      setInProgress(false);

      if (startHand.equals("Left"))
      {
         actionLayout.moveLeft(0);
         panelLayout.updateLeftList(row, 0);
         col = 0;
      }
      else
      {
         actionLayout.moveRight(0);
         panelLayout.updateRightList(row, 0);
         col = 1;
      }

      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         timeButton.setEnabled(true);
         timeButton.setAlpha(1.0f);
      }

      if (testType == Test.TestType.FIVE_POSITION)
      {
         panelLayout.config(testType, reps, getMeasurement());
      }
   }

   /**
    * Enables or disables Accept All and sets a matching alpha of 1 or 0.5. In the free edition it
    * is always disabled.
    */
   public void setPanelLayoutAcceptButton(boolean enabled)
   {
      if (!isPro())
      {
         enabled = false;
      }
      panelLayout.acceptAllButton.setEnabled(enabled);
      float alpha = 1.0f;
      if (!enabled)
      {
         alpha = 0.5f;
      }
      panelLayout.acceptAllButton.setAlpha(alpha);
   }

   /**
    * Returns true on Android 11 and below when both the GPS and the network location providers are
    * off; a provider that throws counts as off. Later versions always return false.
    */
   public boolean doesLocationNeedToBeEnabled()
   {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) return false;

      LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      boolean gps_enabled = false;
      boolean network_enabled = false;

      try
      {
         gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
      }
      catch (Exception ex)
      {
      }

      try
      {
         network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      }
      catch (Exception ex)
      {
      }


      return (!gps_enabled && !network_enabled);
   }

   /**
    * Names of exported CSV files, newest first, persisted as one serialized string under
    * JAMARSAVED.
    */
   public ArrayList<String> savedFiles;

   /**
    * Puts the new name at the front and saves the whole list again. A serialization failure is
    * only logged, and the stored list stays as it was.
    */
   public void addFile(String fileName)
   {
      if (savedFiles == null)
         savedFiles = new ArrayList<String>();

      savedFiles.add(0, fileName);

      SharedPreferences.Editor editor = getSharedPreferences("JAMAR", MODE_PRIVATE).edit();

      try
      { editor.putString("JAMARSAVED", ObjectSerializer.serialize(savedFiles));
      }
      catch (IOException e)
      { e.printStackTrace();
      }

      editor.apply();
   }

   /**
    * Removes the files at the given list positions. Names are collected before anything is
    * removed, because removing by index would shift the positions of later entries. Every entry
    * matching a removed name goes, duplicates included. Files are deleted from disk only when the
    * shortened list was serialized, and the adapter is then told to refresh.
    */
   public void removeFile(ArrayList<Integer> fileIndexes, ArrayAdapter<String> adap)
   {
      if (savedFiles == null)
         savedFiles = new ArrayList<String>();

      ArrayList<String> remove = new ArrayList<String>();

      for (int i = 0; i < fileIndexes.size(); i++)
      {
         remove.add(savedFiles.get(fileIndexes.get(i)));
      }

      for (Iterator<String> it = savedFiles.iterator(); it.hasNext(); )
      {
         String f = it.next();

         for (int i = 0; i < remove.size(); i++)
         {
            if (remove.get(i).equals(f))
            {
               it.remove();
               break;
            }
         }
      }

      SharedPreferences.Editor editor = getSharedPreferences("JAMAR", MODE_PRIVATE).edit();
      boolean success = true;

      try
      { editor.putString("JAMARSAVED", ObjectSerializer.serialize(savedFiles));
      }
      catch (IOException e)
      { e.printStackTrace();
         success = false;
      }
      editor.apply();

      if (success)
      {
         for (int i = 0; i < remove.size(); i++)
         {
            File file = new File(jamarFolder, remove.get(i));
            file.delete();
         }
         adap.notifyDataSetChanged();
      }
   }

   /**
    * Cycles the tested hands: Left - Right, then Left, then Right, then both again. A single hand
    * also becomes the start hand and the other list is disabled. The cycle ends in rejectAll, so
    * the run restarts for the new hands.
    */
   public void testHandClicked(View view)
   {
      Utilities.outputDatabase();


      turnOffHelp(view);

      if (testHand.equals("Left - Right"))
      {
         col = 0;
         actionLayout.moveLeft(row);
         panelLayout.disableRightList();
         panelLayout.enableLeftList();
         testHand = "Left";

         startHand = "Left";
         currentTest.setTestHand(Test.TestHand.LEFT);
      }
      else if (testHand.equals("Left"))
      {
         col = 1;
         actionLayout.moveRight(row);
         panelLayout.disableLeftList();
         panelLayout.enableRightList();
         testHand = "Right";
         startHand = "Right";
         currentTest.setTestHand(Test.TestHand.RIGHT);
      }
      else
      {
         panelLayout.enableLeftList();
         panelLayout.enableRightList();
         testHand = "Left - Right";
         currentTest.setTestHand(Test.TestHand.BOTH);
      }
      testHandButton.setText(testHand);
      startHandButton.setText(startHand);

      rejectAll("testHandClicked");
   }

   /**
    * Swaps the start hand only when both hands are tested, since with one hand the start hand
    * already equals it. The run is reset via rejectAll either way.
    */
   public void startHandClicked(View view)
   {
      turnOffHelp(view);

      if (testHand.equals("Left - Right"))
      {
         if (startHand.equals("Left"))
         {
            col = 1;
            startHand = "Right";
            currentTest.setStartHand(Test.Hand.RIGHT);
         }
         else if (startHand.equals("Right"))
         {
            col = 0;
            startHand = "Left";
            currentTest.setStartHand(Test.Hand.LEFT);
         }
         startHandButton.setText(startHand);
      }
      rejectAll("startHandClicked");
   }

   /**
    * Toggles the gender, turning anything other than Male into Male, and refreshes the norms,
    * which read the button text.
    */
   public void sexClicked(View view)
   {
      turnOffHelp(view);
      if (sex.equals("Male"))
      {
         sex = "Female";
      }
      else
      {
         sex = "Male";
      }
      sexButton.setText(sex);
      updateNormData();

   }

   //Method to resize panelActionLayout after panelLayout has been resized
   private void updatePanelActionLayoutParams()
   {
      RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();

      actionLayout.screenWidth = displayWidth;
      actionLayout.screenHeight = displayHeight;
      // The cursor's first row sits 95 dp below the panel's top margin.
      actionLayout.startingTop = panelParams.topMargin + Utilities.dpi(getApplicationContext(), 95);
      actionLayout.panelWidth = panelLayout.getBackground().getIntrinsicWidth();

      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionLayout.getLayoutParams();

      //Set the layout params to position the action layout correctly
      actionLayout.leftMargin = panelParams.leftMargin - layoutParams.width;
      // The left-side position ends at the panel's left edge, which is the panel margin minus the
      // cursor width. The right-side position starts at the panel's right edge: margin 240 and
      // width 800 give 1040.
      actionLayout.leftMarginForRight = panelParams.leftMargin + (panelParams.width);

      actionLayout.updatePosition();
   }

   /**
    * Ignored unless the panel is editable. In rapid exchange a tap toggles whether the rep counts
    * toward the metrics. In other types the tap moves the cursor to the tapped left cell for a
    * retest.
    */
   public void leftListClicked(int index)
   {
      if (!panelLayout.getEditable())
         return;
      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         // Taps beyond the stored reps do nothing.
         if (index < currentTest.getLeftReps().size())
         {
            int color = R.color.white;
            boolean included = false;
            // This flips the flag: an included rep becomes excluded, and an excluded rep becomes
            // included again.
            if (currentTest.getLeftReps().get(index).getIncluded())
            {
               color = R.color.gray;
               included = false;
            }
            else included = true;

            currentTest.applyIncludeFlag(Test.Hand.LEFT, included, index);

            setViewColorResourceByPosition(index, panelLayout.leftList, color);
            updateMetrics(false);
         }
         return;
      }
      // Tapping a cell marks the run done so incoming data stops. The current position is saved on
      // the first jump only, so acceptValue returns to it after the retest even when the user
      // taps another cell first.
      if (placeHolderRow == -1)
      {
         placeHolderDone = done;
         placeHolderCol = col;
         placeHolderRow = row;
      }
      done = true;

      // For example, at row 3 left, tapping left row 1 and pressing retest lets row 1 be measured
      // again, and the next accept puts the cursor back on row 3 left.
      col = 0;
      row = index;
      actionLayout.moveLeft(index);
      actionLayout.setVisibility(View.VISIBLE);
   }

   /**
    * Mirror of leftListClicked for the right list, with col 1.
    */
   public void rightListClicked(int index)
   {
      if (!panelLayout.getEditable())
         return;
      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         if (index < currentTest.getRightReps().size())
         {
            int color = R.color.white;
            boolean included = false;
            if (currentTest.getRightReps().get(index).getIncluded())
            {
               color = R.color.gray;
               included = false;
            }
            else included = true;

            currentTest.applyIncludeFlag(Test.Hand.RIGHT, included, index);

            setViewColorResourceByPosition(index, panelLayout.rightList, color);
            updateMetrics(false);
         }
         return;
      }
      if (placeHolderRow == -1)
      {
         placeHolderDone = done;
         placeHolderCol = col;
         placeHolderRow = row;
      }
      done = true;

      col = 1;
      row = index;
      actionLayout.moveRight(index);
      actionLayout.setVisibility(View.VISIBLE);
   }

   /*
    * Change the background color of a row of a ListView by its adapter position.
    * @param index : Desired child("row") index in the Adapter ListView
    * @param color : Color resource ID, e.g. R.color.white
    * */

   public void setViewColorResourceByPosition(int index, ListView listView, int color)
   {
      // A ListView has child views only for visible rows. A visible row is coloured directly, and
      // an off-screen row is coloured through PanelLayout, which side being chosen by whether the
      // list's tag contains left. If the first visible row is 3 and there are 4 children, rows 3
      // to 6 are visible and index 5 is child 2.
      final int firstListItemPosition = listView.getFirstVisiblePosition();
      final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
      if (index >= firstListItemPosition && index <= lastListItemPosition)
      {
         View childView = listView.getChildAt(index - firstListItemPosition);
         childView.setBackgroundColor(getResources().getColor(color));
      }
      else if (index < listView.getAdapter().getCount())
      {
         String tag = listView.getTag() + "";
         if (tag.contains("left"))
            panelLayout.setLeftRowBackgroundColor(index, color);
         else panelLayout.setRightRowBackgroundColor(index, color);
      }
   }

   /**
    * Shows the rapid interval in seconds and stores it on the current test. Any value other than
    * 1000, 1500 or 3000 ms is reset to 1500. Other types show the not-available text. currentTest
    * must be non-null in rapid exchange.
    */
   public void setRapidTimeText()
   {
      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         switch (rapidTime)
         {
            case 1000:
               timeButton.setText("1.0");
               break;


            case 1500:
               timeButton.setText("1.5");
               break;

            case 3000:
               timeButton.setText("3.0");
               break;

            default:
               rapidTime = 1500;
               timeButton.setText("1.5");
               break;
         }
         currentTest.setRepTime(rapidTime);
      }
      else
      {
         timeButton.setText(R.string.not_available);
      }
   }

   /**
    * Shows the sustained hold in seconds and stores it on the current test. Values outside the
    * seven steps are reset to 5000 ms. Other types show the not-available text.
    */
   public void setSustainedTimeText()
   {
      if (testType == Test.TestType.SUSTAINED_GRIP)
      {
         switch (sustainedTime)
         {
            case 5000:
               timeButton.setText("5");
               break;
            case 10000:
               timeButton.setText("10");
               break;
            case 15000:
               timeButton.setText("15");
               break;
            case 30000:
               timeButton.setText("30");
               break;
            case 60000:
               timeButton.setText("60");
               break;
            case 90000:
               timeButton.setText("90");
               break;
            case 120000:
               timeButton.setText("120");
               break;
            default:
               sustainedTime = 5000;
               timeButton.setText("5");
               break;
         }
         currentTest.setRepTime(sustainedTime);
      }
      else
      {
         timeButton.setText(R.string.not_available);
      }
   }

   /**
    * Steps rapid exchange through 1.0, 1.5 and 3.0 s and back to 1.0. Steps sustained grip through
    * 5, 10, 15, 30, 60, 90 and 120 s and back to 5. The sustained layouts are rebuilt because they
    * take the duration when they are created.
    */
   public void timeButtonClicked(View view)
   {
      turnOffHelp(view);

      if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         if (rapidTime == 1000)
         {
            rapidTime = 1500;
         }
         else if (rapidTime == 1500)
         {
            rapidTime = 3000;
         }
         else if (rapidTime == 3000)
         {
            rapidTime = 1000;
         }

         setRapidTimeText();
      }
      else if (testType == Test.TestType.SUSTAINED_GRIP)
      {
         if (sustainedTime == 5000)
         {
            sustainedTime = 10000;
         }
         else if (sustainedTime == 10000)
         {
            sustainedTime = 15000;
         }
         else if (sustainedTime == 15000)
         {
            sustainedTime = 30000;
         }
         else if (sustainedTime == 30000)
         {
            sustainedTime = 60000;
         }
         else if (sustainedTime == 60000)
         {
            sustainedTime = 90000;
         }
         else if (sustainedTime == 90000)
         {
            sustainedTime = 120000;
         }
         else if (sustainedTime == 120000)
         {
            sustainedTime = 5000;
         }
         // The layouts are removed before the new duration is stored on the test; createSustained
         // then builds new ones with play buttons enabled.
         clearSustainedLayout("timeButtonClicked");
         currentTest.setRepTime(sustainedTime);
         createSustained("timeButtonClicked");

      }
   }

   /**
    * Switches to a standard test on both hands, starting left, with 5 reps. testType is set before
    * rejectAll, so the reset enables the buttons for the new type; the new test then replaces the
    * one rejectAll made.
    */
   public void selectStandard()
   {
      turnOffHelp(null);
      testType = Test.TestType.STANDARD;
      enableGripButton(true);
      testHandButton.setEnabled(true);
      testHandButton.setAlpha(1.0f);
      timeButton.setEnabled(false);
      timeButton.setAlpha(0.5f);

      setRapidTimeText();

      rejectAll("selectStandard");
      updatePanelActionLayoutParams();
      showStandard(true);

      currentTest = null;
      currentTest = Utilities.createNewTest(testType, Test.TestHand.BOTH, Test.Hand.LEFT, 5, 0, gripPosition);
      CurrentPatient.get().setCurrentTest(currentTest);

      // MANUAL keeps onRepSelectFinish from running rejectAll a second time.
      onRepSelectFinish(5, "MANUAL");


      if (startHand.equals("Left"))
      {
         actionLayout.moveLeft(0);
         panelLayout.updateLeftList(row, 0);
         col = 0;
      }
      else
      {
         actionLayout.moveRight(0);
         panelLayout.updateRightList(row, 0);
         col = 1;
      }

   }

   /**
    * Sets testHand to Right before calling testHandClicked, which steps Right to Left - Right, so
    * rapid exchange starts with both hands. The hand button is then locked. Reps go back to 5 and
    * the test takes the current rapid interval.
    */
   public void selectRapidExchange()
   {
      turnOffHelp(null);
      testType = Test.TestType.RAPID_EXCHANGE;
      enableGripButton(true);

      showStandard(true);

      rejectAll("selectRapidExchange");
      testHand = "Right";
      testHandClicked(testHandButton);
      testHandButton.setEnabled(false);
      testHandButton.setAlpha(0.5f);

      reps = 5;
      repsButton.setText(reps + "");
      panelLayout.config(testType, reps, getMeasurement());

      timeButton.setEnabled(true);
      timeButton.setAlpha(1.0f);

      currentTest = null;
      currentTest = Utilities.createNewTest(testType, Test.TestHand.BOTH, Test.Hand.LEFT, 5, rapidTime, gripPosition);
      CurrentPatient.get().setCurrentTest(currentTest);
      setRapidTimeText();

      if (startHand.equals("Left"))
      {
         actionLayout.moveLeft(0);
         panelLayout.updateLeftList(row, 0);
         col = 0;
      }
      else
      {
         actionLayout.moveRight(0);
         panelLayout.updateRightList(row, 0);
         col = 1;
      }
   }


   /**
    * Removes the panel-type layouts, hides the panel and the norms, and creates a 4-rep test with
    * the current hold time. createSustained then draws it with the play buttons enabled.
    */
   public void selectSustained()
   {
      turnOffHelp(null);

      testType = Test.TestType.SUSTAINED_GRIP;
      enableGripButton(true);

      clearFivePositionLayout();
      clearSustainedLayout("selectSustained");
      rejectAll("selectSustained");

      showNormPanels(false);
      panelLayout.setVisibility(View.INVISIBLE);
      showStandard(false);

      reps = 4;

      repsButton.setText(reps + "");


      currentTest = null;
      currentTest = Utilities.createNewTest(testType, Test.TestHand.BOTH, Test.Hand.LEFT, 4, sustainedTime, gripPosition);
      CurrentPatient.get().setCurrentTest(currentTest);
      createSustained("selectSustained");
      debugFlag=true;
   }

   /**
    * Builds the five-position chart and a 5-rep test on both hands, then disables the reps and
    * grip buttons and places the cursor on the start hand.
    */
   public void selectFivePosition()
   {
      turnOffHelp(null);

      testType = Test.TestType.STANDARD;

      showStandard(true);
      testType = Test.TestType.FIVE_POSITION;

      showStandard(true);
      showNormPanels(false);
      testHandButton.setEnabled(true);
      testHandButton.setAlpha(1.0f);

      timeButton.setEnabled(false);
      timeButton.setAlpha(0.5f);

      setRapidTimeText();
      rejectAll("selectFivePosition");

      setFivePositionLayout(false);

      updatePanelActionLayoutParams();

      currentTest = null;
      currentTest = Utilities.createNewTest(testType, Test.TestHand.BOTH, Test.Hand.LEFT, 5, 0, gripPosition);
      CurrentPatient.get().setCurrentTest(currentTest);
      onRepSelectFinish(5, "MANUAL");

      panelLayout.config(testType, reps, getMeasurement());
      repsButton.setAlpha(0.5f);
      repsButton.setEnabled(false);
      enableGripButton(false);

      if (startHand.equals("Left"))
      {
         actionLayout.moveLeft(0);
         panelLayout.updateLeftList(row, 0);
         col = 0;
      }
      else
      {
         actionLayout.moveRight(0);
         panelLayout.updateRightList(row, 0);
         col = 1;
      }

      updatePanelActionLayoutParams();
   }

   /**
    * Cycles the result count 10, 20, 30, 40 and back to 10, then rebuilds the reports with the new
    * count.
    */
   public void btnReportsNumResultsClicked(View view)
   {
      turnOffHelp(view);

      if (reportsNumResults == 10)
      { reportsNumResults= 20;
      }
      else if (reportsNumResults == 20)
      { reportsNumResults= 30;
      }
      else if (reportsNumResults == 30)
      { reportsNumResults= 40;
      }
      else if (reportsNumResults == 40)
      { reportsNumResults= 10;
      }
      btnReportsNumResults.setText(reportsNumResults+ "");

      showReports(true);
   }

   /**
    * Toggles between the test screen and the reports, using the button label as the state: Reports
    * means the tests are showing. Five-position tests do not switch to reports.
    */
   public void showReports(View view)
   {
      if (btnReports.getText().equals("Reports"))
      { /* Cant have reports for five position */
         if (stateClass.getTestType() == TestType.FIVE_POSITION)
            return;
         btnReports.setText("Tests");
         showReports(true);
      }
      else
      { btnReports.setText("Reports");
         showReports(false);
      }
   }


   /**
    * Always removes the old report views first, so it can be called again to rebuild them. Showing
    * builds left and right ReportLayouts in the space between the top and bottom panels, each
    * about half the width, and hides Start and the hand controls. Hiding brings the test controls
    * back.
    */
   public void showReports(boolean display)
   {
      if (leftReport != null)
      {
         contentLayout.removeView(leftReport);
         leftReport = null;
      }

      if (rightReport != null)
      {
         contentLayout.removeView(rightReport);
         rightReport = null;
      }

      if (display)
      {

         lblReportsNumResults.setVisibility(View.VISIBLE);
         btnReportsNumResults.setVisibility(View.VISIBLE);

         testHandText.setVisibility(View.INVISIBLE);
         testHandButton.setVisibility(View.INVISIBLE);
         startHandText.setVisibility(View.INVISIBLE);
         startHandButton.setVisibility(View.INVISIBLE);

         acceptButton.setVisibility(View.GONE);

         acceptButton.setEnabled(false);
         rejectButton.setVisibility(View.GONE);
         rejectButton.setEnabled(false);

         View bottom_panel = findViewById(R.id.bottom_panel);
         View top_panel = findViewById(R.id.top_panel);
         // Each report gets half the screen width less 6 dp, and the height left after the top and
         // bottom panels and a further 40 dp.
         int offset = displayWidth / 2 - Utilities.dpi(getApplicationContext(), 6);
         int height = (displayHeight - top_panel.getHeight() - bottom_panel.getHeight() -
                 Utilities.dpi(getApplicationContext(), 40));

         leftReport = new ReportLayout(this, "L", testType, reportsNumResults, currentTest.getGripPosition());
         leftReport.panelWidth = offset;
         leftReport.panelHeight = height;
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(offset, height);
         lp.leftMargin = Utilities.dpi(getApplicationContext(), 4);
         lp.topMargin = top_panel.getHeight() + Utilities.dpi(getApplicationContext(), 5);
         leftReport.setup();
         contentLayout.addView(leftReport, lp);

         rightReport = new ReportLayout(this, "R", testType, reportsNumResults, currentTest.getGripPosition());
         rightReport.panelWidth = offset;
         rightReport.panelHeight = height;
         RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(offset, height);
         lp2.leftMargin = displayWidth / 2 + Utilities.dpi(getApplicationContext(), 2);
         lp2.topMargin = top_panel.getHeight() + Utilities.dpi(getApplicationContext(), 5);
         rightReport.setup();
         contentLayout.addView(rightReport, lp2);

         // Both charts share one Y scale set 25% above the larger maximum: maxima of 80 and 100
         // give 125.
         float max = Math.max(leftReport.getYMax(), rightReport.getYMax());

         max *= 1.25f;

         rightReport.setYMax(max);
         leftReport.setYMax(max);

         startButton.setEnabled(false);
         startButton.setAlpha(0);
      }
      else
      {
         lblReportsNumResults.setVisibility(View.INVISIBLE);
         btnReportsNumResults.setVisibility(View.INVISIBLE);

         testHandText.setVisibility(View.VISIBLE);
         testHandButton.setVisibility(View.VISIBLE);
         startHandText.setVisibility(View.VISIBLE);
         startHandButton.setVisibility(View.VISIBLE);
         startButton.setEnabled(true);

         startButton.setAlpha(1.0f);

         // Sustained grip has no Start: its own Accept and Reject come back, Accept only for a
         // test that can still be saved.
         if (testType == Test.TestType.SUSTAINED_GRIP)
         {
            startButton.setEnabled(false);
            startButton.setAlpha(0.0f);
            rejectButton.setVisibility(View.VISIBLE);
            rejectButton.setEnabled(true);
            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setEnabled(!rejectButton.getText().equals("CLEAR"));
         }
      }
   }


   /**
    * Replaces the left and right SustainedLayouts between the top and bottom panels and binds them
    * to the current test's rep lists, so recorded values land in that test. source decides whether
    * they can be used: rejectAll, selectSustained and timeButtonClicked enable the play and time
    * buttons. Any other caller, such as loadTestFromHistory, gets a read-only view.
    */
   private void createSustained(String source)
   {
      Log.d("createSustained", "Called by: " + source);
      clearSustainedLayout("createSustained");

      View bottom_panel = findViewById(R.id.bottom_panel);
      View top_panel = findViewById(R.id.top_panel);
      testType = Test.TestType.SUSTAINED_GRIP;

      done = false;

      setSustainedTimeText();
      rejectButton.setVisibility(View.VISIBLE);
      rejectButton.setEnabled(true);
      acceptButton.setVisibility(View.VISIBLE);
      acceptButton.setEnabled(true);
      startButton.setEnabled(false);
      startButton.setAlpha(0.0f);
      repsButton.setEnabled(false);
      repsButton.setAlpha(0.5f);
      startHandButton.setEnabled(false);
      startHandButton.setAlpha(0.5f);

      // Each chart is half the screen width less 15 dp. The right one starts 10 dp past the centre
      // and the left one starts 5 dp from the edge.
      int offset = this.displayWidth / 2 - Utilities.dpi(this.getApplicationContext(), 15);

      int height = (this.displayHeight - top_panel.getHeight() - bottom_panel.getHeight() -
              Utilities.dpi(getApplicationContext(), 40));


      leftSustained = new SustainedLayout(this, "L");
      leftSustained.testDuration = sustainedTime;
      leftSustained.panelWidth = offset;
      leftSustained.panelHeight = height;
      RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(offset, height);
      leftParams.leftMargin = Utilities.dpi(getApplicationContext(), 5);
      leftParams.topMargin = top_panel.getHeight() + Utilities.dpi(getApplicationContext(), 5);
      contentLayout.addView(leftSustained, leftParams);
      leftSustained.reps = CurrentPatient.get().getCurrentTest().getLeftReps();

      leftSustained.setup();
      // refresh runs once, after the first layout pass, when the view has a size. The listener
      // removes itself so later passes do not refresh again.
      leftSustained.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
         @Override
         public void onGlobalLayout()
         {
            leftSustained.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            leftSustained.refresh();
         }
      });

      rightSustained = new SustainedLayout(this, "R");
      rightSustained.testDuration = sustainedTime;
      rightSustained.panelWidth = offset;
      rightSustained.panelHeight = height;
      rightSustained.reps = CurrentPatient.get().getCurrentTest().getRightReps();
      RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(offset, height);
      rightParams.leftMargin = this.displayWidth / 2 + Utilities.dpi(this.getApplicationContext(), 10);
      rightParams.topMargin = top_panel.getHeight() + Utilities.dpi(getApplicationContext(), 5);
      contentLayout.addView(rightSustained, rightParams);
      rightSustained.setup();
      rightSustained.setHand("Right");
      rightSustained.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
         @Override
         public void onGlobalLayout()
         {
            rightSustained.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rightSustained.refresh();
         }
      });

      // Only these three callers start a new, playable sustained test.
      if (
              source.equals("rejectAll")
                      ||
                      source.equals("selectSustained")
                      ||
                      source.equals("timeButtonClicked")

      )
      {
         timeButton.setEnabled(true);
         timeButton.setAlpha(1.0f);
         leftSustained.playButtonSetEnabled(true);
         rightSustained.playButtonSetEnabled(true);

      }
      else
      {

         timeButton.setEnabled(false);
         timeButton.setAlpha(0.5f);
         leftSustained.playButtonSetEnabled(false);
         rightSustained.playButtonSetEnabled(false);
      }

   }

   /**
    * Saves the sustained run through acceptAll, then rebuilds sustained mode for a new test via
    * rejectAll.
    */
   public void acceptSustained(View view)
   {
      acceptAll();
      showStandard(false);
      rejectAll("acceptSustained");
   }

   /**
    * Restores the REJECT label and the Accept button that loadTestFromHistory changed, then starts
    * over.
    */
   public void rejectSustained(View view)
   {
      rejectButton.setText("REJECT");
      acceptButton.setEnabled(true);
      acceptButton.setAlpha(1.0f);
      showStandard(false);
      rejectAll("rejectSustained");
   }

   /**
    * Always removes any five-position and sustained layouts first. true shows the panel, norms and
    * Start for the panel types. false hides them and shows Accept and Reject for sustained grip.
    */
   public void showStandard(boolean show)
   {
      Log.d("showStandard", show ? "true" : "false");
      clearFivePositionLayout();
      clearSustainedLayout("showStandard");
      if (show)
      {
         repsButton.setEnabled(true);
         repsButton.setAlpha(1.0f);
         startHandButton.setEnabled(true);
         startHandButton.setAlpha(1.0f);
         showNormPanels(true);
         panelLayout.setVisibility(View.VISIBLE);
         rejectButton.setVisibility(View.GONE);
         rejectButton.setEnabled(false);
         startButton.setVisibility(View.VISIBLE);
         startButton.setEnabled(true);
         acceptButton.setVisibility(View.GONE);
         acceptButton.setEnabled(false);

         if (testType == Test.TestType.RAPID_EXCHANGE)
         {
            timeButton.setEnabled(true);
            timeButton.setAlpha(1.0f);
         }
         else
         {
            panelLayout.config(testType, reps, getMeasurement());
            timeButton.setEnabled(false);
            timeButton.setAlpha(0.5f);
         }
         updatePanelActionLayoutParams();

         //this is needed to sync values
         if (testType == Test.TestType.SUSTAINED_GRIP)
         {
            setSustainedTimeText();
         }
         else if (testType == Test.TestType.RAPID_EXCHANGE)
         {
            setRapidTimeText();
         }
      }
      else
      {
         startButton.setVisibility(View.GONE);
         rejectButton.setVisibility(View.VISIBLE);
         rejectButton.setEnabled(true);
         acceptButton.setVisibility(View.VISIBLE);
         acceptButton.setEnabled(true);

         showNormPanels(false);
         panelLayout.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Opens patient selection only when isPro is true, after resetting the run.
    */
   public void patientClicked(View view)
   {
      if (isPro())
      {
         rejectAll("patientClicked");
         PatientLayout pl = new PatientLayout();
         pl.show(getFragmentManager(), "PATIENT");
      }
   }

   /*
    * Show previous tests */

   public void recentClicked(View view)
   {
      turnOffHelp(view);
      // Leaves the reports first, so the history dialog opens over the test screen.
      if (btnReports.getText().equals("Tests"))
      {
         btnReports.setText("Reports");
         showReports(false);
      }

      HistoryLayout hl = new HistoryLayout();
      hl.show(getSupportFragmentManager(), "HISTORY");
   }

   /**
    * Adds a five-position chart sized to its background, placed 10 dp right of the screen centre
    * and centred vertically. Pass true to remove an existing chart first; otherwise a second chart
    * is added on top.
    */
   private void setFivePositionLayout(boolean clear)
   {
      Log.d("setFivePositionLayout", clear ? "true" : "false");
      if (clear)
      {
         clearFivePositionLayout();
      }

      fivePositionLayout = new FivePositionLayout(getApplicationContext());
      fivePositionLayout.panelWidth = fivePositionLayout.getBackground().getIntrinsicWidth();
      fivePositionLayout.panelHeight = fivePositionLayout.getBackground().getIntrinsicHeight();
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fivePositionLayout.getBackground().getIntrinsicWidth(), fivePositionLayout.getBackground().getIntrinsicHeight());
      layoutParams.leftMargin = (displayWidth / 2) + (Utilities.dpi(getApplicationContext(), 10));
      layoutParams.topMargin = (displayHeight / 2) - (fivePositionLayout.getBackground().getIntrinsicHeight() / 2);
      contentLayout.addView(fivePositionLayout, layoutParams);
      fivePositionLayout.setup();
   }

   /**
    * Removes both sustained charts and nulls them, so createSustained and showStandard can call it
    * whether or not charts exist.
    */
   private void clearSustainedLayout(String source)
   {
      Log.d("clearSustained", "Called by " + source);
      if (leftSustained != null)
      {
         contentLayout.removeView(leftSustained);
         Log.d("clearSustained", "Removed left");
         leftSustained = null;
      }

      if (rightSustained != null)
      {
         contentLayout.removeView(rightSustained);
         Log.d("clearSustained", "Removed right");
         rightSustained = null;
      }
   }

   private void clearFivePositionLayout()
   {
      if (fivePositionLayout != null)
      {
         contentLayout.removeView(fivePositionLayout);
         fivePositionLayout = null;
      }
   }

   /**
    * Toggles the help overlays for the current screen. On report screens and in sustained grip, it
    * adds annotation images next to reference points from the report or sustained layouts, and the
    * next call removes them. In the other test types it toggles the full-screen help image;
    * standard also toggles the seven help_main views from the layout.
    */
   public void showHelp(View view)
   {
      /* True while the reports are shown */
      boolean needUpperLeft = false;

      if (btnReports.getText().equals("Reports"))
      {
         needUpperLeft = false;
      }
      else
      {
         needUpperLeft = true;
      }

      if (helpView == null)
      {

         RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(displayWidth - Utilities.dpi(getContext(), 100),
                 displayHeight - Utilities.dpi(getContext(), 80));
         rl.leftMargin = Utilities.dpi(getContext(), 40);
         rl.topMargin = Utilities.dpi(getContext(), 40);
         helpView = new ImageView(getContext());
         helpView.setVisibility(View.GONE);
         helpView.setLayoutParams(rl);

         // A tap on the help image hides it and all help_main views.
         helpView.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View view)
            {
               panelLayout.showDebugInfo();
               if (helpView != null && helpView.getVisibility() == View.VISIBLE)
               {
                  helpView.setVisibility(View.GONE);
               }

               for (int index = 1; index <= 7; index++)
               {
                  // The views are found by building the resource names help_main_1 to help_main_7.
                  int id = getResources().getIdentifier("help_main_" + index, "id", getPackageName());
                  ImageView imgHelp = findViewById(id);
                  if (imgHelp.getVisibility() != View.GONE)
                  { imgHelp.setVisibility(View.GONE);
                  }
               }
            }
         });

         contentLayout.addView(helpView);
      }

      if (needUpperLeft && testType != Test.TestType.SUSTAINED_GRIP)
      {
         // Report screens need leftReport and rightReport to exist, which showReports ensures
         // while the reports are displayed.
         if (listHelpView.size() == 0)
         {
            Bitmap bit = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_std_and_rapidx_upper_left);
            // Images are shown at 40% of their bitmap size. The first is placed so that its bottom
            // edge sits on the reference point: topMargin is the point's y minus the height.
            int w = (int) (bit.getWidth() * 0.4f);
            int h = (int) (bit.getHeight() * 0.4f);
            Point pt = leftReport.helpReferencePoint("help_rept_std_upper_left");
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(w, h);
            rl.leftMargin = pt.x;

            rl.topMargin = pt.y - h;
            ImageView imgHelpButton = new ImageView(getContext());
            imgHelpButton.setImageResource(R.drawable.help_rept_std_and_rapidx_upper_left);
            imgHelpButton.setLayoutParams(rl);
            contentLayout.addView(imgHelpButton);
            listHelpView.add(imgHelpButton);
            imgHelpButton.bringToFront();

            Bitmap bit2 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_mid_left);
            int w2 = (int) (bit2.getWidth() * 0.4f);
            int h2 = (int) (bit2.getHeight() * 0.4f);
            Point pt2 = leftReport.helpReferencePoint("help_rept_sust_mid_left");
            RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(w2, h2);
            rl2.leftMargin = (int) (pt2.x + (w2 * 0.33f));
            rl2.topMargin = pt2.y - h2;
            ImageView imgHelpButton2 = new ImageView(getContext());
            imgHelpButton2.setImageResource(R.drawable.help_rept_sust_mid_left);
            imgHelpButton2.setLayoutParams(rl2);
            contentLayout.addView(imgHelpButton2);
            listHelpView.add(imgHelpButton2);
            imgHelpButton2.bringToFront();

            Bitmap bit3 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_upper_left);
            int w3 = (int) (bit3.getWidth() * 0.4f);
            int h3 = (int) (bit3.getHeight() * 0.4f);
            Point pt3 = rightReport.helpReferencePoint("help_rept_sust_upper_left");
            RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(w3, h3);
            rl3.leftMargin = (int) (pt3.x - (w3 * 1.25f));
            rl3.topMargin = (int) (pt3.y - (h3 * 1.0f));
            ImageView imgHelpButton3 = new ImageView(getContext());
            imgHelpButton3.setImageResource(R.drawable.help_rept_sust_upper_left);
            imgHelpButton3.setLayoutParams(rl3);
            contentLayout.addView(imgHelpButton3);
            listHelpView.add(imgHelpButton3);
            imgHelpButton3.setTranslationZ(10f);
            imgHelpButton3.bringToFront();

            Bitmap bit4 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_mid_right);
            int w4 = (int) (bit4.getWidth() * 0.4f);
            int h4 = (int) (bit4.getHeight() * 0.4f);
            Point pt4 = rightReport.helpReferencePoint("help_rept_sust_mid_right");
            RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(w4, h4);
            rl4.leftMargin = (int) (pt4.x - (w4 * 1.25f));
            rl4.topMargin = pt4.y - h4;
            ImageView imgHelpButton4 = new ImageView(getContext());
            imgHelpButton4.setImageResource(R.drawable.help_rept_sust_mid_right);
            imgHelpButton4.setLayoutParams(rl4);
            contentLayout.addView(imgHelpButton4);
            listHelpView.add(imgHelpButton4);
            imgHelpButton4.bringToFront();

            Bitmap bit5 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_lower_center);
            int w5 = (int) (bit5.getWidth() * 0.4f);
            int h5 = (int) (bit5.getHeight() * 0.4f);
            RelativeLayout.LayoutParams rl5 = new RelativeLayout.LayoutParams(w5, h5);
            // Placed above the Start button, using the button's current layout position.
            rl5.leftMargin = startButton.getLeft() + (startButton.getWidth() / 3) - (int) (w5 * 0.6f);
            rl5.topMargin = startButton.getTop() - (int) (h5 * 1.0f);
            ImageView imgHelpButton5 = new ImageView(getContext());
            imgHelpButton5.setImageResource(R.drawable.help_rept_sust_lower_center);
            imgHelpButton5.setLayoutParams(rl5);
            contentLayout.addView(imgHelpButton5);
            listHelpView.add(imgHelpButton5);
            imgHelpButton5.bringToFront();

            Bitmap bit6 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_lower_right);
            int w6 = (int) (bit6.getWidth() * 0.4f);
            int h6 = (int) (bit6.getHeight() * 0.4f);
            RelativeLayout.LayoutParams rl6 = new RelativeLayout.LayoutParams(w6, h6);
            rl6.leftMargin = btnReports.getLeft() + (btnReports.getWidth() / 2) - (int) (w6 * 0.75f);
            rl6.topMargin = btnReports.getTop() - (int) (h6 * 1.0f);
            ImageView imgHelpButton6 = new ImageView(getContext());
            imgHelpButton6.setImageResource(R.drawable.help_rept_sust_lower_right);
            imgHelpButton6.setLayoutParams(rl6);
            contentLayout.addView(imgHelpButton6);
            listHelpView.add(imgHelpButton6);
            imgHelpButton6.bringToFront();

         }
         else

         {

            while (listHelpView.size() > 0)
            {
               contentLayout.removeView(listHelpView.get(0));
               listHelpView.remove(0);
            }
         }
      }
      else if (testType == Test.TestType.STANDARD)
      {
         helpView.setImageResource(Color.WHITE);


         if (helpView.getVisibility() == View.GONE)
         {
            helpView.setVisibility(View.VISIBLE);
            helpView.bringToFront();
         }
         else
         {
            helpView.setVisibility(View.GONE);
         }

         for (int index = 1; index <= 7; index++)
         {
            int id = getResources().getIdentifier("help_main_" + index, "id", getPackageName());
            ImageView imgHelp = findViewById(id);
            if (imgHelp.getVisibility() == View.GONE)
            { imgHelp.setVisibility(View.VISIBLE);
            }
            else
            { imgHelp.setVisibility(View.GONE);
            }
            imgHelp.bringToFront();
         }

      }
      else if (testType == Test.TestType.RAPID_EXCHANGE)
      {
         helpView.setImageResource(R.drawable.help_rapid_exchange);

         if (helpView.getVisibility() == View.GONE)
         {
            helpView.setVisibility(View.VISIBLE);
            helpView.bringToFront();
         }
         else
         {
            helpView.setVisibility(View.GONE);
         }
      }
      else if (testType == Test.TestType.SUSTAINED_GRIP)
      {
         // In sustained mode, the set of overlays depends on whether the reports are showing, and
         // each set needs its matching layouts to exist.
         if (listHelpView.size() == 0)
         {
            if (!needUpperLeft)
            {
               Bitmap bit = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_sustained_upper_left);
               int w = (int) (bit.getWidth() * 0.4f);
               int h = (int) (bit.getHeight() * 0.4f);
               Point pt = leftSustained.helpReferencePoint("help_sustained_upper_left");
               RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(w, h);
               rl.leftMargin = (int) (pt.x - (w * 0.6f));
               rl.topMargin = pt.y - h - 40;
               ImageView imgHelpButton = new ImageView(getContext());
               imgHelpButton.setImageResource(R.drawable.help_sustained_upper_left);
               imgHelpButton.setLayoutParams(rl);
               contentLayout.addView(imgHelpButton);
               listHelpView.add(imgHelpButton);
               imgHelpButton.bringToFront();

               Bitmap bit2 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_sustained_lower_left);
               int w2 = (int) (bit2.getWidth() * 0.4f);
               int h2 = (int) (bit2.getHeight() * 0.4f);
               Point pt2 = leftSustained.helpReferencePoint("help_sustained_lower_left");
               RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(w2, h2);
               rl2.leftMargin = pt2.x - 30;
               rl2.topMargin = (int) (pt2.y - (h2 * 0.6f));
               ImageView imgHelpButton2 = new ImageView(getContext());
               imgHelpButton2.setImageResource(R.drawable.help_sustained_lower_left);
               imgHelpButton2.setLayoutParams(rl2);
               contentLayout.addView(imgHelpButton2);
               listHelpView.add(imgHelpButton2);
               imgHelpButton2.bringToFront();

               Bitmap bit3 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_sustained_upper_right);
               int w3 = (int) (bit3.getWidth() * 0.4f);
               int h3 = (int) (bit3.getHeight() * 0.4f);
               Point pt3 = leftSustained.helpReferencePoint("help_sustained_upper_right");
               RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(w3, h3);
               rl3.leftMargin = pt3.x + 30;
               rl3.topMargin = pt3.y;
               ImageView imgHelpButton3 = new ImageView(getContext());
               imgHelpButton3.setImageResource(R.drawable.help_sustained_upper_right);
               imgHelpButton3.setLayoutParams(rl3);
               contentLayout.addView(imgHelpButton3);
               listHelpView.add(imgHelpButton3);
               imgHelpButton3.bringToFront();

               Bitmap bit4 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_sustained_lower_right);
               int w4 = (int) (bit4.getWidth() * 0.4f);
               int h4 = (int) (bit4.getHeight() * 0.4f);
               Point pt4 = rightSustained.helpReferencePoint("help_sustained_lower_right");
               RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(w4, h4);
               rl4.leftMargin = (int) (pt4.x - (w4 * 0.4f));
               rl4.topMargin = (int) (pt4.y - (h4 * 0.88f));
               ImageView imgHelpButton4 = new ImageView(getContext());
               imgHelpButton4.setImageResource(R.drawable.help_sustained_lower_right);
               imgHelpButton4.setLayoutParams(rl4);
               contentLayout.addView(imgHelpButton4);
               listHelpView.add(imgHelpButton4);
               imgHelpButton4.bringToFront();
            }
            else
            {
               Bitmap bit = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_upper_left);
               int w = (int) (bit.getWidth() * 0.40f);
               int h = (int) (bit.getHeight() * 0.40f);
               Point pt = leftReport.helpReferencePoint("help_rept_sust_upper_left");
               RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(w, h);
               rl.leftMargin = (int) (pt.x - (w * 0.75f));
               rl.topMargin = (int) (pt.y - (h * 0.5f));
               ImageView imgHelpButton = new ImageView(getContext());
               imgHelpButton.setImageResource(R.drawable.help_rept_sust_upper_left);
               imgHelpButton.setLayoutParams(rl);
               contentLayout.addView(imgHelpButton);
               listHelpView.add(imgHelpButton);
               imgHelpButton.bringToFront();

               Bitmap bit2 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_mid_left);
               int w2 = (int) (bit2.getWidth() * 0.4f);
               int h2 = (int) (bit2.getHeight() * 0.4f);
               Point pt2 = leftReport.helpReferencePoint("help_rept_sust_mid_left");
               RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(w2, h2);
               rl2.leftMargin = (int) (pt2.x + (w2 * 0.33f));
               rl2.topMargin = pt2.y - h2;
               ImageView imgHelpButton2 = new ImageView(getContext());
               imgHelpButton2.setImageResource(R.drawable.help_rept_sust_mid_left);
               imgHelpButton2.setLayoutParams(rl2);
               contentLayout.addView(imgHelpButton2);
               listHelpView.add(imgHelpButton2);
               imgHelpButton2.bringToFront();

               Bitmap bit3 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_mid_right);
               int w3 = (int) (bit3.getWidth() * 0.4f);
               int h3 = (int) (bit3.getHeight() * 0.4f);
               Point pt3 = rightReport.helpReferencePoint("help_rept_sust_mid_right");
               RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(w3, h3);
               rl3.leftMargin = (int) (pt3.x - (w3 * 1.25f));
               rl3.topMargin = pt3.y - h3;
               ImageView imgHelpButton3 = new ImageView(getContext());
               imgHelpButton3.setImageResource(R.drawable.help_rept_sust_mid_right);
               imgHelpButton3.setLayoutParams(rl3);
               contentLayout.addView(imgHelpButton3);
               listHelpView.add(imgHelpButton3);
               imgHelpButton3.bringToFront();

               Bitmap bit4 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_mid_mid);
               int w4 = (int) (bit4.getWidth() * 0.4f);
               int h4 = (int) (bit4.getHeight() * 0.4f);
               Point pt4 = rightReport.helpReferencePoint("help_rept_sust_mid_mid");
               RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(w4, h4);
               rl4.leftMargin = (int) (pt4.x - (w4 * 0.6f));
               rl4.topMargin = pt4.y - h4;
               ImageView imgHelpButton4 = new ImageView(getContext());
               imgHelpButton4.setImageResource(R.drawable.help_rept_sust_mid_mid);
               imgHelpButton4.setLayoutParams(rl4);
               contentLayout.addView(imgHelpButton4);
               listHelpView.add(imgHelpButton4);
               imgHelpButton4.bringToFront();

               Bitmap bit5 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_upper_right);
               int w5 = (int) (bit5.getWidth() * 0.40f);
               int h5 = (int) (bit5.getHeight() * 0.40f);
               RelativeLayout.LayoutParams rl5 = new RelativeLayout.LayoutParams(w5, h5);
               rl5.leftMargin = timeButton.getLeft() + (timeButton.getWidth() / 2) - (int) (w5 * 0.15f);
               rl5.topMargin = timeButton.getBottom() - (int) (timeButton.getHeight() * 0.2f);
               ImageView imgHelpButton5 = new ImageView(getContext());
               imgHelpButton5.setImageResource(R.drawable.help_rept_sust_upper_right);
               imgHelpButton5.setLayoutParams(rl5);
               contentLayout.addView(imgHelpButton5);
               listHelpView.add(imgHelpButton5);
               imgHelpButton5.bringToFront();

               Bitmap bit6 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_lower_center);
               int w6 = (int) (bit6.getWidth() * 0.4f);
               int h6 = (int) (bit6.getHeight() * 0.4f);
               RelativeLayout.LayoutParams rl6 = new RelativeLayout.LayoutParams(w6, h6);
               rl6.leftMargin = startButton.getLeft() + (startButton.getWidth() / 3) - (int) (w6 * 0.6f);
               rl6.topMargin = startButton.getTop() - (int) (h6 * 1.0f);
               ImageView imgHelpButton6 = new ImageView(getContext());
               imgHelpButton6.setImageResource(R.drawable.help_rept_sust_lower_center);
               imgHelpButton6.setLayoutParams(rl6);
               contentLayout.addView(imgHelpButton6);
               listHelpView.add(imgHelpButton6);
               imgHelpButton6.bringToFront();

               Bitmap bit7 = BitmapFactory.decodeResource(Jamar.this.getResources(), R.drawable.help_rept_sust_lower_right);
               int w7 = (int) (bit7.getWidth() * 0.4f);
               int h7 = (int) (bit7.getHeight() * 0.4f);
               RelativeLayout.LayoutParams rl7 = new RelativeLayout.LayoutParams(w7, h7);
               rl7.leftMargin = btnReports.getLeft() + (btnReports.getWidth() / 2) - (int) (w7 * 0.75f);
               rl7.topMargin = btnReports.getTop() - (int) (h7 * 1.0f);
               ImageView imgHelpButton7 = new ImageView(getContext());
               imgHelpButton7.setImageResource(R.drawable.help_rept_sust_lower_right);
               imgHelpButton7.setLayoutParams(rl7);
               contentLayout.addView(imgHelpButton7);
               listHelpView.add(imgHelpButton7);
               imgHelpButton7.bringToFront();
            }
         }
         else
         {

            while (listHelpView.size() > 0)
            {
               contentLayout.removeView(listHelpView.get(0));
               listHelpView.remove(0);
            }
         }
      }
      else if (testType == Test.TestType.FIVE_POSITION)
      {
         helpView.setImageResource(R.drawable.help_five_position);

         if (helpView.getVisibility() == View.GONE)
         {
            helpView.setVisibility(View.VISIBLE);
            helpView.bringToFront();
         }
         else
         {
            helpView.setVisibility(View.GONE);
         }
      }

      helpView.bringToFront();
      helpView.invalidate();


   }

   /**
    * Opens the norm chart dialog.
    */
   public void normChartClicked(View view)
   {
      DialogFragment dg = new NormChart();
      dg.show(this.getFragmentManager(), "NORMCHART");
   }

   /**
    * Takes a screenshot and shares it.
    */

   public void takeScreenshot(View view)
   { turnOffHelp(view);

      try
      {
         // Captures the whole window into the cache directory and shares the image. Failures of
         // any kind, errors included, are only logged.
         View v1 = getWindow().getDecorView().getRootView();

         File imageFile = Utilities.makeScreenShot(this.getApplicationContext().getCacheDir(), v1);
         if(imageFile != null)
         { sendmail(imageFile);
         }
      }
      catch (Throwable e)
      { e.printStackTrace();
         Log.d("takeScreenShot", "Throwable caught: " + e.getMessage());
      }
   }

   /**
    * Shares the image through a chooser. The FileProvider authority is the package name plus
    * .fileprovider and must match the provider declared in the manifest. The URI goes in both the
    * stream extra and the ClipData, together with a read grant, so the receiving app can open it.
    */
   private void sendmail(File imageFile)
   {
      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      emailIntent.setType("image/jpeg");
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Jamar screenshot");


      try
      { /* Provider */
         emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         Uri screenShotImageUri = FileProvider.getUriForFile (
                 Objects.requireNonNull(this.getApplicationContext()),
                 getPackageName() + ".fileprovider",
                 imageFile);
         ClipData cd = ClipData.newRawUri("", screenShotImageUri);
         emailIntent.setClipData(cd);
         emailIntent.putExtra(Intent.EXTRA_STREAM, screenShotImageUri);
         startActivity(Intent.createChooser(emailIntent, "Share screenshot..."));
      }
      catch (Exception ex)
      { Toast.makeText(getBaseContext(), "Sharing screenshot failed", Toast.LENGTH_SHORT).show();
      }
   }

   private void turnOffHelp(View view)
   { if (helpView != null && helpView.getVisibility() == View.VISIBLE)
      { showHelp(null);
      }
   }


   /**
    * Logs the exception and sets debugFlag. initCommonItems and Realm setup use it for failures
    * they carry on past.
    */
   private void handleError(Exception ex)
   {
      ex.printStackTrace();
      Log.e("Exception", ex.getMessage());

      debugFlag = true;
   }


   /**
    * Applies a rep count. Standard and rapid exchange return to panel mode with cleared metrics,
    * the panel is reconfigured, and the current test is replaced by a clone with the new count. A
    * null from resets the run via rejectAll; the select methods pass MANUAL because they have
    * already reset.
    */
   @Override
   public void onRepSelectFinish(int _reps, String from)
   {
      if (testType == Test.TestType.STANDARD || testType == Test.TestType.RAPID_EXCHANGE)
      {
         showStandard(true);
         updateMetrics(true);
      }
      repsButton.setText(_reps + "");
      reps = _reps;

      currentTest.setTotalReps(reps);

      panelLayout.config(testType, reps, getMeasurement());

      if (from == null)
      {
         rejectAll("onRepSelectFinish");
      }

      reps = _reps;

      updatePanelActionLayoutParams();


      currentTest.setTotalReps(reps);
      Test t = Utilities.createNewTestFromOld(currentTest);

      CurrentPatient.get().setCurrentTest(t);
      currentTest = t;
   }


   /**
    * Sets the grip button's enabled state and its alpha, 1 when enabled and 0.5 when disabled.
    */
   private void enableGripButton(Boolean state)
   {
      gripButton.setEnabled(state);
      if (state)
         gripButton.setAlpha(1f);
      else
         gripButton.setAlpha(0.5f);
   }

   /**
    * finish holds the chosen position as digits. The image is updated and, when a test exists, its
    * grip position is set and the run restarts.
    */
   @Override
   public void onGripSelectFinish(Drawable drawable, String finish)
   {
      gripPosition = Integer.valueOf(finish);
      showGripPosition(gripPosition);

      if (currentTest != null)
      {  currentTest.setGripPosition(gripPosition); rejectAll("setGripPosition");
      }
   }


   /**
    * Positions outside 1 to 5 are logged and leave the image unchanged, which also keeps the array
    * index in range.
    */
   private void showGripPosition( Integer position)
   {
      if (position < 1 || position > 5)
      { Log.d("GripButton", "Invalid position value: " + position.toString());
         return;
      }

      gripButton.setImageDrawable(gripDrawables[ position]);
   }


   /**
    * cancel stops future ticks and purge drops the cancelled task. Setting timer to null tells
    * acceptValue and rejectAll that no rapid run is active.
    */
   private void cancelTimer()
   {
      if (timer != null)
      { timer.cancel();
         timer.purge();
         timer = null;
         timerTask = null;
      }
   }

   /**
    * Keeps one MediaPlayer for the last sound used and releases it only when a different sound is
    * asked for. A sequence of beep, beep, endbeep creates a player, reuses it, then creates a new
    * one.
    */
   private void playBeep(int resourceID)
   {
      if (resourceID != lastBeepResource)
      {
         if (mPlayer != null)
         {
            mPlayer.release();
            mPlayer = null;
         }
         mPlayer = MediaPlayer.create(getApplicationContext(), resourceID);
         lastBeepResource = resourceID;
      }
      mPlayer.start();
   }


   /**
    * Primary storage path, from StorageManager on Android 11 and later and from the external
    * storage directory before that.
    */
   public static String getInternalStorageDirectoryPath(Context ctx)
   {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
         return ((StorageManager)ctx.getSystemService(Context.STORAGE_SERVICE)).getPrimaryStorageVolume().getDirectory().getAbsolutePath();
      else
         return Environment.getExternalStorageDirectory().getAbsolutePath();
   }

   /**
    * Sets displayWidth and displayHeight in pixels from the default display. The layout code
    * positions every view built at run time from these values.
    */
   public void getScreenDimension()
   {
      Display display = getWindowManager().getDefaultDisplay();
      this.displayWidth = display.getWidth();
      this.displayHeight = display.getHeight();

      DisplayMetrics dm = getResources().getDisplayMetrics();
      double x = ((float) dm.widthPixels) / (dm.density * 160);
      double y = ((float) dm.heightPixels) / (dm.density * 160);
      double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
      x = Math.pow(dm.widthPixels / (double) dm.densityDpi, 2);
      y = Math.pow(dm.heightPixels / (double) dm.densityDpi, 2);
      screenInches = Math.sqrt(x + y);
   }

   public void resetLeftRep(int index)
   { currentTest.resetLeftRep(index);
   }

   public void resetRightRep(int index)
   { currentTest.resetRightRep(index);
   }

   public boolean getIsPounds()
   {
      return isPounds;
   }
   public void setIsPounds(boolean flag)
   {
      isPounds= flag;
   }

   /**
    * Unit key passed to panelLayout.config and ConvertNormVal: "lbs" or "kg".
    */
   public String getMeasurement()
   { return isPounds ? "lbs" : "kg";
   }

   /**
    * Screen size in pixels, set by getScreenDimension during setup and used by every positioning
    * calculation.
    */
   int displayWidth;
   int displayHeight;


   /**
    * Returns true when every permission that applies to this Android version is granted; a null
    * context or a null list counts as granted. The checks run on this activity, not on the context
    * passed in.
    */
   private boolean hasRegularPermissions(Context context, String... permissions)
   {
      if (context != null && permissions != null)
      {
         for (String permission : permissions)
         {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
               if (thisPermissionNeeded(permission))
                  return false;
            }
         }
      }
      return true;
   }

   /**
    * Tells whether a permission matters on this Android version. Bluetooth connect and scan count
    * from Android 12, fine location from 10, media images from 13, external storage below 13, and
    * foreground service from 9; anything else always counts. Names are matched by substring.
    */
   private boolean thisPermissionNeeded(String permission)
   {
      if (permission.contains("BLUETOOTH_CONNECT") && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
      {
         return false;
      }
      else if (permission.contains("BLUETOOTH_SCAN") && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
      {
         return false;
      }
      else if (permission.contains("ACCESS_FINE_LOCATION") && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
      {
         return false;
      }
      else if (permission.contains("READ_MEDIA_IMAGES") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
      {
         return false;
      }
      else if ((permission.contains("READ_EXTERNAL_STORAGE") || permission.contains("WRITE_EXTERNAL_STORAGE")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
         return false;
      }
      else if (permission.contains("FOREGROUND_SERVICE") && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
      {
         return false;
      }
      return true;
   }

   /**
    * Continues setup when every needed permission was granted. An empty result, as from a
    * cancelled request, counts as not granted. Otherwise the names of the missing permissions go
    * to the dialog.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      if (requestCode == PERMISSION_ALL)
      {
         boolean allGranted = grantResults.length > 0;
         String failedPermissions = "";
         for (int i = 0; i < grantResults.length; i++)
         {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
               if (thisPermissionNeeded(permissions[i]))
               {
                  failedPermissions = failedPermissions + permissions[i] + " ";
                  allGranted = false;
               }
            }
         }

         if (allGranted)
         {
            nowHaveRegularPermissions();
            canStartNow = true;
         }
         else
         {
            dontHaveRegularPermissions("Sorry, permissions are required: " + failedPermissions + "\n\nApp may not function properly (" + String.format("%d", Build.VERSION.SDK_INT) + ")");
         }
      }
   }


   /**
    * Shows the message in a scrolling dialog. Exit closes the screen, and Continue runs setup
    * anyway.
    */
   @SuppressLint("SetTextI18n")
   void dontHaveRegularPermissions(String sMessage)
   {
      runOnUiThread(() ->
      {
         TextView textField = new TextView(Jamar.this);
         textField.setText(sMessage);
         textField.setTypeface(Typeface.MONOSPACE);
         textField.setTextSize(11);
         textField.setTextColor(Color.rgb(255, 255, 255));
         ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         textField.setLayoutParams(params);

         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Jamar.this);
         alertDialogBuilder.setTitle("Missing Permissions");
         ScrollView verticalScrollView = new ScrollView(Jamar.this);
         verticalScrollView.setPadding(16, 16, 16, 16);
         verticalScrollView.addView(textField);
         alertDialogBuilder.setView(verticalScrollView);
         alertDialogBuilder
                 .setNegativeButton("Exit", (dialog, which) -> finish());
         alertDialogBuilder
                 .setPositiveButton("Continue", (dialog, which) ->
                 {
                    nowHaveRegularPermissions();
                    canStartNow = true;
                 });
         alertDialogBuilder.show();
      });
   }


   /**
    * Main setup, run when permissions are settled, and the order of steps matters. The unit and
    * saved file list are loaded before any view exists, and setContentView comes before every
    * findViewById. initCommonItems runs before the metrics and norms, and rejectAll runs after the
    * service and views are ready. The last step starts the one-second connection check.
    */
   void nowHaveRegularPermissions() // All required permissions granted
   {
      verifyLocationPermission(this); // Do we have permission to see devices?
      verifyStoragePermissions(this); // Do we have permission to write data?
      try
      {
         // Sets up Realm with its default configuration before the first test is created below.
         Realm.init(this.getApplicationContext());
         RealmConfiguration realmConfig = new RealmConfiguration.Builder().build();
         Realm.setDefaultConfiguration(realmConfig);
      }
      catch (Exception ex)
      { handleError(ex);
      }

      stateClass = new StateClass();

      testType = Test.TestType.STANDARD;
      // A first standard test on both hands, starting left, with the default reps and grip.
      currentTest = Utilities.createNewTest(testType, Test.TestHand.BOTH, Test.Hand.LEFT, reps, 0, gripPosition);
      CurrentPatient.get().setCurrentTest(currentTest);

      if (savedFiles == null) savedFiles = new ArrayList<>();

      mContext = getApplicationContext();

      SharedPreferences preferences = getSharedPreferences("JAMAR", MODE_PRIVATE);

      getScreenDimension();

      try
      {
         // The default for a missing key is a serialized empty list, so a first start yields an
         // empty list.
         savedFiles = (ArrayList<String>) ObjectSerializer.deserialize(preferences.getString("JAMARSAVED", ObjectSerializer.serialize(new ArrayList<String>())));
      }
      catch (IOException e)
      { e.printStackTrace();
      }

      isPounds = (preferences.getInt("ISPOUNDS", 1) == 1) ? true : false;

      // The clock listener rewrites the time and date texts every second.
      clock = new Clock(this, 0);
      clock.AddClockTickListener(new OnClockTickListener()
      {
         @Override
         public void OnSecondTick(Time time)
         {
            Date currentLocalTime = Calendar.getInstance().getTime();

            DateFormat date = new SimpleDateFormat("MMM-dd-yyyy");
            String localTime = new SimpleDateFormat("h:mm a").format(currentLocalTime);
            String localDate = date.format(currentLocalTime);

            TextView textView = findViewById(R.id.clockText);
            textView.setText(localTime);
            textView = findViewById(R.id.dateText);
            textView.setText(localDate);
         }

         @Override
         public void OnMinuteTick(Time time)
         {
         }
      });

      setContentView(R.layout.activity_jamar);

      if (onCreateSavedInstanceState == null)
      {
         getSupportFragmentManager().beginTransaction()
                 .add(R.id.container, new PlaceholderFragment())
                 .commit();
      }

      contentLayout = findViewById(R.id.container);

      // The panel is centred on screen: a 1280 px display and an 800 px panel give a left margin
      // of 240.
      panelLayout = new PanelLayout(this, displayHeight);
      RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(panelLayout.getBackground().getIntrinsicWidth(), panelLayout.getBackground().getIntrinsicHeight());
      lp2.leftMargin = (displayWidth / 2) - (lp2.width / 2);
      lp2.topMargin = (displayHeight / 2) - (lp2.height / 2);
      contentLayout.addView(panelLayout, lp2);

      panelLayout.config(testType, reps, getMeasurement());

      actionLayout = new PanelActionLayout(this);
      actionLayout.screenWidth = displayWidth;
      actionLayout.screenHeight = displayHeight;
      actionLayout.startingTop = lp2.topMargin + Utilities.dpi(getApplicationContext(), 99);
      actionLayout.panelWidth = panelLayout.getBackground().getIntrinsicWidth();
      // The cursor is 100 by 50 dp and is placed with its right edge on the panel's left edge.
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utilities.dpi(getApplicationContext(), 100), Utilities.dpi(getApplicationContext(), 50));
      lp.leftMargin = (actionLayout.screenWidth / 2) - (actionLayout.panelWidth / 2) - Utilities.dpi(getApplicationContext(), 100);
      lp.topMargin = actionLayout.startingTop;

      actionLayout.setLayoutParams(lp);
      contentLayout.addView(actionLayout);

      actionLayout.moveLeft(0);
      actionLayout.setVisibility(View.INVISIBLE);

      // Retest clears the current cell to 0 and reopens it for readings. retestFlag tells the next
      // acceptValue not to zero the following cell.
      actionLayout.retestButton.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            done = false;
            retestFlag = true;
            highValue = -1;
            if (col == 0)
            { panelLayout.updateLeftList(row, 0);
            }
            else
            { panelLayout.updateRightList(row, 0);
            }

         }
      });

      updatePanelActionLayoutParams();

      actionLayout.acceptButton.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            acceptValue(v);
         }
      });




      ageField = findViewById(R.id.ageField);
      //for validation while typing
      ageField.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
         // Focus clears the field so the age can be typed in directly.
         public void onFocusChange(View v, boolean hasFocus)
         {
            if (hasFocus)
            {  //clear the default text
               ((EditText) v).setText("");
            }
         }
      });
      /* On "done", update the norms and hide the keyboard */

      ageField.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
         public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
         {
            boolean handled = false;
            // The norms are refreshed only when the keyboard's Done action is used, not while
            // typing.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
               updateNormData();
               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(ageField.getWindowToken(), 0);
               Log.d("onEditorAction", "hideSoftInput");
               contentLayout.requestFocus(); // View focus

               handled = true;
            }
            return handled;
         }
      });

      initCommonItems();
      updateMetrics(true);

      updateNormData();

      service_init();

      // The first reset sets the button states for a standard test and places the cursor.
      rejectAll("onCreate");

      contentLayout.requestFocus();


      if (!isPro())
      {
         txtPatientNameFree.setEnabled(true);
         txtPatientNameFree.setVisibility(View.VISIBLE);
         // Clears the placeholder name on touch. Returning false lets the field handle the touch
         // normally.
         txtPatientNameFree.setOnTouchListener(new View.OnTouchListener()
         {
            public void onClick(View v)
            { }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
               String name = ((txtPatientNameFree.getText()) + "");
               if (name.equals("Patient Name"))
               {
                  txtPatientNameFree.setText("");
               }
               return false;
            }
         });

         sexButton.setEnabled(true);
         sexButton.setAlpha(1.0f);

         ageField.setEnabled(true);
         ageField.setAlpha(1.0f);

         patientHistoryButton.setEnabled(false);
         patientHistoryButton.setVisibility(View.INVISIBLE);

         stored_results_button.setAlpha(0.5f);
         stored_results_button.setEnabled(false);

         btnReports.setAlpha(0.5f);
         btnReports.setEnabled(false);
      }

      TextView tvDispInfo = findViewById(R.id.tvDispInfo);
      TextView tvBuildDate = findViewById(R.id.tvBuildDate);
      TextView tvLayoutSize = findViewById(R.id.tvLayoutSize);
      TextView tvWatermark = findViewById(R.id.tvWatermark);

      // Debuggable builds show the display density and size; release builds blank all four info
      // texts.
      boolean isDebug = 0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
      if (isDebug)
      {
         DisplayMetrics dm = getResources().getDisplayMetrics();
         int dpi = (int) (dm.density * 160f);
         tvDispInfo.setText("Display: dpi=" + dpi + " w=" + dm.widthPixels + " h=" + dm.heightPixels);
      }
      else
      {
         tvDispInfo.setText("");
         tvBuildDate.setText("");
         tvLayoutSize.setText("");
         tvWatermark.setText("");
      }


      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
         try
         {
            // Called by reflection because the method is not part of the public StrictMode API. It
            // stops the platform from throwing when a file URI leaves the app.
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
         }
         catch (Exception ex)
         { ex.printStackTrace();
         }
      }

      // Offers the location settings screen when doesLocationNeedToBeEnabled reports that location
      // services are off.
      if (doesLocationNeedToBeEnabled())
      { new AlertDialog.Builder(this)
              .setMessage("Please enable android LOCATION to allow bluetooth to look for device.")
              .setPositiveButton("Ok", new DialogInterface.OnClickListener()
              { public void onClick(DialogInterface dialog, int which)
                 { startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                 }
              }).show();
      }


      // The task posts itself again after each run, so the connection check repeats every second
      // for the life of the process.
      Runnable mHandlerTask = new Runnable()
      {
         @Override
         public void run()
         {  checkDeviceConnection();
            mHandler.postDelayed(this, 1000);
         }
      };

      mHandler.postDelayed(mHandlerTask, 1000);    // 1 second
   }

   /**
    * Created without a looper argument, so it uses the looper of the thread that loads the class.
    * It handles no messages and only runs posted tasks.
    */
   private static Handler mHandler = new Handler()
   {
      @Override
      public void handleMessage(Message inputMessage)
      {
      }
   };


   /**
    * Activity-level test types with display labels returned by toString; StateClass maps the
    * model's Test.TestType onto them.
    */
   public enum TestType
   {
      STANDARD("Standard", 0),
      RAPID_EXCHANGE("Rapid Exchange", 1),
      SUSTAINED_GRIP("Sustained Grip", 2),
      FIVE_POSITION("Five Position", 3);

      private String stringValue;
      private int intValue;

      TestType(String toString, int value)
      {
         stringValue = toString;
         intValue = value;
      }

      @Override
      public String toString()
      {
         return stringValue;
      }
   }

   /**
    * Whether the test screen or the reports are showing, as StateClass reports it.
    */
   public enum ModeType
   {
      TEST("Test", 0),
      REPORT("Report", 1);

      private String stringValue;
      private int intValue;

      ModeType(String toString, int value)
      {
         stringValue = toString;
         intValue = value;
      }

      @Override
      public String toString()
      {
         return stringValue;
      }
   }

}
