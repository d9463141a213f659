/*
 * Lists the video files found on a USB OTG disk and plays the one the user taps. onCreate hooks
 * this screen into the shared USBOTGManager. When devices change, it requests permission for the
 * first detected disk and updates the empty state. When a disk connects, it loads the manager's
 * video list into the adapter. A permission denial shows a retry button. onResume registers the
 * shared USB receiver once and asks the manager to check the USB status, and onDestroy undoes
 * both. A tapped file is opened through the manager, its metadata is read with
 * FFmpegMediaMetadataRetriever, and VideoPlayActivity is started with a FileInfoModel.
 */
package com.callelia.cycliqplus2.ui.footage

import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.callelia.cycliqplus2.R
import com.callelia.cycliqplus2.data.model.FileInfoModel
import com.callelia.cycliqplus2.databinding.ActivityMyFootageBinding
import com.callelia.cycliqplus2.ui.bases.BaseActivity
import com.callelia.cycliqplus2.ui.video.VideoPlayActivity
import com.callelia.cycliqplus2.usbOTG.USBOTGManager
import com.callelia.cycliqplus2.utils.DialogUtils
import com.github.mjdev.libaums.fs.UsbFile
import timber.log.Timber
import wseemann.media.FFmpegMediaMetadataRetriever

class MyFootageActivity : BaseActivity() {

    /**
     * Assigned first thing in onCreate, before any callback or view helper can touch it.
     */
    lateinit var binding: ActivityMyFootageBinding

    /**
     * Nullable and built in onCreate, so displayFootage reaches it with a safe call.
     */
    var adapter: MyFootageAdapter? = null

