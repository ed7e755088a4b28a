package com.belvovik.dynamometer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Jamar hand dynamometer, a Bluetooth LE device that is not rebuilt here. On
 * Robolectric's Bluetooth shadows it advertises the Nordic UART service with a signal strength,
 * accepts the GATT connection, offers the UART service for discovery and sends each grip reading
 * it is given as a TX notification "::VAL unit,value" (unit 1: pounds; another digit: kg).
 */
public class Dynamometer
{
   private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
   private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
   private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
   private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

   public final String address;
   private final int rssi;
   private final BluetoothGattService service =
           new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
   private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
           BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
   private BluetoothGatt gatt;

   public Dynamometer(String address, int rssi)
   {
      this.address = address;
      this.rssi = rssi;
      tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
              BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
      service.addCharacteristic(tx);
      service.addCharacteristic(new BluetoothGattCharacteristic(RX,
              BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
   }

   /** The advertisement: flags, then the complete list of 128-bit service UUIDs, little-endian. */
   public static byte[] advertisement(UUID uuid)
   {
      ByteBuffer uuidBytes = ByteBuffer.allocate(16)
              .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
      ByteBuffer record = ByteBuffer.allocate(21).put(new byte[] {2, 0x01, 0x06, 17, 0x07});
      for (int i = 15; i >= 0; i--)
         record.put(uuidBytes.get(i));
      return record.array();
   }

   /** Comes into range: scans see its advertisement, and a GATT connection to it is accepted. */
   public BluetoothDevice putInRange(BluetoothAdapter adapter)
   {
      BluetoothDevice device = adapter.getRemoteDevice(address);
      shadowOf(device).setGattConnectionInterceptor(newGatt -> {
         gatt = newGatt;
         shadowOf(newGatt).addDiscoverableService(service);
         shadowOf(newGatt).allowCharacteristicNotification(tx);
         shadowOf(newGatt).notifyConnection(address);
      });
      ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement(UART)), rssi,
              SystemClock.elapsedRealtimeNanos());
      shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
      return device;
   }

   public boolean isConnected()
   {
      return gatt != null && shadowOf(gatt).isConnected();
   }

   /** Sends one reading as the device does, e.g. unit 1 and 45.5 gives "::VAL 1,45.5". */
   public void send(int unit, float value)
   {
      tx.setValue(("::VAL " + unit + "," + value).getBytes(StandardCharsets.UTF_8));
      shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
   }
}
