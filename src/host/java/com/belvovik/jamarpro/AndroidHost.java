package com.belvovik.jamarpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvovik.dynamometer.Dynamometer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Plays Android's part for Jamar under Robolectric, for the start and the tests alike: grants the
 * manifest's permissions as a user would, turns the adapter on with BLE present, binds UartService,
 * lets the media shadow know the sounds and puts the dynamometer stand-in in range.
 */
public final class AndroidHost
{
   public final Dynamometer dynamometer;
   public final ActivityController<Jamar> controller;
   public final Jamar jamar;

   private AndroidHost(Dynamometer dynamometer)
   {
      // This must come first, because the activity and everything below use the singletons it
      // resets.
      freshProcess();
      Application app = RuntimeEnvironment.getApplication();
      ShadowApplication shadowApp = shadowOf(app);
      // Android does not call onServiceDisconnected on unbind; Robolectric does unless told not to.
      shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
      try
      {
         // Grants every permission the manifest requests, so the activity's permission checks find
         // them granted.
         shadowApp.grantPermissions(app.getPackageManager()
                 .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
      }
      catch (PackageManager.NameNotFoundException e)
      {
         throw new IllegalStateException(e);
      }
      // BLE support and an enabled adapter are set before the activity is built, so its first
      // checks see Bluetooth ready.
      shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      shadowOf(adapter).setEnabled(true);

      // Registered before setup, so a bindService for UartService made while the activity starts
      // receives this service's binder.
      UartService service = Robolectric.buildService(UartService.class).create().get();
      shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
              service.onBind(new Intent(app, UartService.class)));
      // Gives every data source a duration of 150 ms and no preparation delay, because the shadow
      // needs info for each source it plays.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));

      this.dynamometer = dynamometer;
      dynamometer.putInRange(adapter);
      // setup runs create, start, resume and makes the window visible; no time passes here.
      controller = Robolectric.buildActivity(Jamar.class).setup();
      jamar = controller.get();
   }

   /**
    * Android starts Jamar in a fresh process (its onDestroy kills the process). Here earlier runs
    * share the JVM, so the LocalBroadcastManager singleton would still hold their activities'
    * receivers and FileProvider its roots in their cache folders; forget both, as a new process
    * would.
    */
   private static void freshProcess()
   {
      try
      {
         // With the singleton nulled, the next getInstance builds an empty manager.
         Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
         instance.setAccessible(true);
         instance.set(null, null);
         // With the cache cleared, each provider reads its paths again for this run's folders.
         Field roots = FileProvider.class.getDeclaredField("sCache");
         roots.setAccessible(true);
         ((Map<?, ?>) roots.get(null)).clear();
      }
      catch (ReflectiveOperationException e)
      {
         throw new IllegalStateException(e);
      }
   }

   /** Starts Jamar with the stand-in in range, without letting any time pass. */
   public static AndroidHost start(Dynamometer dynamometer)
   {
      return new AndroidHost(dynamometer);
   }

   /** Starts Jamar and lets the one-second loop scan for the stand-in and connect to it. */
   public static AndroidHost startConnected()
   {
      AndroidHost host = start(new Dynamometer("C0:4A:4D:52:00:01", -48));
      // Eight ticks of the one-second loop.
      host.advance(8);
      return host;
   }

   public void advance(int seconds)
   {
      // Runs every main-thread task due within the time and moves the clock forward, so delayed
      // posts such as Clock's tick run as their time comes.
      ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
   }

   /** Sends a reading from the stand-in and lets the main thread handle it. */
   public void send(int unit, float value)
   {
      dynamometer.send(unit, value);
      // Runs only what is due now; the clock does not move.
      ShadowLooper.idleMainLooper();
   }

   /** The text that one of Jamar's text views shows. */
   public static String text(Jamar jamar, int id)
   {
      // The id must name a TextView; Buttons and EditTexts qualify, being TextViews.
      return ((TextView) jamar.findViewById(id)).getText().toString();
   }

   /** Whether Jamar's Bluetooth button shows the connected icon. */
   public static boolean bluetoothOn(Jamar jamar)
   {
      // Compares the resource the drawable was made from, so it tells bluetooth_on only from other
      // resource icons.
      return shadowOf(((ImageButton) jamar.findViewById(R.id.bluetoothButton)).getDrawable())
              .getCreatedFromResId() == R.drawable.bluetooth_on;
   }

   /** The group's first direct child of the type. */
   public static <T> T first(ViewGroup group, Class<T> type)
   {
      // Searches direct children only, not nested views; when none matches, the test fails.
      for (int i = 0; i < group.getChildCount(); i++)
      {
         View v = group.getChildAt(i);
         if (type.isInstance(v))
            return type.cast(v);
      }
      throw new AssertionError("no " + type.getSimpleName());
   }

   /** A test's steps, which may throw. */
   public interface Steps
   {
      void run() throws Exception;
   }

   /** Runs the steps with a default locale that writes a decimal comma, then restores the old one. */
   public static void withDecimalComma(Steps steps) throws Exception
   {
      Locale locale = Locale.getDefault();
      // Sets every locale category, so formatting and parsing that use the default write and read
      // 1.5 as 1,5.
      Locale.setDefault(Locale.GERMANY);
      try
      {
         steps.run();
      }
      finally
      {
         // Restored even when the steps throw, so later tests in the same JVM keep the old locale.
         Locale.setDefault(locale);
      }
   }

   /** Draws the activity's window into a PNG (the caller's test needs native graphics). */
   public File screenshot(File file) throws IOException
   {
      View root = jamar.getWindow().getDecorView();
      // The window must already be laid out; a zero width or height makes createBitmap throw.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      // The file must be given with a parent folder.
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file))
      {
         // PNG is lossless, so the quality value has no effect.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      return file;
   }
}
