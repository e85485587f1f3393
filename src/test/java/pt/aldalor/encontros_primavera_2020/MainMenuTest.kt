/*
 * Checks the main menu of a freshly synced app. The header slider has one page per synced slide.
 * Link buttons open links taken from synced parameters, either as a browser intent or in the app's
 * own web view; a missing link or no connectivity gives a toast instead. Info buttons open themed
 * lists whose rows open detail screens.
 */
package pt.aldalor.encontros_primavera_2020

import android.net.ConnectivityManager
import android.support.v4.view.ViewPager
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pt.aldalor.encontros_primavera_2020.lists.small_rows_list.ViewPagerWithList
import pt.aldalor.imageslider.SliderLayout

class MainMenuTest : StubbedTest() {

    @Test
    fun theMenuShowsThreeSlidesAndItsLinkButtonsOpenTheSyncedLinks() {
        val activity = startApp()
        val slider = activity.findViewById<SliderLayout>(R.id.image_slider_main)
        // The pager is the slider's first child, so its adapter count is the number of slides
        // added.
        assertEquals(3, (slider.getChildAt(0) as ViewPager).adapter!!.count)

        click(activity.findViewById(R.id.line1_bt2))
        // This button opens its link outside the app: the intent started carries the URL saved
        // from the synced parameters.
        assertEquals("https://www.example.org/encontros", shadowOf(activity).nextStartedActivity.dataString)

        click(activity.findViewById(R.id.line1_bt8))
        assertEquals("Questionários", activity.findViewById<TextView>(R.id.navbar_title).text)
        // This button opens its link inside the app, in a web view under a titled screen, instead
        // of starting an activity.
        assertEquals("https://www.example.org/questionario", shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun linkButtonsSayWhenThereIsNoLinkOrNoInternet() {
        val activity = startApp()
        // Removing the saved parameter leaves the button with no link, so it only shows a toast.
        App.instance.preferences.edit().remove("PARAMS_QUESTIONARIOLINK").apply()
        click(activity.findViewById(R.id.line1_bt8))
        assertEquals("Não disponível", ShadowToast.getTextOfLatestToast())

        // With no active network, the external link button refuses as well, and no activity is
        // started.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(activity.findViewById(R.id.line1_bt2))
        assertEquals("É necessária ligação à internet", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun infoScreensListTheSyncedItemsAndARowOpensItsDetail() {
        val activity = startApp()
        click(activity.findViewById(R.id.line2_bt3))
        // This button opens the shared list screen and tells it which theme to load through its
        // arguments.
        assertEquals("APRESENTACOES", (activity.screen() as ViewPagerWithList).arguments!!.getString("INFO_THEME"))
        activity.onBackPressed()

        click(activity.findViewById(R.id.line1_bt3))
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        assertEquals(listOf("Conferencistas", "Moderadores"), (0..1).map { pager.adapter!!.getPageTitle(it) })
        // The pager's children are its loaded pages. The test takes the first ListView among them
        // as the speakers page.
        val speakers = (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<ListView>().first()
        speakers.performItemClick(null, 1, 0)
        shadowOf(activity.mainLooper).idle()
        assertEquals("Rui Costa", activity.findViewById<TextView>(R.id.title_main).text)
        activity.onBackPressed()
        // Two backs are needed: the first goes from the detail to the pager, the second from the
        // pager to the menu.
        activity.onBackPressed()

        click(activity.findViewById(R.id.line2_bt7))
        val sponsors = activity.findViewById<ListView>(R.id.list)
        // Sponsor rows are maps of title and text, and their detail shows the text along with an
        // image slider.
        assertEquals(mapOf("title" to "Câmara Municipal", "text" to "Patrocinador principal."), sponsors.adapter.getItem(0))
        sponsors.performItemClick(null, 0, 0)
        shadowOf(activity.mainLooper).idle()
        assertEquals("Patrocinador principal.", activity.findViewById<TextView>(R.id.text).text)
        assertTrue(activity.findViewById<SliderLayout>(R.id.slider).isShown)
    }
}
