/*
 * Shows a day picker whose four buttons each open a Calendar fragment listing the events of one
 * fixed day. onCreateView inflates the layout and sets up the navigation bar. Each button click
 * passes a "dd/MM" label and a display title to startAgenda. startAgenda turns the label into the
 * backOffice day key, loads that day's events from the database and pushes the resulting fragment
 * through MainActivity.performTransaction.
 */
package pt.aldalor.encontros_primavera_2020.calendar

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.text.SimpleDateFormat
import pt.aldalor.backend.database.tables.CalendarItem
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.MainActivity
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils

class CalendarDayList : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.pre_calendar_day, container, false)

        val navbarTitle = getString(R.string.calendar_label)
        Utils.navigationBar(view, navbarTitle, activity!!)

        view.findViewById<View>(R.id.button0).setOnClickListener { startAgenda("17/06", "17 JUNHO") }
        view.findViewById<View>(R.id.button1).setOnClickListener { startAgenda("18/06", "18 JUNHO") }
        view.findViewById<View>(R.id.button2).setOnClickListener { startAgenda("19/06", "19 JUNHO") }
        view.findViewById<View>(R.id.button3).setOnClickListener { startAgenda("20/06", "20 JUNHO") }

        return view
    }

    @SuppressLint("SimpleDateFormat")
    private fun startAgenda(selectedDay: String, navbarTitle: String) {

        val format = SimpleDateFormat("dd/MM/yyyy")
        // The buttons supply only day and month, so a fixed year is appended before parsing. The
        // parsed Date is then re-rendered in backOffice.dayFormat, so the lookup key follows that
        // format rather than the button label's layout.
        val date = format.parse("$selectedDay/2020")
        val dayFormat = App.instance.backOffice.dayFormat
        val dayKey = dayFormat.format(date)

        // The first argument is null here, whereas CalendarLocalList passes a room string in the
        // same position.
        val calendarItems = App.instance.database.getCurrentCalendarEvents(null, dayKey)
        val calendarFragment = Calendar.newInstance(calendarItems as ArrayList<CalendarItem>, selectedDay, navbarTitle)
        (activity as MainActivity).performTransaction(calendarFragment)
    }
}
