/*
 * Shows the event's users, fetched live from the back office every time the view is made, and
 * nothing is stored. The request runs on a worker thread, and the list is filled back on the UI
 * thread.
 */
package pt.aldalor.encontros_primavera_2020.networking

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SimpleAdapter
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils

/** The event's users from the back office: the name, and the contacts of those who made them public. */
class NetworkingList : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.list, container, false)
        Utils.navigationBar(view, getString(R.string.rede_label), activity!!)

        Thread {
            // fetch returns null for a refused answer or no network, and that case shows the
            // need-internet dialog.
            val users = App.instance.backOffice.fetch(App.instance.backOffice.api.getAllUsers())
            // activity is null once the fragment is detached, and then the result is dropped.
            activity?.runOnUiThread {
                if (users == null) {
                    Utils.showDialog(activity!!, getString(R.string.need_internet), -1)
                } else {
                    // A public user's second line reads e-mail, two spaces, then phone. A private
                    // user's second line is empty.
                    val rows = users.map { mapOf("name" to it.name, "contacts" to if (it.isPublic) "${it.email}  ${it.phone}" else "") }
                    view.findViewById<ListView>(R.id.list).adapter = SimpleAdapter(
                        context, rows, android.R.layout.simple_list_item_2,
                        arrayOf("name", "contacts"), intArrayOf(android.R.id.text1, android.R.id.text2)
                    )
                }
            }
        }.start()
        return view
    }
}
