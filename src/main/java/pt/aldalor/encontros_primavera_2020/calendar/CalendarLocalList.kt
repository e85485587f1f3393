/*
 * Shows the rooms for one selected day as three buttons. Each button opens a Calendar fragment
 * with that day's events for one fixed room string. onCreateView reads the SelectedDay label
 * ("dd/MM") and NavbarTitle from the arguments and converts the day into the backOffice day key
 * once. Each click handler then queries the database with its room string and that key, and pushes
 * the resulting Calendar fragment through MainActivity.performTransaction.
 */
package pt.aldalor.encontros_primavera_2020.calendar

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.sql.SQLException
import java.text.ParseException
import java.text.SimpleDateFormat
import pt.aldalor.backend.database.tables.CalendarItem
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.MainActivity
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils

class CalendarLocalList : Fragment() {

    @SuppressLint("SimpleDateFormat")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.calendar_local_list, container, false)

        // Arguments are required: a missing bundle or NavbarTitle throws here, and a missing
        // SelectedDay throws at day!! below. That exception is not a ParseException, so the catch
        // does not stop it.
        val arguments = this.arguments!!
        val day = arguments.getString("SelectedDay")
        val navbarTitle = arguments.getString("NavbarTitle")!!
        Utils.navigationBar(view, navbarTitle, activity!!)

        // Declared outside the try so that all three click lambdas capture the single key computed
        // here.
        var dayKey: String? = null

        try {
            val format = SimpleDateFormat("dd/MM/yyyy")
            // "dd/MM" plus a fixed year is converted into backOffice.dayFormat. If parsing fails,
            // dayKey stays null and that null is passed to every room query.
            val date = format.parse(day!! + "/2020")
            val dayFormat = App.instance.backOffice.dayFormat
            dayKey = dayFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        view.findViewById<View>(R.id.button0).setOnClickListener {

            // Any SQLException is logged, and the click then does nothing further, leaving the
            // current screen in place.
            try {
                val calendarItems = App.instance.database.getCurrentCalendarEvents("AUDITORIO", dayKey)
                // The room string doubles as the Calendar screen's title, and the original "dd/MM"
                // label is passed along unchanged as the day.
                val calendarFragment = Calendar.newInstance(calendarItems as ArrayList<CalendarItem>, day, "AUDITORIO")
                (activity as MainActivity).performTransaction(calendarFragment)
            } catch (exc: SQLException) {
                exc.printStackTrace()
            }
        }

        view.findViewById<View>(R.id.button1).setOnClickListener {

            try {
                // Same flow as the first button, using the room string SALAA for both the query
                // and the title.
                val calendarItems = App.instance.database.getCurrentCalendarEvents("SALAA", dayKey)
                val calendarFragment = Calendar.newInstance(calendarItems as ArrayList<CalendarItem>, day, "SALAA")
                (activity as MainActivity).performTransaction(calendarFragment)
            } catch (exc: SQLException) {
                exc.printStackTrace()
            }
        }

        view.findViewById<View>(R.id.button2).setOnClickListener {

            try {
                // Same flow again, using the room string SALAB.
                val calendarItems = App.instance.database.getCurrentCalendarEvents("SALAB", dayKey)
                val calendarFragment = Calendar.newInstance(calendarItems as ArrayList<CalendarItem>, day, "SALAB")
                (activity as MainActivity).performTransaction(calendarFragment)
            } catch (exc: SQLException) {
                exc.printStackTrace()
            }
        }

        return view
    }
}
