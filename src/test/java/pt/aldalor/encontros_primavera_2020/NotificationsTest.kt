/*
 * Calls the app's FirebaseMessagingService directly with messages built from bundles. It then
 * checks the notifications posted to Robolectric's notification manager, and the tokens and
 * reports recorded by BackOfficeStub. The message type decides what the notification opens: a
 * calendar event, an info item, a plain notification or a URL. Types that point at synced content
 * also carry a large image. The last test starts the app with a notification's extras and checks
 * the read report and the screen shown.
 */
package pt.aldalor.encontros_primavera_2020

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pt.aldalor.encontros_primavera_2020._libraries.notifications.FirebaseMessagingService
import pt.aldalor.encontros_primavera_2020.calendar.CalendarDetailFragment

class NotificationsTest : StubbedTest() {

    /**
     * JUnit creates a new test class instance for each test, so each test gets its own service.
     */
    private val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
    private val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))

    /** Delivers a message as FCM does, off the main thread, and returns the notification it posted. */
    private fun receive(type: Int, contentID: Int = 0, url: String = ""): Notification? {
        val data = Bundle()
        data.putString("Title", "Título $type")
        data.putString("Body", "Texto")
        data.putString("Badge", "0")
        data.putString("Type", "$type")
        // Each type gets notification id 10 plus the type, so reports can be matched to messages:
        // type 1 gives 11.
        data.putString("NotificationID", "${10 + type}")
        data.putString("ContentID", "$contentID")
        data.putString("Url", url)
        val delivery = Thread { service.onMessageReceived(RemoteMessage(data)) }
        delivery.start()
        // Waiting with idleUntil keeps the main looper running while the thread works, so anything
        // the service posts to the main thread still runs.
        idleUntil { !delivery.isAlive }
        // Null when nothing has been posted at all.
        return notifications.allNotifications.lastOrNull()
    }

    private fun Notification.opens(): Intent = shadowOf(contentIntent).savedIntent

    @Test
    fun aNewTokenIsPostedToTheBackOffice() {
        service.onNewToken("token-1")
        assertEquals(listOf("token-1"), stub.tokens)
    }

    @Test
    fun eachTypeOfMessagePostsItsNotificationAfterTheDeliveryReport() {
        // Syncing first fills the database, so the content ids in the messages refer to stored
        // items.
        App.instance.backOffice.sync()

        val calendar = receive(1, contentID = 2)!!
        assertEquals(LoadingScreen::class.java.name, calendar.opens().component!!.className)
        assertEquals(2, calendar.opens().getIntExtra("Notification_CalendarId", 0))
        // Calendar and info notifications carry their item's first image as a large icon. The
        // plain notification has none.
        assertNotNull(calendar.getLargeIcon())

        val informative = receive(0)!!
        assertEquals("Título 0", informative.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(10, informative.opens().getIntExtra("Notification_notificationID", 0))
        assertNull(informative.getLargeIcon())

        val info = receive(2, contentID = 1)!!
        assertEquals(1, info.opens().getIntExtra("Notification_InfoId", 0))
        assertEquals("Conferencistas", notifications.notificationChannels.single().name)
        assertNotNull(info.getLargeIcon())

        val url = receive(3, url = "https://www.example.org/noticia")!!
        assertEquals("https://www.example.org/noticia", url.opens().dataString)

        // Delivery reports follow the order of receipt, each holding its message's notification
        // id: types 1, 0, 2 and 3 give 11, 10, 12 and 13.
        assertEquals(listOf(11, 10, 12, 13), stub.deliveryReports)
    }

    @Test
    fun aMessageWhoseImageFailsToLoadIsPostedWithoutIt() {
        App.instance.backOffice.sync()
        val image = App.instance.database.lookupFirstImageFor(App.instance.database.calendarDao.queryForId(2))!!
        // Pointing the stored link at a file the server lacks makes the image download get a 404.
        // The notification is still posted, without the icon.
        image.sourceLink = image.sourceLink!!.replace("teal.png", "missing.png")
        App.instance.database.imageDao.update(image)

        assertNull(receive(1, contentID = 2)!!.getLargeIcon())
    }

    @Test
    fun nothingIsPostedWhenNotificationsAreOff() {
        // With notifications turned off in preferences, nothing is posted and no delivery report
        // is sent.
        App.instance.preferences.edit().putBoolean("UseNotifications", false).apply()
        assertNull(receive(0))
        assertTrue(stub.deliveryReports.isEmpty())
    }

    @Test
    fun openingACalendarNotificationReportsItReadAndShowsTheEvent() {
        // These are the extras a posted notification's intent carries, so passing them to the
        // loading screen acts like tapping the notification.
        val intent = Intent().putExtra("Notification_notificationID", 11).putExtra("Notification_CalendarId", 1)
        val activity = startApp(intent)

        // Opening the notification reports its id as read.
        assertEquals(listOf(11), stub.readReports)
        assertTrue(activity.screen() is CalendarDetailFragment)
        assertEquals("Sessão de abertura", activity.findViewById<TextView>(R.id.title_main).text)
    }
}
