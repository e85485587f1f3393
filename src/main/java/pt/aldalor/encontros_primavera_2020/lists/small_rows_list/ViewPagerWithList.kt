/*
 * Splits one info theme into pages by category. Each page is a list of titles, and tapping one
 * opens that item's DetailFragment. The pages list is built once from getInfos, and the adapter
 * serves the page count, the titles and the list views from it. Each page view is created when the
 * pager needs it and removed when the pager drops it.
 */
package pt.aldalor.encontros_primavera_2020.lists.small_rows_list

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.MainActivity
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils

/** The infos of the "INFO_THEME" theme, a page per category and a small row per item. */
class ViewPagerWithList : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.view_pager_with_list, container, false)
        val theme = arguments!!.getString("INFO_THEME")!!
        Utils.navigationBar(view, theme, activity!!)

        // groupBy keeps categories in first-seen order and items in id order. For example, ids 1
        // "A", 2 "B" and 3 "A" give page A with [1, 3] and page B with [2].
        val pages = App.instance.database.getInfos(theme).groupBy { it.category }.toList()
        view.findViewById<ViewPager>(R.id.pager).adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            // The category is the tab title, so an empty category gives an empty title.
            override fun getPageTitle(position: Int) = pages[position].first

            // The object that instantiateItem returns is the ListView itself, so an identity check
            // is the match.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            // Builds a new ListView for the page on each call, and must add it to the container
            // before returning it.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val items = pages[position].second
                val list = ListView(container.context)
                list.adapter = ArrayAdapter(container.context, android.R.layout.simple_list_item_1, items.map { it.title })
                // row is the position within this page's items, not within the whole theme.
                list.setOnItemClickListener { _, _, row, _ ->
                    (activity as MainActivity).openDetail(DetailFragment(), items[row].id, theme)
                }
                container.addView(list)
                return list
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // Removes the view that instantiateItem added.
                container.removeView(obj as View)
            }
        }
        return view
    }
}
