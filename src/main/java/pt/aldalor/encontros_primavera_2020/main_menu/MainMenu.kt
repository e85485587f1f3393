/*
 * Builds the app's main menu screen: onCreateView inflates the layout, logs an analytics "Enter"
 * event, wires the menu buttons, sets up the scroll arrows, hides the back button and fills the
 * top image slider. onDestroyView logs the matching "Exit" event. Each button opens its target
 * fragment through MainActivity.performTransaction, passing a theme string under the "INFO_THEME"
 * key where the target needs one. The link buttons read their URLs from the shared preferences
 * when tapped, so changes stored after the menu was built still take effect.
 */
package pt.aldalor.encontros_primavera_2020.main_menu

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.Toast

import com.microsoft.appcenter.analytics.Analytics

import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.BuildConfig
import pt.aldalor.encontros_primavera_2020.MainActivity
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils
import pt.aldalor.encontros_primavera_2020.WebviewSimple
import pt.aldalor.encontros_primavera_2020.calendar.CalendarDayList
import pt.aldalor.encontros_primavera_2020.lists.DetailedList
import pt.aldalor.encontros_primavera_2020.lists.small_rows_list.ViewPagerWithList
import pt.aldalor.encontros_primavera_2020.networking.Networking
import pt.aldalor.imageslider.SliderLayout

const val MAX_ELEMENTS = 5L

/**
 * Themes are read by fixed position from the build-time array, so the array must have at least ten
 * entries. Sponsors use index 9, not 8.
 */
val EVENTO_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[0]
val ORADORES_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[1]
val INFO_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[2]
val GALERIA_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[3]
val CONVITE_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[4]
val APRESENTACOES_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[5]
val COMUNICACOES_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[6]
val POSTERES_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[7]
val PATROCINADORES_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[9]

const val NEWS_LINK = "Video Link"
const val SUBTITLE = "Subtitle"

class MainMenu : Fragment() {

