package com.belvovik.jamarpro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//class to discover nearby devices and find the closest one
public class DeviceListActivity {

    private static final long SCAN_PERIOD = 5000;

    public boolean mScanning;

    BluetoothLeScanner bluetoothLeScanner;

    //a device found during the scan and its signal strength
    private static class wtDevice {
        BluetoothDevice btDevice;
        Integer rssiValue;
    }

    //use a hash based on the device address
    Map<String, wtDevice> wtDeviceList = new HashMap<String, wtDevice>();

    //the closest device
    public BluetoothDevice StrongestJamarDevice = null;

    public Integer delthis = 0;

    public void ScanForStrongestDevice(BluetoothAdapter mBluetoothAdapter) {
        // The map is replaced on each scan so devices from an earlier scan cannot win this one.
        wtDeviceList = new HashMap<String, wtDevice>();
        bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {

            //Stops scanning after a pre-defined scan period.
            Handler mHandler = new Handler();
            // The best device is chosen only when the scan period ends, from the last RSSI seen
            // for each address. With no matching device, StrongestJamarDevice keeps its previous
            // value.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    bluetoothLeScanner.stopScan(mLeScanCallback);

                    //check which device has the strongest signal
                    Integer bestRSSI = Integer.MIN_VALUE;
                    for(String key : wtDeviceList.keySet()) {
                        wtDevice devInfo = wtDeviceList.get(key);
                        if (devInfo != null) {
                            // Starting from Integer.MIN_VALUE, any reported RSSI beats it. Equal
                            // RSSI keeps whichever device the map iterated first.
                            if (devInfo.rssiValue > bestRSSI) {
                                bestRSSI = devInfo.rssiValue;
                                StrongestJamarDevice = devInfo.btDevice;
                                delthis = devInfo.rssiValue;
                            }
                        }
                    }


                }
            }, SCAN_PERIOD);

            mScanning = true;
            bluetoothLeScanner.startScan(mLeScanCallback);
        }
    }

    // Device scan callback. gets called for events during the scan
    private final ScanCallback mLeScanCallback =
            new ScanCallback() {

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (result.getScanRecord() == null)
                        return;

                    //parse the record to get the service
                    Map<Integer, String> advData = ParseRecord(result.getScanRecord().getBytes());
                    //the advData is a list of AD structures.
                    // [0x07] List of 128 bit UUIDs available
                    // [0x08] Shortened Local Name
                    String foundDevice = advData.get(7);
                    if (foundDevice == null)
                        return;

                    //this is a serial port uuid. we can filter
                    if (foundDevice.equals("6E400001B5A3F393E0A9E50E24DCCA9E")) {
                        String devAddr = result.getDevice().getAddress();
                        // Repeated advertisements from one address only update its signal
                        // strength, so each device counts once.
                        if (wtDeviceList.containsKey(devAddr)) {
                            wtDevice devInfo = wtDeviceList.get(devAddr);
                            //already in list. Update signal strength
                            if (devInfo != null) {
                                devInfo.rssiValue = result.getRssi();
                            }
                        } else {
                            //add to the list
                            wtDevice devInfo = new wtDevice();
                            devInfo.btDevice = result.getDevice();
                            devInfo.rssiValue = result.getRssi();
                            wtDeviceList.put(devAddr, devInfo);
                        }
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };

    // function to parse the ad structures
    // involves hex / string wizardry
    public static Map<Integer, String> ParseRecord(byte[] scanRecord) {
        Map<Integer, String> retData = new HashMap<Integer, String>();

        int startByte = 0;
        while (startByte < scanRecord.length) {
            // Masked with 0xFF so a length byte above 127 reads as 128 to 255 and not as a
            // negative number.
            int dataLength = scanRecord[startByte++] & 0xFF;
            if (dataLength == 0)
                break;
            // The length byte counts the type byte plus the data, so a structure running past the
            // end of the record stops parsing instead of reading out of bounds.
            if (startByte + dataLength > scanRecord.length)
                break;
            int dataType = scanRecord[startByte++];
            if (dataType == 0)
                break;
            // The data ends one byte early because the length includes the type byte. For example,
            // length 17 gives type plus 16 data bytes, the 128 bit UUID.
            byte[] data = Arrays.copyOfRange(scanRecord, startByte, startByte - 1 + dataLength);
            // A structure of length 1 has a type but no data and is not stored.
            if ((data != null) && (data.length > 0)) {
                StringBuilder hex = new StringBuilder(data.length * 2);
                // the data is stored little-endian
                for (int i = data.length - 1; i >= 0; i--)
                    hex.append(String.format("%02X", data[i]));

                // A later structure of the same type replaces an earlier one.
                retData.put(dataType, hex.toString());
            }
            // The type byte was already consumed, so only the data bytes are skipped here.
            startByte += dataLength - 1;
        }
        return retData;
    }
}
