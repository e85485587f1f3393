/*
 * Base class for the app tests. Each test gets a fresh BackOfficeStub, started before the test and
 * stopped after it. Helpers start the app the way the launcher does and keep the main looper
 * turning. Robolectric holds main-thread tasks until the looper is idled, so every acting helper
 * idles afterwards, and idleUntil alternates idling with waiting for background threads.
 */
package pt.aldalor.encontros_primavera_2020

import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.aldalor.stubs.BackOfficeStub

/** Tests of the app as it runs against the back office stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class StubbedTest {

    lateinit var stub: BackOfficeStub

    @Before
    fun startStub() {
        stub = BackOfficeStub()
        stub.start()
    }

    @After
    fun stopStub() = stub.stop()

    /** Runs the main looper until background work makes the condition true. */
    fun idleUntil(condition: () -> Boolean) {
        // Gives up after ten seconds. The condition is checked before each idle, so a condition
        // that is already true returns without idling.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets background threads make progress between idles.
            Thread.sleep(10)
        }
    }

    /** Starts the app from LoadingScreen, as the launcher or a notification does. */
    fun startApp(intent: Intent? = null): MainActivity {
        val loadingScreen = Robolectric.buildActivity(LoadingScreen::class.java, intent).setup().get()
        var next: Intent? = null
        idleUntil {
            // LoadingScreen ends by starting MainActivity, so its intent is awaited and then used,
            // with its extras, to build a new MainActivity.
            next = shadowOf(loadingScreen).nextStartedActivity
            next != null
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the fragment currently in the container, which is the screen shown; the call throws
     * if there is none.
     */
    fun MainActivity.screen(): Fragment = supportFragmentManager.findFragmentById(R.id.container)!!
}
