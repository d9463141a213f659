/*
 * Finds USB mass-storage devices attached over OTG, asks the user for access, reads the first
 * partition of the first storage device for .mov/.mp4 files, and streams a chosen file through a
 * local HTTP server service. The broadcast receiver drives the flow: an attach refreshes
 * detectedDevices, a granted permission mounts the storage and fills videos, and a detach clears
 * everything. Each change is reported through the nullable callbacks. start must run first,
 * because it sets mUsbManager and mPermissionIntent; until then the null-safe calls do nothing.
 * Playback binds the server service on the first request and starts the server once the binding
 * arrives.
 */
package com.callelia.cycliqplus2.usbOTG

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.IBinder
import android.util.Log
import com.github.mjdev.libaums.UsbMassStorageDevice
import com.github.mjdev.libaums.fs.UsbFile
import com.github.mjdev.libaums.server.http.UsbFileHttpServerService
import com.github.mjdev.libaums.server.http.server.NanoHttpdServer
import com.github.mjdev.libaums.storageprovider.UsbDocumentProvider
import timber.log.Timber
import java.util.Locale

class USBOTGManager {
    val videos: ArrayList<UsbFile> = arrayListOf()
    val detectedDevices: ArrayList<UsbDevice> = arrayListOf()
    var onDevicesChanged: (() -> Unit)? = null
    var onDevicesConnected: (() -> Unit)? = null
    var onPermissionDenied: (() -> Unit)? = null
    private var mUsbMSDevice: UsbMassStorageDevice? = null
    private var mUsbManager: UsbManager? = null
    private var mPermissionIntent: PendingIntent? = null
    private var onVideoPlayReady: ((String) -> Unit)? = null
    /**
     * Keeps a second permission dialog from opening while one is pending. It is reset on detach or
     * when permission is denied.
     */
    private var isPermissionRequested = false
    private var provider = UsbDocumentProvider()

    /**
     * These are components for streaming the selected video
     *
     */
    private var serviceConnection: ServiceConnection =
        object : ServiceConnection {
            override fun onServiceConnected(
                name: ComponentName,
                service: IBinder
            ) {
                val usbServiceBinder =
                    service as UsbFileHttpServerService.ServiceBinder
                serverService = usbServiceBinder.service
                // A file picked before the binding finished is served now, so the first
                // startAccessToVideo call still produces a URL.
                if(selectedFile != null){
                    startHttpServer(selectedFile!!)
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                serverService = null
            }
        }
    private var serviceIntent: Intent? = null
    private var serverService: UsbFileHttpServerService? = null

    private var selectedFile: UsbFile? = null

    companion object {
        private const val TAG = "USBOTGManager"
        const val ACTION_USB_PERMISSION = "com.callelia.cycliqplus2.USB_PERMISSION"
        /**
         * This holds the most recently constructed instance; MainApplication constructs it at
         * start.
         */
        lateinit var shared: USBOTGManager
    }


    init {
        shared = this
    }

    fun start(context: Context) {

        // A mounted device with no videos also takes the else branch, which rebuilds the intent
        // and the manager.
        if (mUsbMSDevice != null && videos.isNotEmpty()) {
            onDevicesConnected?.invoke()
        } else {
            // The package is set so the broadcast stays inside the app. FLAG_MUTABLE lets the
            // system add the EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED extras that mUsbReceiver
            // reads.
            mPermissionIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(ACTION_USB_PERMISSION).setPackage(context.packageName),
                PendingIntent.FLAG_MUTABLE
            )
            mUsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        }
    }

    fun requestPermission(device: UsbDevice) {
        Timber.i("Running requestPermission()...")
        Timber.i("device.name: %s", device.deviceName)
        if (!isPermissionRequested) {
            Log.e(TAG, "requestPermission " + device.deviceName)
            mUsbManager?.requestPermission(device, mPermissionIntent)
            isPermissionRequested = true
        }
    }

    private fun removedUSB() {
        Timber.i("Running removedUSB()...")
        // The device is closed before the reference is dropped, so the next connectDevice starts
        // from a fresh library handle.
        mUsbMSDevice?.close()
        mUsbMSDevice = null
        isPermissionRequested = false
        detectedDevices.clear()
        videos.clear()
        onDevicesChanged?.invoke()
    }

