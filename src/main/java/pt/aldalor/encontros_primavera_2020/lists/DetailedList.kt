/*
 * Shows one info theme as a two-line list read from the database, and each row opens that item's
 * DetailFragment. The items list, in id order, feeds both the adapter and the click handler, so a
 * row's position points to the same item in both.
 */
package pt.aldalor.encontros_primavera_2020.lists

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SimpleAdapter
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.MainActivity
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils
import pt.aldalor.encontros_primavera_2020.lists.small_rows_list.DetailFragment

/** The infos of the "INFO_THEME" theme, a row each with title and text; a row opens its detail. */
class DetailedList : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.list, container, false)
        // The theme is both the query key and the bar title, so it must match a stored theme such
        // as "ORADORES".
        val theme = arguments!!.getString("INFO_THEME")!!
        Utils.navigationBar(view, theme, activity!!)

        val items = App.instance.database.getInfos(theme)
        val list = view.findViewById<ListView>(R.id.list)
        // SimpleAdapter copies each map's "title" and "text" into the row's text1 and text2.
        list.adapter = SimpleAdapter(
            context, items.map { mapOf("title" to it.title, "text" to it.text) }, android.R.layout.simple_list_item_2,
            arrayOf("title", "text"), intArrayOf(android.R.id.text1, android.R.id.text2)
        )
        // The detail's bar shows the theme again.
        list.setOnItemClickListener { _, _, position, _ ->
            (activity as MainActivity).openDetail(DetailFragment(), items[position].id, theme)
        }
        return view
    }
}
