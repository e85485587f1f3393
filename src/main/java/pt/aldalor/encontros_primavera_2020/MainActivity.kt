/*
 * Hosts every screen as a fragment in one container. The menu comes first, and detail and list
 * fragments replace it on the back stack. openDetail packs the "id" and "theme" arguments that
 * DetailFragment and its subclasses read. A launch from a notification adds a detail on top of the
 * menu.
 */
package pt.aldalor.encontros_primavera_2020

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import pt.aldalor.encontros_primavera_2020.calendar.CalendarDetailFragment
import pt.aldalor.encontros_primavera_2020.lists.small_rows_list.DetailFragment
import pt.aldalor.encontros_primavera_2020.main_menu.MainMenu

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        // Fragment transactions target the container by this id, so it must be set before any
        // transaction.
        container.id = R.id.container
        setContentView(container)

        // After recreation the FragmentManager restores the fragments itself, so the menu is not
        // added twice and the notification's detail is not reopened.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, MainMenu()).commit()

            // A tapped notification opens its item's detail above the menu.
            val calendarId = intent.getIntExtra("Notification_CalendarId", -1)
            val infoId = intent.getIntExtra("Notification_InfoId", -1)
            // A calendar id wins when both ids are present.
            if (calendarId != -1) {
                openDetail(CalendarDetailFragment(), calendarId, getString(R.string.calendar_label))
            } else if (infoId != -1) {
                openDetail(DetailFragment(), infoId, intent.getStringExtra("Notification_Category") ?: getString(R.string.infos_label))
            }
        }
    }

    fun performTransaction(fragment: Fragment) {
        // addToBackStack lets back return to the screen that was replaced.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
    }

    fun startNewIntent(activityClass: Class<*>) {
        startActivity(Intent(this, activityClass))
    }

    /**
     * The theme becomes the detail's bar title.
     */
    fun openDetail(fragment: DetailFragment, id: Int, theme: String) {
        val bundle = Bundle()
        bundle.putInt("id", id)
        bundle.putString("theme", theme)
        fragment.arguments = bundle
        performTransaction(fragment)
    }
}