    fun checkUSBStatus() {
        // The list is rebuilt from scratch each time. Without start it stays empty, but listeners
        // are still notified.
        detectedDevices.clear()

        if (mUsbManager != null) {
            val deviceList = mUsbManager?.deviceList ?: hashMapOf()

            if (deviceList.isNotEmpty()) {
                deviceList.values.forEach {
                    detectedDevices.add(it)
                }

            }
        }

        onDevicesChanged?.invoke()
    }

    private fun connectDevice(device: UsbDevice, context: Context) {
        mUsbManager?.hasPermission(device)
        // Takes the first mass-storage device the library reports. If there is none, nothing is
        // mounted and no callback fires.
        val devices = UsbMassStorageDevice.getMassStorageDevices(context)
        if (devices.isNotEmpty()) {
            mUsbMSDevice = devices[0]
            loadVideos()
            onDevicesConnected?.invoke()
        }
    }

    private fun loadVideos() {
        mUsbMSDevice?.let {
            it.init()
            videos.clear()
            // Only the first partition is scanned. If no file system is found, videos stays empty.
            val currentFs = it.partitions.firstOrNull()?.fileSystem
            if (currentFs != null) walk(currentFs.rootDirectory)

        }
        // Newest first, so the latest recording appears at the top.
        videos.sortByDescending { it.createdAt() }
    }

    /**
     * Depth-first recursion into every subdirectory, adding matches straight into videos.
     */
    private fun walk(root: UsbFile) {
        root.listFiles().forEach {
            if (it.isDirectory) {
                Log.e(TAG, "Dir:" + it.name)
                walk(it)
            } else {
                // The match ignores case: "RIDE.MP4" lowercases to "ride.mp4" and is kept, while
                // "ride.jpg" is skipped.
                if(it.name.toLowerCase(Locale.ROOT).endsWith(".mov") || it.name.toLowerCase(Locale.ROOT).endsWith(".mp4")){
                    videos.add(it)
                }
                Log.e(TAG, "File:" + it.name)
            }
        }
    }

    fun startAccessToVideo(context: Context, file: UsbFile, block: ((url: String) -> Unit)?){
        onVideoPlayReady = block
        selectedFile = file
        // On the first call the service is started and bound, and serving waits for
        // onServiceConnected. Later calls reuse the intent and serve straight away.
        if(serviceIntent == null){
            serviceIntent = Intent(context, UsbFileHttpServerService::class.java)
            context.startService(serviceIntent)
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        } else {
            context.startService(serviceIntent)
            // If the binding has not connected yet, serverService is null and startHttpServer does
            // nothing.
            startHttpServer(file)
        }
    }

    fun stopServer(context: Context){
        context.stopService(serviceIntent)
        serverService?.stopServer()
    }
    private fun startHttpServer(file: UsbFile) {
        // Any running server is stopped first, so the new one can take the fixed port 8000 on
        // loopback.
        if (serverService?.isServerRunning == true) {
            serverService?.stopServer()
        }

        if(serverService != null) {
            serverService?.startServer(file, NanoHttpdServer("127.0.0.1", 8000))
            // The playback URL is the server's base URL with the file's name appended.
            val localVideoURL = serverService?.server?.baseUrl + file.name

            onVideoPlayReady?.invoke(localVideoURL)
        }
    }

    /**
     * The owner must register this receiver for the detach, attach and ACTION_USB_PERMISSION
     * actions, or none of the state changes happen.
     */
    var mUsbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                removedUSB()
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) {
                checkUSBStatus()
            } else if (ACTION_USB_PERMISSION == action) {
                val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                val permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)

                if (permission) {
                    if (device != null) {
                        connectDevice(device, context)
                    } else {
                        Log.e(TAG, "device is null")
                    }
                } else {
                    // The flag is cleared so a later requestPermission can ask again after a
                    // denial.
                    isPermissionRequested = false
                    onPermissionDenied?.invoke()
                    Log.e(TAG, "permission denied for device $device")
                }
            }
        }
    }

}
