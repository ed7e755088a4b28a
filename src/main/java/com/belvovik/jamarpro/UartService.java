/*
 * Jamar reaches this service through LocalBinder.getService, and initialize must succeed before
 * connect does anything. connect opens one GATT connection, and its callback on the binder thread
 * broadcasts each step locally. A connection leads to a connected broadcast and service discovery,
 * and a successful discovery leads to a services-discovered broadcast. Each TX notification
 * becomes a data broadcast carrying the bytes. enableTXNotification needs the connection that
 * connect opened, since it uses mBluetoothGatt.
 */
package com.belvovik.jamarpro;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

/**
 * Bound service that keeps the GATT connection to the dynamometer's UART service and reports its
 * state and the received bytes to Jamar through local broadcasts.
 */
public class UartService extends Service
{
   /**
    * The three 6e4000xx UUIDs are the Nordic UART Service and its RX and TX characteristics.
    */
   public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
   public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
   public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
   /**
    * The standard Client Characteristic Configuration descriptor (0x2902) in the Bluetooth base
    * UUID.
    */
   public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

   // The actions must match Jamar.makeGattUpdateIntentFilter exactly, the space included.
   public static final String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
   public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
   public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES DISCOVERED";
   public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
   public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";

   /**
    * One binder for the service's life, so every bind returns the same instance.
    */
   private final IBinder mBinder = new LocalBinder();
   private BluetoothAdapter mBluetoothAdapter;
   private BluetoothGatt mBluetoothGatt;
   /**
    * Set and cleared together with mBluetoothGatt; connect compares against it to spot a repeated
    * request.
    */
   private String mBluetoothDeviceAddress;

   public class LocalBinder extends Binder
   {
      UartService getService()
      {
         return UartService.this;
      }
   }

   @Override
   public IBinder onBind(Intent intent)
   {
      return mBinder;
   }

   @Override
   public boolean onUnbind(Intent intent)
   {
      // Releases the GATT connection when the client unbinds, so a new bind starts with no
      // connection.
      close();
      return super.onUnbind(intent);
   }

   private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
   {
      @Override
      public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
      {
         // Intermediate states such as connecting or disconnecting are ignored.
         if (newState == BluetoothProfile.STATE_CONNECTED)
         {
            broadcastUpdate(ACTION_GATT_CONNECTED, null);
            gatt.discoverServices();
         }
         else if (newState == BluetoothProfile.STATE_DISCONNECTED)
         {
            broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
         }
      }

      @Override
      public void onServicesDiscovered(BluetoothGatt gatt, int status)
      {
         // A failed discovery broadcasts nothing, so listeners never learn the services are ready.
         if (status == BluetoothGatt.GATT_SUCCESS)
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
      }

      @Override
      public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
      {
         // Only TX notifications are forwarded; their raw bytes go out as EXTRA_DATA.
         if (TX_CHAR_UUID.equals(characteristic.getUuid()))
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
      }
   };

   private void broadcastUpdate(String action, byte[] data)
   {
      Intent intent = new Intent(action);
      // State actions pass null, so their intents carry no EXTRA_DATA.
      if (data != null)
         intent.putExtra(EXTRA_DATA, data);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   /**
    * Takes the adapter from the BluetoothManager; false when the device has none.
    */
   public boolean initialize()
   {
      BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
      if (bluetoothManager == null)
         return false;
      mBluetoothAdapter = bluetoothManager.getAdapter();
      return mBluetoothAdapter != null;
   }

   /**
    * Jamar's one-second loop calls this again while the first attempt is still pending, so a
    * connection already opened to the same address is kept.
    */
   public boolean connect(String address)
   {
      if (mBluetoothAdapter == null || address == null)
         return false;
      // Two calls with the same address open only one connection: the second returns true. A
      // different address closes the old connection and opens a new one.
      if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress))
         return true;
      close();
      // autoConnect false makes a direct connection attempt.
      mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
      mBluetoothDeviceAddress = address;
      return true;
   }

   public void disconnect()
   {
      // Leaves mBluetoothGatt and the address set, so a later connect to the same address returns
      // true without reopening; only close releases it.
      if (mBluetoothGatt != null)
         mBluetoothGatt.disconnect();
   }

   public void close()
   {
      if (mBluetoothGatt == null)
         return;
      mBluetoothGatt.close();
      // Clearing both lets the next connect open a new connection even to the same address.
      mBluetoothGatt = null;
      mBluetoothDeviceAddress = null;
   }

   /**
    * Turns on notifications of the UART TX characteristic, through which the device sends its
    * readings, and enables them in its client configuration descriptor.
    */
   public void enableTXNotification()
   {
      BluetoothGattService rxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
      // A device without the UART service or its TX characteristic returns quietly and sends no
      // readings.
      if (rxService == null)
         return;
      BluetoothGattCharacteristic txChar = rxService.getCharacteristic(TX_CHAR_UUID);
      if (txChar == null)
         return;
      mBluetoothGatt.setCharacteristicNotification(txChar, true);
      // The local subscription alone is not enough: the device sends notifications only after this
      // descriptor is written.
      BluetoothGattDescriptor descriptor = txChar.getDescriptor(CCCD);
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      mBluetoothGatt.writeDescriptor(descriptor);
   }
}
