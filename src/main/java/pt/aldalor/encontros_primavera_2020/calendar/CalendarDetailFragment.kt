/*
 * Shows the detail page of one calendar event, building on DetailFragment's layout and hooks.
 * onCreateView reads an id and a theme from the arguments, loads the matching CalendarItem by id
 * into the inherited item, and then calls setLayout. The overridden setContent and
 * setBottomButtons cast item back to CalendarItem. setContent uses it to fill in the title, the
 * time range and the location, and setBottomButtons uses it to wire the video button.
 */
package pt.aldalor.encontros_primavera_2020.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pt.aldalor.backend.database.tables.CalendarItem
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils
import pt.aldalor.encontros_primavera_2020.lists.small_rows_list.DetailFragment
import pt.aldalor.imageslider.SliderLayout

class CalendarDetailFragment : DetailFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // With no parent container, no view is inflated and the fragment shows nothing.
        if (container == null) {
            return null
        }

        val view = inflater.inflate(R.layout.detail_view, container, false)

        try {

            // Missing arguments return null from inside the try, so the view inflated above is
            // discarded.
            val arguments = arguments ?: return null

            val calendarId = arguments.getInt("id")

            val theme = arguments.getString("theme")
            this.setTheme(theme)

            val calendarItem = App.instance.database.calendarDao.queryForId(calendarId)
            this.item = calendarItem
        } catch (exc: SQLException) {
            exc.printStackTrace()
        }

        setLayout(view, activity!!)

        return view
    }

    override fun setContent(rootView: View) {

        super.setContent(rootView)

        val calendarItem = item as CalendarItem

        val titleView = rootView.findViewById<TextView>(R.id.title_main)
        titleView.text = calendarItem.title

        val sliderLayout = rootView.findViewById<SliderLayout>(R.id.slider)
        val gradient = sliderLayout.findViewById<View>(R.id.gradient)
        gradient.visibility = View.GONE

        // The end time is formatted from epoch millis in the device's default locale and time
        // zone, while the start date and start hour are used as the strings stored on the item.
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())

        val startDate = calendarItem.startDate
        val startHour = calendarItem.startHour
        val endHour = format.format(Date(calendarItem.endTimeInMillis))

        val timeString = "$startDate, $startHour - $endHour"

        var dateView = rootView.findViewById<TextView>(R.id.date)
        if (timeString.isEmpty()) {
            dateView.visibility = View.GONE
        } else {
            dateView.text = timeString
            dateView.visibility = View.VISIBLE
        }

        // When location is null or empty, the location view is left exactly as the layout defines
        // it. The dateView variable is reused here to hold the location TextView.
        val location = calendarItem.location
        if (!location.isNullOrEmpty()) {
            dateView = rootView.findViewById(R.id.location)
            dateView.text = location
            dateView.visibility = View.VISIBLE
        }
    }

    override fun setBottomButtons(v: View) {

        super.setBottomButtons(v)

        // The stored link is handed over unchanged, together with the icon and button views, so
        // any handling of an empty link rests with Utils.startYoutubeWithFullscreenOption.
        val videoURL = (item as CalendarItem).videoLink

        Utils.startYoutubeWithFullscreenOption(
            activity!!, videoURL,
            v.findViewById(R.id.video_button_icon),
            v.findViewById(R.id.video_button)
        )
    }
}
