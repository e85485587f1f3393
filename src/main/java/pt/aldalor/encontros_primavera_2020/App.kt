/*
 * Holds the app-wide preferences, database and back office client, which every screen reaches
 * through App.instance. They are assigned in onCreate, so nothing may read them before the
 * Application has started.
 */
package pt.aldalor.encontros_primavera_2020

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import pt.aldalor.backend.database.DatabaseHelper
import pt.aldalor.backend.services.BackOffice

class App : Application() {

    lateinit var preferences: SharedPreferences
    lateinit var database: DatabaseHelper
    lateinit var backOffice: BackOffice

    override fun onCreate() {
        super.onCreate()
        // Assigned before the other fields, so everything built after this line can already reach
        // App.instance.
        instance = this
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        database = DatabaseHelper(this)
        // The base URL comes from a string resource.
        backOffice = BackOffice(getString(R.string.back_office_url))
    }

    companion object {
        lateinit var instance: App
    }
}
