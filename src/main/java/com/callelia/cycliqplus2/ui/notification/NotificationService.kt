/*
 * Runs a started service that keeps an ongoing, undismissable "device connected" notification on
 * screen while a device is connected. Each start intent carries an action string and a
 * "device_name" extra, which onStartCommand reads. The start action creates a low-importance
 * channel, builds a notification that opens NotificationActivity, posts it and promotes the
 * service to the foreground. The stop action drops the foreground state with its notification and
 * ends the service. Both paths use notification id 1.
 */
package com.callelia.cycliqplus2.ui.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.callelia.cycliqplus2.R
import timber.log.Timber

class NotificationService : Service() {

    /**
     * Binding throws, so this service can only be driven through start intents.
     */
    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        Timber.d("My foreground service onCreate().")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        val deviceName = intent?.getStringExtra("device_name")

        if (action != null) {
            when (action) {
                ACTION_START_FOREGROUND_SERVICE -> {
                    // Without a "device_name" extra the start action does nothing, and the service
                    // is never promoted to the foreground.
                    deviceName?.let { startForegroundService("connected_device", it) }
                }
                ACTION_STOP_FOREGROUND_SERVICE -> {
                    stopForegroundService()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun startForegroundService(channelId: String, deviceName: String) {
        // Create notification default intent.
        val intent = Intent(this, NotificationActivity::class.java)
        intent.putExtra("from_device_connected", "deviceConnected")
        // From API 31 a PendingIntent must declare its mutability. Older versions use
        // FLAG_UPDATE_CURRENT instead, which refreshes the extras of an existing intent with
        // request code 1.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // Create notification channel.
        val nManager: NotificationManager
        // The connected device's name becomes the user-visible name of the fixed
        // "connected_device" channel.
        val channel = NotificationChannel(channelId, deviceName, NotificationManager.IMPORTANCE_LOW)
        channel.lightColor = Color.BLUE
        channel.enableVibration(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        try {
            // An IllegalArgumentException from channel creation is caught here, so the
            // notification is still built and posted.
            nManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nManager.createNotificationChannel(channel)
        } catch (e: IllegalArgumentException) {
            e.localizedMessage
        }

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.app_icon)
        // Make this notification ongoing, so it can't be dismissed by the user
        val notification = notificationBuilder.setOngoing(true)
            .setSmallIcon(R.drawable.ico_notif)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setContentIntent(pendingIntent)
            .setContentTitle("CalleliaPlus")
            .setLargeIcon(largeIcon)
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    getString(
                        R.string.device_connected,
                        deviceName
                    )
                )
            )
            .build()

        // Notification ID cannot be 0.
        NotificationManagerCompat.from(this)
            .notify(1, notificationBuilder.build())
        // This reuses id 1 from the notify call above, so the foreground notification replaces the
        // posted one rather than adding a second.
        startForeground(1, notification)
    }

    private fun stopForegroundService() {
        // Passing true also removes the id 1 notification, before stopSelf ends the service.
        stopForeground(true)
        stopSelf()
    }

    companion object {
        private const val TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE"
        /**
         * Senders must put exactly these strings in the intent action; any other action falls
         * through the when with no effect.
         */
        const val ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE"
        const val ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE"
    }
}
