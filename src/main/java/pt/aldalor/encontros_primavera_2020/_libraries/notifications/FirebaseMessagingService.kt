/*
 * Turns Firebase Cloud Messaging data messages into system notifications and forwards refreshed
 * registration tokens to the back office. onMessageReceived reads string fields from the data map,
 * reports delivery, then dispatches on the Type number to one of four builders. The calendar and
 * info builders look up a database row by ContentID and may fill the shared bitmap field before
 * NotificationPanel is called, so the image must be loaded first. Each builder wraps its target
 * Intent in a PendingIntent and hands it to NotificationPanel, which posts the notification.
 */
package pt.aldalor.encontros_primavera_2020._libraries.notifications

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.messaging.RemoteMessage

import java.sql.SQLException
import java.util.concurrent.ExecutionException

import pt.aldalor.backend.database.tables.Item
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.LoadingScreen
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils

/**
 * Values of the Type field that select a builder in onMessageReceived; any other value is still
 * reported as delivered but shows nothing.
 */
const val NOTIFICATION_INFORMATIVE = 0
const val NOTIFICATION_CALENDAR = 1
const val NOTIFICATION_INFO = 2
const val NOTIFICATION_URL = 3

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    /**
     * Large icon for the notification being built; only updateNotificationImage sets it, so only
     * the calendar and info builders can show an image.
     */
    private var bitmap: Bitmap? = null
    private val TAG: String = "NOTIFICATIONS"

    /**
     * Constant names double as the data map keys through toString(), so renaming a constant
     * changes the key the sender must use.
     */
    private enum class NotificationParser {
        Title, Body, Badge, Type, Theme, Url, ContentID, NotificationID
    }

    /**
     * Called when the device's registration token changes; the token is forwarded so the back
     * office can target this device.
     */
    override fun onNewToken(refreshedToken: String?) {
        super.onNewToken(refreshedToken)
        Log.d(TAG, "Refreshed token: " + refreshedToken!!)
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(refreshedToken: String?) {
        App.instance.backOffice.postNotificationToken(refreshedToken!!)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Log.d(TAG, "From: " + remoteMessage!!.from)
        val data = remoteMessage.data
        Log.d(TAG, "Notification Data: $data")
        // When the preference is off the message is dropped without a delivery report; a missing
        // preference counts as on.
        if (App.instance.preferences.getBoolean("UseNotifications", true)) {
            /* Declaração de variáveis correspondentes  */
            val mTitle = data[NotificationParser.Title.toString()]
            val mBody = data[NotificationParser.Body.toString()]
            // Badge, Type, NotificationID and ContentID must be present decimal integers; parseInt
            // throws otherwise, before anything is reported or shown.
            val mBadge = Integer.parseInt(data[NotificationParser.Badge.toString()])
            val mType = Integer.parseInt(data[NotificationParser.Type.toString()])
            val notificationID = Integer.parseInt(data[NotificationParser.NotificationID.toString()])
            val contentID = Integer.parseInt(data[NotificationParser.ContentID.toString()])
            val mUrl = data[NotificationParser.Url.toString()]
            val mTheme = data[NotificationParser.Theme.toString()]
            // Each message starts without an image, so none is carried over from an earlier one.
            bitmap = null

            // Sent before the type is checked, so an unknown Type is still reported as delivered.
            App.instance.backOffice.postNotificationDeliveryReport(intArrayOf(notificationID))

            Log.d(TAG, "Notification ID: $notificationID")
            Log.d(TAG, "Notification Content ID: $contentID")

            /* Escolha do tipo de notificação a desenhar */
            when (mType) {
                NOTIFICATION_INFORMATIVE -> buildInformativeNotification(notificationID, mTitle, mBody)
                NOTIFICATION_CALENDAR -> buildCalendarNotification(notificationID, mTitle, contentID, mBody)
                NOTIFICATION_INFO -> buildInfoNotification(notificationID, mTitle, contentID, mBody)
                NOTIFICATION_URL -> buildUrlNotification(notificationID, mTitle, mUrl, mBody)
            }
        }
    }

    /**
     * Fills the shared bitmap from the first image the database links to the item; leaves it
     * unchanged when there is none.
     */
    private fun updateNotificationImage(item: Item?) {
        val image = App.instance.database.lookupFirstImageFor(item)
        if (image != null) {
            // submit().get() blocks until Glide loads a 200x200 center-cropped bitmap. This relies
            // on onMessageReceived running off the main thread. A failed load leaves no image.
            try {
                bitmap = Glide.with(this).asBitmap().load(image.sourceLink).apply(RequestOptions().centerCrop()).submit(200, 200).get()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
        }
    }

    private fun buildInformativeNotification(notificationID: Int, mTitle: String?, mBody: String?) {
        // Truncated millisecond clock used as the PendingIntent request code; distinct codes stop
        // the system from reusing an earlier PendingIntent with flags 0 and its old extras. toInt
        // keeps only the low 32 bits, so the code can be negative.
        val time = System.currentTimeMillis().toInt()
        // Relaunches the app through its launcher activity; bitmap is still null here because this
        // path loads no image.
        val intent = this.applicationContext.packageManager.getLaunchIntentForPackage(this.applicationContext.packageName)
        intent!!.putExtra("Notification_notificationID", notificationID)
        val noticiesIntent = PendingIntent.getActivity(this, time, intent, 0)
        NotificationPanel(this, mTitle, mBody, bitmap, noticiesIntent, getString(R.string.notifications))
    }

    private fun buildCalendarNotification(notificationID: Int, mTitle: String?, id: Int, mBody: String?) {
        val time = System.currentTimeMillis().toInt()
        val calIntent = Intent(this, LoadingScreen::class.java)
        calIntent.putExtra("Notification_notificationID", notificationID)
        calIntent.putExtra("Notification_CalendarId", id)
        try {
            // A missing row or SQLException leaves the notification without an image.
            val item = App.instance.database.calendarDao.queryForId(id)
            if (item != null) {
                updateNotificationImage(item)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        val calendarioIntent = PendingIntent.getActivity(this, time, calIntent, 0)
        NotificationPanel(this, mTitle, mBody, bitmap, calendarioIntent, getString(R.string.calendar_label))
    }

    private fun buildInfoNotification(notificationID: Int, mTitle: String?, id: Int, mBody: String?) {
        val time = System.currentTimeMillis().toInt()
        val infoIntent = Intent(this, LoadingScreen::class.java)
        infoIntent.putExtra("Notification_notificationID", notificationID)
        infoIntent.putExtra("Notification_InfoId", id)
        // The category doubles as the notification channel name; it falls back to the generic info
        // label when the row is missing.
        val item = App.instance.database.infoDao.queryForId(id)
        var category = getString(R.string.infos_label)
        if (item != null) {
            try {
                category = item.category
                infoIntent.putExtra("Notification_Category", item.category)
                updateNotificationImage(item)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        val infosIntent = PendingIntent.getActivity(this, time, infoIntent, 0)
        NotificationPanel(this, mTitle, mBody, bitmap, infosIntent, category)
    }

    private fun buildUrlNotification(notificationID: Int, mTitle: String?, mUrl: String?, mBody: String?) {
        val time = System.currentTimeMillis().toInt()
        // Any exception here is swallowed, so no notification is shown for this message.
        try {
            val notificationLaunchIntent = Intent(this, LoadingScreen::class.java)
            notificationLaunchIntent.putExtra("Notification_notificationID", notificationID)
            var urlIntent = PendingIntent.getActivity(this, time, notificationLaunchIntent, 0)
            // Only a link that Utils.canOpenLink accepts replaces the LoadingScreen target with a
            // browser view intent under the same request code.
            if (Utils.canOpenLink(mUrl)) {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(mUrl)
                urlIntent = PendingIntent.getActivity(this, time, browserIntent, 0)
            }
            NotificationPanel(this, mTitle, mBody, bitmap, urlIntent, getString(R.string.notifications))
        } catch (e: Exception) {
        }

    }

}