    /**
     * Read from App.instance when the fragment object is constructed, so App.instance must already
     * be set by then.
     */
    val preferences: SharedPreferences = App.instance.preferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.main_menu, container, false)

        // Pairs with the "Exit" event in onDestroyView, giving one enter/exit pair for each view
        // lifetime.
        Analytics.trackEvent(Utils.AnalyticsAppCenter.MainScreen.name, Utils.getAnalyticsMap("Enter"))

        initButtons(view)
        setScrollArrows(view)

        val back_btn = view.findViewById<LinearLayout>(R.id.back_bt)
        // The back button is part of this inflated layout and is hidden on the main menu.
        back_btn.visibility = View.GONE


        // context is non-null here because onCreateView runs only while the fragment is attached.
        configMainImageSlider(view, context!!)
        return view
    }

    override fun onDestroyView() {
        Analytics.trackEvent(Utils.AnalyticsAppCenter.MainScreen.name, Utils.getAnalyticsMap("Exit"))
        super.onDestroyView()
    }

    // Shows or hides the left/right arrows depending on the scroll position of the menu row
    private fun setScrollArrows(v: View) {
        val scrollView = v.findViewById<HorizontalScrollView>(R.id.horizontal_scroll)
        val left_arrow = v.findViewById<View>(R.id.left_arrow)
        val right_arrow = v.findViewById<View>(R.id.right_arrow)

        // If the layout has no arrow views, no scroll listener is registered at all.
        if (left_arrow != null && right_arrow != null) {
            scrollView.viewTreeObserver.addOnScrollChangedListener {
                // The listener is tied to the view tree and can fire after the fragment is
                // detached, and reading resources then would throw.
                if (isAdded) {
                    val elementWidth = resources.getDimension(R.dimen.menu_size_width).toInt()
                    val firstRow = v.findViewById<ViewGroup>(R.id.first_row)
                    // Estimates the row width as the item width times the child count, which
                    // assumes every child of first_row is menu_size_width wide.
                    val firstRowWidth = (elementWidth * firstRow.childCount)
                    // Gives the pixels left to scroll. For example, 7 items at 200 px is 1400;
                    // with a 1080 px view at scrollX 300, diff is 20 and both arrows show. At
                    // scrollX 315, diff is 5, so the right arrow hides.
                    val diff = firstRowWidth - (scrollView.width + scrollView.scrollX)

                    // Each edge branch changes only its own arrow. The other arrow keeps whatever
                    // visibility it last had.
                    if (scrollView.scrollX == 0) {
                        left_arrow.visibility = View.GONE
                    } else if (diff < 10) {
                        right_arrow.visibility = View.GONE
                    } else {
                        left_arrow.visibility = View.VISIBLE
                        right_arrow.visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    private fun initButtons(v: View) {

        v.findViewById<View>(R.id.line1_bt1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as MainActivity).performTransaction(CalendarDayList())
            }
        })

        v.findViewById<View>(R.id.line1_bt2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // An empty default means a missing link counts as "not available". The link is
                // checked before connectivity, so a user who is offline and has no link sees
                // not_available.
                if (preferences.getString("PARAMS_WEBVIEWLINK", "") != "") {
                    if (Utils.isOnline(activity!!)) {
                        // The link opens in an external app through ACTION_VIEW, not inside this
                        // app.
                        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getString("PARAMS_WEBVIEWLINK", "")))
                        startActivity(viewIntent)
                    } else
                        Toast.makeText(activity, getString(R.string.need_internet), Toast.LENGTH_SHORT).show()
                } else
                    Toast.makeText(activity, getString(R.string.not_available), Toast.LENGTH_SHORT).show()
            }
        })

        // The speakers screen reuses ViewPagerWithList, which is told what to show by the
        // ORADORES_THEME argument.
        v.findViewById<View>(R.id.line1_bt3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("INFO_THEME", ORADORES_THEME)
                val f = ViewPagerWithList()
                f.arguments = bundle
                (activity as MainActivity).performTransaction(f)
            }
        })

        v.findViewById<View>(R.id.line1_bt4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as MainActivity).performTransaction(Networking())
            }
        })

        v.findViewById<View>(R.id.line1_bt8).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Uses the same link-then-connectivity checks as line1_bt2, but opens the
                // questionnaire inside the app in WebviewSimple, with a title and URL passed as
                // arguments.
                if (preferences.getString("PARAMS_QUESTIONARIOLINK", "") != "") {
                    if (Utils.isOnline(activity!!)) {
                        val bundle = Bundle()
                        bundle.putString("INFO_THEME", getString(R.string.questionarios_label))
                        bundle.putString("URL", preferences.getString("PARAMS_QUESTIONARIOLINK", ""))

                        val webView = WebviewSimple()
                        webView.arguments = bundle
                        (activity as MainActivity).performTransaction(webView)
                    } else
                        Toast.makeText(activity, getString(R.string.need_internet), Toast.LENGTH_SHORT).show()
                } else
                    Toast.makeText(activity, getString(R.string.not_available), Toast.LENGTH_SHORT).show()
            }
        })

        v.findViewById<View>(R.id.line2_bt3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                // Presentations use the same pager fragment as speakers, with only the theme
                // argument changed.
                bundle.putString("INFO_THEME", APRESENTACOES_THEME)
                val f = ViewPagerWithList()
                f.arguments = bundle
                (activity as MainActivity).performTransaction(f)
            }
        })

        v.findViewById<View>(R.id.line2_bt7).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("INFO_THEME", PATROCINADORES_THEME)
                // Sponsors open in DetailedList rather than the pager, still selected through the
                // INFO_THEME argument.
                val f = DetailedList()
                f.arguments = bundle
                (activity as MainActivity).performTransaction(f)
            }
        })
    }

    private fun configMainImageSlider(view: View, context: Context) {
        val slider_layout = view.findViewById<SliderLayout>(R.id.image_slider_main)
        Utils.resizeSliderPageIndicators(slider_layout)
        // Clears any existing slides first, so that adding the slides below does not stack them on
        // top of earlier ones.
        slider_layout.removeAllSliders()
        slider_layout.findViewById<View>(R.id.gradient).setBackgroundResource(R.drawable.detailview_gradient)
        // The gradient overlay sits inside the slider layout and is made visible together with the
        // slider itself.
        slider_layout.findViewById<View>(R.id.gradient)!!.visibility = View.VISIBLE
        slider_layout.visibility = View.VISIBLE

        // The slides are three fixed local drawables, added in display order.
        slider_layout.addSlider(Utils.newSlider(context, R.drawable.slide1, true))
        slider_layout.addSlider(Utils.newSlider(context, R.drawable.slide2, true))
        slider_layout.addSlider(Utils.newSlider(context, R.drawable.slide3, true))

    }

}
