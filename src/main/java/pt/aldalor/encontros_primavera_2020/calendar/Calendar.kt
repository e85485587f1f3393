/*
 * Lists a set of agenda events passed by id and opens either an event's detail or the rooms
 * screen. newInstance puts only the ids, the day and the title into the arguments. onCreateView
 * reloads every event from calendarDao, so the events must already be stored. One list backs both
 * the row texts and the clicks, so a row's position is its index in that list.
 */
package pt.aldalor.encontros_primavera_2020.calendar

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import pt.aldalor.backend.database.tables.CalendarItem
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.MainActivity
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils

/**
 * The given events, a row each (start hour, title, location); a row opens the event's detail and
 * the rooms button opens the room picker of the same day.
 */
class Calendar : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.calendar, container, false)
        val navbarTitle = arguments!!.getString("NavbarTitle")!!
        Utils.navigationBar(view, navbarTitle, activity!!)

        view.findViewById<View>(R.id.rooms).setOnClickListener {
            val fragment = CalendarLocalList()
            // The rooms screen gets a copy of these arguments, including SelectedDay, which this
            // screen does not read.
            fragment.arguments = Bundle(arguments)
            (activity as MainActivity).performTransaction(fragment)
        }

        // The events keep the order in which their ids were given to newInstance.
        val items = arguments!!.getIntArray("ids")!!.map { App.instance.database.calendarDao.queryForId(it) }
        val list = view.findViewById<ListView>(R.id.list)
        // Each row shows the start hour, two spaces and the title, with the location on a second
        // line, e.g. "09:30  Opening" then the room.
        list.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, items.map { "${it.startHour}  ${it.title}\n${it.location}" })
        // The bar title is passed on as the detail's theme.
        list.setOnItemClickListener { _, _, position, _ ->
            (activity as MainActivity).openDetail(CalendarDetailFragment(), items[position].id, navbarTitle)
        }
        return view
    }

    companion object {
        fun newInstance(items: ArrayList<CalendarItem>, day: String?, title: String): Calendar {
            val fragment = Calendar()
            val bundle = Bundle()
            // Only ids go into the Bundle, not the events themselves.
            bundle.putIntArray("ids", items.map { it.id }.toIntArray())
            bundle.putString("SelectedDay", day)
            bundle.putString("NavbarTitle", title)
            fragment.arguments = bundle
            return fragment
        }
    }
}
