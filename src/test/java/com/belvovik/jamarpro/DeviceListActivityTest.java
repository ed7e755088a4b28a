/*
 * Robolectric tests of the BLE advertisement parser and of the scan that picks the strongest
 * device. The first test feeds hand-built length-type-data structures to
 * DeviceListActivity.ParseRecord. It checks the map returned: keyed by type, with each value as
 * upper-case hex of the data bytes in reverse order. The second test puts dynamometers of
 * different signal strength and one unrelated advertiser on the shadow adapter, starts a scan, and
 * advances the main looper's clock to see when the choice is made.
 */
package com.belvovik.jamarpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.belvovik.dynamometer.Dynamometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The advertisement parsing and the choice of the strongest device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest
{
   /**
    * Turns ints into bytes so values above 127 can be written as plain numbers; the cast keeps the
    * low eight bits, so 0xFF becomes the byte -1.
    */
   private static Map<Integer, String> parse(int... bytes)
   {
      byte[] record = new byte[bytes.length];
      for (int i = 0; i < bytes.length; i++)
         record[i] = (byte) bytes[i];
      return DeviceListActivity.ParseRecord(record);
   }

   @Test
   public void parseRecordReadsEachTypeLittleEndianUntilTheRecordEnds()
   {
      // Type 7 is the complete list of 128-bit service UUIDs. The round trip through
      // Dynamometer.advertisement must give the UUID's digits back in their usual order,
      // upper-case and without dashes.
      assertEquals("6E400001B5A3F393E0A9E50E24DCCA9E", DeviceListActivity.ParseRecord(
              Dynamometer.advertisement(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"))).get(7));
      // Each length counts the type byte plus the data: 2 gives type 0x01 with data 06, and 3
      // gives type 0x08 with data 41 42, read back to front as "4241".
      assertEquals(Map.of(1, "06", 8, "4241"), parse(2, 0x01, 0x06, 3, 0x08, 0x41, 0x42));
      // length 0 ends the record
      assertEquals(Map.of(1, "06"), parse(2, 0x01, 0x06, 0, 3, 0x08, 0x41, 0x42));
      // a structure running past the end stops, also with a length byte above 127
      assertEquals(Map.of(1, "06"), parse(2, 0x01, 0x06, 5, 0x08, 0x41));
      // The 0xFF length is 255 unsigned or -1 as a signed byte; either way the parser must keep
      // type 1 and drop the rest.
      assertEquals(Map.of(1, "06"), parse(2, 0x01, 0x06, 0xFF, 0x08, 0x41));
      // a later structure of the same type replaces the earlier one
      assertEquals(Map.of(8, "22"), parse(2, 0x08, 0x11, 2, 0x08, 0x22));
   }

   @Test
   public void scanPicksStrongestUartDeviceAfterScanPeriod()
   {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      shadowOf(adapter).setEnabled(true);
      // Two dynamometers at -80 and -40 dBm. At the next step a third device is stronger, at -30,
      // but advertises a random service UUID, so it must not be chosen.
      new Dynamometer("C0:4A:4D:52:00:01", -80).putInRange(adapter);
      new Dynamometer("C0:4A:4D:52:00:02", -40).putInRange(adapter);
      shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("C0:4A:4D:52:00:03"),
              ScanRecord.parseFromBytes(Dynamometer.advertisement(UUID.randomUUID())), -30, 0));

      DeviceListActivity scan = new DeviceListActivity();
      scan.ScanForStrongestDevice(adapter);
      assertTrue(scan.mScanning);
      // After 4 s the scan still runs and nothing is chosen; the choice appears only after one
      // more second, so the scan period ends between 4 and 5 s.
      ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
      assertNull(scan.StrongestJamarDevice);
      ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
      assertFalse(scan.mScanning);
      // The higher, less negative RSSI wins: -40 beats -80.
      assertEquals("C0:4A:4D:52:00:02", scan.StrongestJamarDevice.getAddress());
   }
}
