/*
 * Shows either a login form or the stored profile, depending on the "Username" preference. A tap
 * on login checks the fields first. login then sends them to the back office on a worker thread,
 * and on success saves the user and calls showProfile to switch the screen. showProfile runs when
 * the view is created and after each successful login, and it alone sets what the form and the
 * profile text show.
 */
package pt.aldalor.encontros_primavera_2020.user_profile

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils

/**
 * The user's profile. Without a stored "Username" it first asks for e-mail and password and logs in
 * against the back office; the user that comes back is stored.
 */
class UserProfile : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.user_profile, container, false)
        Utils.navigationBar(view, getString(R.string.perfil_label), activity!!)

        val email = view.findViewById<EditText>(R.id.email)
        val password = view.findViewById<EditText>(R.id.password)
        view.findViewById<View>(R.id.login).setOnClickListener {
            // Both fields must be filled before any request is sent.
            if (email.text.isEmpty() || password.text.isEmpty()) {
                Utils.showDialog(activity!!, getString(R.string.login_empty), -1)
            } else {
                login(view, email.text.toString(), password.text.toString())
            }
        }
        showProfile(view)
        return view
    }

    private fun login(view: View, email: String, password: String) {
        // The body is {"Email": email, "Password": password}.
        val json = JsonObject()
        json.addProperty("Email", email)
        json.addProperty("Password", password)
        Thread {
            // Null covers both a refused login and no network, and both show the same failed
            // dialog.
            val user = App.instance.backOffice.fetch(App.instance.backOffice.api.loginUser(json))
            // A detached fragment drops the answer.
            activity?.runOnUiThread {
                if (user == null) {
                    Utils.showDialog(activity!!, getString(R.string.login_failed), -1)
                } else {
                    // showProfile reads these keys back.
                    App.instance.preferences.edit().putString("Username", user.name).putInt("UserID", user.user_id)
                        .putString("UserEmail", user.email).apply()
                    showProfile(view)
                }
            }
        }.start()
    }

    private fun showProfile(view: View) {
        val preferences = App.instance.preferences
        // Logged in means a non-empty stored name.
        val loggedIn = preferences.getString("Username", "") != ""
        // The form is hidden once logged in and shown otherwise.
        for (id in intArrayOf(R.id.email, R.id.password, R.id.login)) {
            view.findViewById<View>(id).visibility = if (loggedIn) View.GONE else View.VISIBLE
        }
        // Shows the name on the first line and the e-mail on the second, and is empty when logged
        // out.
        view.findViewById<TextView>(R.id.profile).text =
            if (loggedIn) preferences.getString("Username", "") + "\n" + preferences.getString("UserEmail", "") else ""
    }
}
