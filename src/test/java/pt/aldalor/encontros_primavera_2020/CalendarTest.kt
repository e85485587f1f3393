/*
 * Drives the agenda screens through the UI against BackOfficeStub data. A day button lists that
 * day's events, a row opens the event detail, and a room choice lists only that room's events.
 * Rows are read back through the list adapter, whose items are strings made of start time and
 * title with the room on a second line.
 */
package pt.aldalor.encontros_primavera_2020

import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CalendarTest : StubbedTest() {

    private fun rows(activity: MainActivity): List<Any> {
        val list = activity.findViewById<ListView>(R.id.list)
        // Reads items through the adapter rather than child views, so rows that are off screen
        // still count.
        return (0 until list.count).map { list.adapter.getItem(it) }
    }

    private fun openRow(activity: MainActivity, row: Int) {
        activity.findViewById<ListView>(R.id.list).performItemClick(null, row, 0)
        // Idling the main looper runs what the click posted, such as a fragment transaction,
        // before the caller reads views.
        shadowOf(activity.mainLooper).idle()
    }

    @Test
    fun aDayListsItsEventsAndAnEventShowsItsTimesPlaceAndVideo() {
        val activity = startApp()
        click(activity.findViewById(R.id.line1_bt1))
        click(activity.findViewById(R.id.button1))
        assertEquals(
            listOf("09:00  Ciência aberta\nAUDITORIO", "11:00  Bibliotecas escolares\nSALAA", "14:30  Oficina de escrita\nSALAB"),
            rows(activity)
        )

        openRow(activity, 0)
        assertEquals("Ciência aberta", activity.findViewById<TextView>(R.id.title_main).text)
        assertEquals("18/06/2020, 09:00 - 10:30", activity.findViewById<TextView>(R.id.date).text)
        assertEquals("AUDITORIO", activity.findViewById<TextView>(R.id.location).text)
        // The first event has a video link, so the button starts a view intent carrying it.
        click(activity.findViewById(R.id.video_button))
        assertEquals("https://www.example.org/video/4", shadowOf(activity).nextStartedActivity.dataString)

        activity.onBackPressed()
        // Back returns to the day list. The second event has no video, so both the button and its
        // icon are hidden.
        openRow(activity, 1)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.video_button).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.video_button_icon).visibility)
    }

    @Test
    fun aRoomListsThatRoomsEventsOfTheDay() {
        val activity = startApp()
        click(activity.findViewById(R.id.line1_bt1))
        click(activity.findViewById(R.id.button3))
        click(activity.findViewById(R.id.rooms))
        click(activity.findViewById(R.id.button0))

        // Reached by day and then by room, the same list screen titles itself with the chosen room
        // and shows only that room's events.
        assertEquals("AUDITORIO", activity.findViewById<TextView>(R.id.navbar_title).text)
        assertEquals(listOf("09:00  Mesa redonda\nAUDITORIO", "14:30  Sessão de encerramento\nAUDITORIO"), rows(activity))
    }
}
