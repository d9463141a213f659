package com.callelia.cycliqplus2.ui.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.core.app.NotificationCompat
import com.callelia.cycliqplus2.R
import timber.log.Timber

/**
 * [PushNotification] constructor.
 *
 * @param context current context.
 */
class PushNotification(context: Context?) : View(context) {

    /**
     * All entry points are static, so callers never need an instance of this View.
     */
    companion object {
        /**
         * This method show the persistent connected device notification.
         *
         * @param context current context.
         * @param notificationId use defined notification id.
         * @param deviceName current connected device name.
         */
        @JvmStatic
        fun persistentNotification(
            context: Context,
            notificationId: Int,
            deviceName: String
        ) {

            val nManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This differs from the service's "connected_device" channel, so the two show up as
            // separate channels in system settings.
            val CHANNEL_ID: String = "connected_device_id"
            val CHANNEL_NAME: String = "Connected Device"
            //Check if sdk version is more or equal to sdk 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //create channel with Channel_id , CHANNEL_NAME
                val notificationChannel = NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_MAX
                )
                notificationChannel.description = CHANNEL_NAME
                //represents whether the  mobile device will use its LED lights to
                //notify the user about a pending notification when the device's screen is off
                notificationChannel.enableLights(true)
                //set the color of light sent from mobile device when there is pending notification
                notificationChannel.lightColor = Color.RED
                //provide the notification channel
                nManager.createNotificationChannel(notificationChannel)
            }
            val notificationIntent = Intent(context, NotificationActivity::class.java)
            notificationIntent.putExtra("from_device_connected", "deviceConnected")
            // Same target activity and request code 1 as the service's PendingIntent. The system
            // therefore treats them as one PendingIntent, and FLAG_UPDATE_CURRENT overwrites its
            // extras.
            val pendingIntent = PendingIntent.getActivity(
                context, 1,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(deviceName + " is connected")

            // Ongoing with no auto-cancel: the user cannot swipe it away. It stays until
            // removeNotification is called with the same notificationId.
            val mBuilder =
                NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ico_notif)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            context.resources,
                            R.mipmap.app_icon
                        )
                    )
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle("CalleliaPlus")
                    .setStyle(bigTextStyle)
            //Show the notification
            nManager.notify(notificationId, mBuilder.build())
        }

        /**
         * This method show home safe, locked files and low power warning notifications.
         *
         * @param context current context.
         * @param notificationId use defined notification id.
         * @param deviceName current connected device name.
         */
        @JvmStatic
        fun notification(context: Context, notificationId: Int, deviceName: String?) {
            // Only ids 2, 3 and 4 assign a channel and body text; any other id keeps these initial
            // values.
            var channelId = ""
            var channelName = ""
            val message =
                when (notificationId) {
                    2 -> {
                        channelId = "home_safe_notification_id"
                        channelName = "HomeSafe"
                        context.getString(R.string.low_power_btn_msg)
                    }
                    3 -> {
                        channelId = "locked_files_notification_id"
                        channelName = "Locked Files"
                        context.getString(R.string.locked_files_warning_notif)
                    }
                    4 -> {
                        channelId = "low_power_warning_notification_id"
                        channelName = "Low Power"
                        // deviceName is a format argument here and may be null.
                        context.getString(R.string.low_power_warning_notif, deviceName)
                    }
                    else -> ""
                }

            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // One channel per warning kind, so the user can mute HomeSafe, Locked Files and Low
            // Power separately.
            val CHANNEL_ID: String = channelId
            val CHANNEL_NAME: String = channelName
            //Check if sdk version is more or equal to sdk 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //create channel with Channel_id , CHANNEL_NAME
                val notificationChannel = NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_MAX
                )
                notificationChannel.description = CHANNEL_NAME
                //represents whether the  mobile device will use its LED lights to
                //notify the user about a pending notification when the device's screen is off
                notificationChannel.enableLights(true)
                //set the color of light sent from mobile device when there is pending notification
                notificationChannel.lightColor = Color.RED
                //provide the notification channel
                manager.createNotificationChannel(notificationChannel)
            }
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(message)
            val mBuilder =
                NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(true) //the notification is dismissed when tapped
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ico_notif)
                    .setContentTitle(deviceName)
                    .setStyle(bigTextStyle)
            //Show the notification
            manager.notify(notificationId, mBuilder.build())
        }

        /**
         * Remove certain notification by notification id.
         *
         * @param context current context.
         * @param notificationId use defined notification id.
         */
        @JvmStatic
        fun removeNotification(context: Context, notificationId: Int) {
            Timber.tag("Remove connected device notification: ").d(notificationId.toString())
            val nManager =
                context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Works for ids posted by either method above, including the persistent one.
            nManager.cancel(notificationId)
        }
    }
}
