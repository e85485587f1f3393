/*
 * Builds and posts one notification as a side effect of construction; the object keeps only the
 * NotificationManager. The public constructor delegates to the private one for the manager,
 * configures the builder, registers the channel on Android O and later, then calls notify.
 */
package pt.aldalor.encontros_primavera_2020._libraries.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat

import pt.aldalor.encontros_primavera_2020.R

class NotificationPanel private constructor(parent: Context) {
    private val nManager: NotificationManager = parent.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    constructor(parent: Context,
                title: String?,
                body: String?,
                bitmap: Bitmap?,
                contentIntent: PendingIntent,
                channel: String
    ) : this(parent) {
        // All notifications share this channel ID; the channel argument only sets its visible
        // name, and re-creating an existing channel updates that name.
        val CHANNEL_ID = "my_channel_01";
        val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val n = NotificationCompat.Builder(parent, CHANNEL_ID)
                .setSmallIcon(notificationIcon)
                .setContentTitle(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setLargeIcon(bitmap)
                .setColor(parent.resources.getColor(R.color.darker_gray))
                .setContentText(body)
                .setVibrate(longArrayOf(500, 500, 500))
                .setSound(uri)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelMain = NotificationChannel(CHANNEL_ID, channel, NotificationManager.IMPORTANCE_DEFAULT)
            nManager.createNotificationChannel(channelMain)
        }
        val notification = n.build()
        // Seconds since the epoch as the ID: posts at 1000 ms and 1999 ms both get ID 1, so the
        // second replaces the first.
        nManager.notify((System.currentTimeMillis() / 1000).toInt(), notification)
    }

    /**
     * Computed getter without a backing field, so reading it in the constructor above works
     * despite being declared later.
     */
    private val notificationIcon: Int
        get() {
            val useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            return if (useWhiteIcon) R.drawable.icon_silhouette else R.mipmap.ic_launcher
        }
}