    /**
     * Makes registration happen once across repeated resumes and unregistration only when
     * registered, since Android throws IllegalArgumentException when a receiver that is not
     * registered is unregistered.
     */
    private var usbReceiverRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_footage)
        // Keeps the display awake while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // init toolbar
        initToolbar(false, getString(R.string.my_footage), R.drawable.ico_back)

        // init adapter
        adapter = MyFootageAdapter(this@MyFootageActivity, arrayListOf()) {
            // Gets the UsbFile of the tapped row.
            playVideo(it)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // check usb
        USBOTGManager.shared.onDevicesChanged = {
            tryConnectToDevice()
            checkDevicesIsEmpty()
        }

        USBOTGManager.shared.onDevicesConnected = {
            displayFootage()
        }

        USBOTGManager.shared.onPermissionDenied = {
            onPermissionDenied()
        }

        // The callbacks are assigned before start, so any callback raised during start already has
        // a handler.
        USBOTGManager.shared.start(this)

        //  setup view
        setupView()
    }

    override fun onResume() {
        super.onResume()
        // register usb events
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        filter.addAction(USBOTGManager.ACTION_USB_PERMISSION)
        // The shared receiver gets attach, detach and the app's own permission action. It is
        // registered on the first resume and stays registered until destroy.
        if (!usbReceiverRegistered) {
            registerReceiver(USBOTGManager.shared.mUsbReceiver, filter)
            usbReceiverRegistered = true
        }

        // check usb devices
        USBOTGManager.shared.checkUSBStatus()
    }

    override fun onDestroy() {
        // unregister usb events
        if (usbReceiverRegistered) {
            unregisterReceiver(USBOTGManager.shared.mUsbReceiver)
            usbReceiverRegistered = false
        }
        // stop listening for usb events
        USBOTGManager.shared.onDevicesChanged = null
        // The shared singleton outlives this activity, and these lambdas capture it, so they are
        // cleared to stop later USB events from touching a destroyed screen's views.
        USBOTGManager.shared.onPermissionDenied = null
        USBOTGManager.shared.onDevicesConnected = null
        super.onDestroy()
    }

    private fun setupView() {
        // Lets the user ask for permission again after a denial.
        binding.permissionButton.setOnClickListener { tryConnectToDevice() }
    }

    /**
     * Only the first detected disk gets a permission request and any others are ignored; with no
     * disks it goes straight to the empty-state refresh.
     */
    private fun tryConnectToDevice() {
        Timber.i("Running tryConnectToDevice()...")
        val list = USBOTGManager.shared.detectedDevices
        if (list.isNotEmpty()) {
            Timber.i("USB Disk(s) detected")
            val first = list.first()
            Timber.i("Requesting permission for first detected USB Disk")
            Timber.i("first: %s", first.deviceName)
            USBOTGManager.shared.requestPermission(first)
        }
        // Runs whether or not a permission request was made, so the visibility matches the current
        // device list.
        checkDevicesIsEmpty()
    }

    /**
     * With no videos it shows the no-footage message and hides the retry button; otherwise it
     * swaps in the new list and leaves the list's visibility as checkDevicesIsEmpty set it.
     */
    private fun displayFootage() {
        Timber.i("Running displayFootage()...")
        val footage = USBOTGManager.shared.videos
        if (footage.isEmpty()) {
            Timber.i("No footage detected")
            binding.emptyLayout.visibility = View.VISIBLE
            binding.permissionButton.visibility = View.GONE

            binding.emptyLabel.text = getString(R.string.no_footage)
        } else {
            Timber.i("Footage is being displayed")
            adapter?.reload(footage)
        }
    }

    /**
     * The permission button is hidden in both branches, and the list is shown as soon as any disk
     * is detected, even before its footage has loaded.
     */
    private fun checkDevicesIsEmpty() {
        Timber.i("Running checkDevicesIsEmpty()...")
        binding.permissionButton.visibility = View.GONE
        val devices = USBOTGManager.shared.detectedDevices
        Timber.i("devices.size: %s", devices.size)
        if (devices.isNotEmpty()) {
            Timber.i("USB Disk(s) detected")
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyLayout.visibility = View.GONE
        } else {
            Timber.i("No USB Disk(s) detected")
            binding.emptyLabel.text = getString(R.string.my_footage_usb_not_found_message)
            binding.emptyLayout.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        }
    }

    /**
     * Swaps the empty message for the denial text and shows the retry button; the list's
     * visibility is left unchanged.
     */
    private fun onPermissionDenied() {
        Timber.i("Running onPermissionDenied()...")
        binding.emptyLayout.visibility = View.VISIBLE
        binding.emptyLabel.text = getString(R.string.my_footage_usb_denied)
        binding.permissionButton.visibility = View.VISIBLE
    }

    /**
     * The dialog stays up until the manager calls back, and the value passed to the callback
     * serves as both the metadata source and the model's first argument.
     */
    private fun playVideo(file: UsbFile) {
        DialogUtils.showProgressDialog(this, getString(R.string.please_wait), false)
        USBOTGManager.shared.startAccessToVideo(this@MyFootageActivity, file) {

            val mediainfo = FFmpegMediaMetadataRetriever()
            mediainfo.setDataSource(it)
            // extractMetadata returns null for a missing key, and the model later falls back to 0
            // for a null or non-numeric duration or size.
            val duration = mediainfo.extractMetadata("duration")
            val filesize = mediainfo.extractMetadata("filesize")
            val width = mediainfo.extractMetadata("video_width")
            val framerate = mediainfo.extractMetadata("framerate")
            // Width "1920" and framerate "30" give "1920/30 fps"; a missing key is put into the
            // template as the text "null".
            val resolution = "$width/$framerate fps"
            // Frees the native retriever before leaving the callback.
            mediainfo.release()

            // Closed before the player starts, so the dialog does not remain over the next screen.
            DialogUtils.dismissProgressDialog()
            val model = FileInfoModel(it, file.name, duration?.toIntOrNull() ?: 0, filesize?.toLongOrNull() ?: 0L, resolution, false)
            // Set after construction to mark the model as coming from the USB disk.
            model.isUSB = true
            startActivity(Intent(this@MyFootageActivity, VideoPlayActivity::class.java).putExtra("file_model", model))
        }
    }

}
