/*
 * Shows a spinner while a worker thread runs the sync and then the read report. It then always
 * opens MainActivity on the UI thread.
 */
package pt.aldalor.encontros_primavera_2020

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar

/**
 * Launcher: brings the back office's updates into the database off the main thread, sends the read
 * report of a tapped notification, then opens MainActivity with the notification's extras.
 */
class LoadingScreen : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))

        // sync blocks on the network, so it runs on its own thread rather than the main one.
        Thread {
            // Offline, the app opens with what earlier syncs stored.
            try {
                App.instance.backOffice.sync()
                // -1 means the launch did not come from a notification. The report runs only if
                // sync did not throw first.
                val notificationID = intent.getIntExtra("Notification_notificationID", -1)
                if (notificationID != -1) {
                    App.instance.backOffice.postNotificationReadReport(notificationID)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached even after an exception, so the app always opens.
            runOnUiThread {
                // putExtras passes on the notification extras that MainActivity reads, and finish
                // keeps back from returning here.
                startActivity(Intent(this, MainActivity::class.java).putExtras(intent))
                finish()
            }
        }.start()
    }
}
