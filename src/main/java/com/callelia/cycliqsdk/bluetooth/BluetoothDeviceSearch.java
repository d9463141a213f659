package com.callelia.cycliqsdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.callelia.cycliqsdk.bluetooth.interfaces.DeviceSearchListener;
import com.callelia.cycliqsdk.models.BluetoothDeviceModel;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.callelia.cycliqsdk.utilities.ErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class BluetoothDeviceSearch {
    private final String TAG = "BluetoothDeviceSearch";

    private BluetoothAdapter mBluetoothAdapter;

    private Context context;
    private DeviceSearchListener searchListener;

    private ScanSettings scanSettings;
    /**
     * This Handler is bound to the looper of the thread that creates this object, and the scan
     * timeout runs on that thread.
     */
    private Handler scanHandler = new Handler();
    private BluetoothLeScanner mLEScanner;
    /**
     * Milliseconds.
     */
    private long scanPeriod = 3000;
    private List<ScanFilter> scanFilters = new ArrayList<>();
    private List<String> mScannedDeviceAddress = new ArrayList<>();
    private List<BluetoothDeviceModel> mScannedDevices = new ArrayList<>();

    /**
     * Constructor
     */
    public BluetoothDeviceSearch(Context context) {
        this.context = context;
    }

    public BluetoothDeviceSearch(Context context, DeviceSearchListener searchListener) {
        this.context = context;
        this.searchListener = searchListener;
    }

    /**
     * Being declared void, this runs only when called on an existing instance; it then replaces
     * the context, the listener and the scan period.
     */
    public void BluetoothDeviceSearch(Context context, DeviceSearchListener searchListener, long scanPeriod) {
        this.context = context;
        this.searchListener = searchListener;
        this.scanPeriod = scanPeriod;
    }

    /**
     * Begin the scanning process
     */
    public void beginScanning(String pairedDeviceAddress) {
        Timber.i("Running beginScanning()...");

        if (isBluetoothAvailable()) {
            // Cleared on each call so filters from an earlier scan do not build up in the list.
            scanFilters.clear(); // Clear any filters that are set
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY); // "Perform Bluetooth LE scan in low latency mode."
            scanSettings = scanSettingsBuilder.build();

            // With an address, only that device can match; otherwise a result matches if it
            // advertises any one of the four service UUIDs.
            if (!TextUtils.isEmpty(pairedDeviceAddress)) {
                Log.i(TAG, "Paired device, Paired: " + pairedDeviceAddress);
                ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(pairedDeviceAddress).build();
                scanFilters.add(scanFilter);
            } else {
                //Search all devices with certain service UUIDs to detect devices
                ScanFilter scanFilterFly12 = new ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString("0000DD01-0000-1000-8000-00805f9b34fb")).build();
                ScanFilter scanFilterFly12CE = new ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString("0000DD02-0000-1000-8000-00805f9b34fb")).build();
                ScanFilter scanFilterFly6CE = new ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString("f000dd03-0451-4000-b000-000000000000")).build();
                ScanFilter scanFilterFly6Gen3 = new ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString("8EC9DD05-F315-4F60-9FB8-838830DAEA50")).build();
                scanFilters.add(scanFilterFly12);
                scanFilters.add(scanFilterFly12CE);
                scanFilters.add(scanFilterFly6CE);
                scanFilters.add(scanFilterFly6Gen3);
            }

            if (mLEScanner == null) {
                // The scanner is fetched once and reused for later scans and for stopping them.
                mLEScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            }

            // A failure here is only printed; the listener receives no callback for it.
            try {
                Log.d(TAG, "begin startScan()");
                startScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Bluetooth must be enabled");

            //Notify the listener that there was an error
            searchListener.onScanFailed(ErrorType.BLUETOOTH_DISABLED, "Bluetooth must be enabled.");
        }
    }

    /**
     * Scan for bluetooth devices that match the filters
     */
    private void startScan() {
        Timber.i("Running startScan()...");

        //Stop scan after some time by creating a countdown using Handler
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.i("Running run()...");

                try {
                    mLEScanner.stopScan(mScanCallback);
                    if (mScannedDevices.size() > 0) {
                        // Sort the discovered device list by signal strength, strongest first
                        Collections.sort(mScannedDevices, new Comparator<BluetoothDeviceModel>() {
                            @Override
                            public int compare(BluetoothDeviceModel bluetoothDeviceModel, BluetoothDeviceModel t1) {
                                // Sorts by descending RSSI, strongest first; with -70 and -40 dBm,
                                // -40 - (-70) = 30 > 0, so the -40 device comes first.
                                return t1.getBluetoothRssi() - bluetoothDeviceModel.getBluetoothRssi();
                            }
                        });

                        //Notify the listener that devices have been found
                        searchListener.onMultipleDeviceFound(mScannedDevices);
                    } else {
                        //Notify the listener that no device has been found
                        searchListener.noDeviceFound();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (searchListener != null) {
                        searchListener.onScanFailed(ErrorType.ERROR, "Scan failed");
                    }
                }
            }
        }, scanPeriod);

        //Clear the list in preparation for the new scan
        mScannedDevices.clear();
        mScannedDeviceAddress.clear();

        //Start the scan
        try {
            mLEScanner.startScan(scanFilters, scanSettings, mScanCallback);
        }catch (Exception e){
                e.printStackTrace();
            }
    }

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {   //This is a single scan result
            Timber.d("Running onScanResult()...");

            //Print the scan result
            Log.d(TAG, "RESULT: name: " + result.getDevice().getName() + " -- device_address: " +  result.getDevice().getAddress());

            //Only store the scan result if it is not already in the list
            Log.d(TAG, "mScannedDeviceAddress: " + mScannedDeviceAddress);
            // Keyed on device address, so only the first sighting of each device is stored and its
            // RSSI is never updated.
            if(!mScannedDeviceAddress.contains(result.getDevice().getAddress())) {  //Check if the device is not already in the list
            // Results without a scan record or service UUIDs are skipped without recording the
            // address, so a later result from the same device can still be stored.
            if (result.getScanRecord() != null) {       //Checks some preconditions before saving to List
                if (result.getScanRecord().getServiceUuids() != null) {

                    Log.d(TAG, "name: " + result.getDevice().getName());
                    Log.d(TAG, "rssi: " + result.getRssi());
                    Log.d(TAG, "device address: " + result.getDevice().getAddress());
                    Log.d(TAG, "service uuid: " + String.valueOf(result.getScanRecord().getServiceUuids().get(0)));

                    /*
                     * Fill the list with the correct information
                     */
                    String serviceUUID = String.valueOf(result.getScanRecord().getServiceUuids().get(0));
                    BluetoothDeviceType deviceType;

                    if (serviceUUID.equalsIgnoreCase("0000DD02-0000-1000-8000-00805f9b34fb")) {    // Fly12CE
                        deviceType = BluetoothDeviceType.Fly12CE;
                    }
                    else if (serviceUUID.equalsIgnoreCase("f000dd03-0451-4000-b000-000000000000")) {     // Fly6CE
                        deviceType = BluetoothDeviceType.Fly6CE;
                    }
                    else if (serviceUUID.equalsIgnoreCase("8EC9DD05-F315-4F60-9FB8-838830DAEA50")) {    // Fly6Gen3
                        deviceType = BluetoothDeviceType.Fly6GEN3;
                    }
                    else{
                        deviceType = BluetoothDeviceType.Fly12;                                         // Default
                    }

                    Log.d(TAG, "type: " + deviceType);
                    Timber.d("Device Search " + result.getDevice() + " - " + result.getDevice().getName());

                    //Add the device's address to the separate list to keep tabs on what devices have already been saved
                    mScannedDeviceAddress.add(result.getDevice().getAddress());

                    //Add the info to the universal list
                    mScannedDevices.add(new BluetoothDeviceModel(result.getDevice(),deviceType, result.getRssi(),
                            BluetoothDeviceModel.BluetoothStatus.Detected));
                }else{
                    Log.d(TAG, "result.getScanRecord().getServiceUuids() is null");
                }
            }else{
                Log.d(TAG, "result.getScanRecord() is null");
            }
            }else{
                Log.d(TAG, "mScannedDeviceAddress already contains " + result.getDevice().getAddress());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                Log.i(TAG, "ScanResult, Results: " + result.toString());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The numeric error code is only logged; the listener receives a generic ERROR.
            Log.e("Scan failed", "Error Code: " + errorCode);

            //Notify the listener that there was an error
            searchListener.onScanFailed(ErrorType.ERROR, "Scan failed");
        }
    };


    /**
     * Check to ensure that the Bluetooth startScan() is ready to execute
     */
    public boolean isBluetoothAvailable() {
        // Also stores the adapter, which stopCalleliaDevices checks before stopping a scan.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        // Check if Bluetooth LE is supported
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Timber.e("Bluetooth LE is not supported");
            return false;
        }

        // Check if Bluetooth is supported
        if (mBluetoothAdapter == null) {
            Timber.e("Bluetooth is not supported");
            return false;
        }

        // Check if Bluetooth is turned on
        if (!mBluetoothAdapter.isEnabled()) {
            Timber.e("Bluetooth not enabled");
            return false;
        }

        return true;
    }

    /**
     * Stop scanning for FLY6 and FLY12 devices
     */
    public void stopCalleliaDevices() {
        Timber.i("Running stopCalleliaDevices()...");

        //Check that the required objects have been initialized
        if (mBluetoothAdapter != null && mLEScanner != null) {        // If something is null --> Trying to stop a scan on a bluetooth process that has not yet begun

            //Stop the scanning
            scanHandler.removeCallbacksAndMessages(null);
            mLEScanner.stopScan(mScanCallback);

            //Return the list of callelia devices found
            searchListener.onMultipleDeviceFound(mScannedDevices);
        }
    }
}
