/*
 * Builds the detail screen in a fixed order. onCreateView reads the "theme" and "id" arguments and
 * loads the item. setLayout then fills the bar, the content and the bottom buttons. Subclasses
 * change the content and the buttons by overriding setContent and setBottomButtons, which read the
 * shared item field. The image comes from lookupFirstImageFor, so only the item's first stored
 * image is shown.
 */
package pt.aldalor.encontros_primavera_2020.lists.small_rows_list

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import pt.aldalor.backend.database.tables.Item
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils
import pt.aldalor.imageslider.SliderLayout

/**
 * Detail of one item: title, text and first image under a bar titled with the theme. By itself it
 * shows the info item of the "id" argument; subclasses load their own item and add to the content.
 */
open class DetailFragment : Fragment() {

    /**
     * Null until onCreateView loads it. It stays null when no row has the id, and then the title
     * and text are empty and the slider is hidden.
     */
    var item: Item? = null
    private var theme: String? = null

    /**
     * onCreateView overwrites this with the "theme" argument.
     */
    fun setTheme(theme: String?) {
        this.theme = theme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.detail_view, container, false)
        setTheme(arguments!!.getString("theme"))
        // Read from infoDao here, so the id is looked up among info items only.
        item = App.instance.database.infoDao.queryForId(arguments!!.getInt("id"))
        setLayout(view, activity!!)
        return view
    }

    /**
     * item and theme must be set first. The bar is filled before the content and the buttons.
     */
    fun setLayout(view: View, activity: Activity) {
        // A null theme gives an empty title.
        Utils.navigationBar(view, theme ?: "", activity)
        setContent(view)
        setBottomButtons(view)
    }

    open fun setContent(rootView: View) {
        rootView.findViewById<TextView>(R.id.title_main).text = item?.title
        rootView.findViewById<TextView>(R.id.text).text = item?.text

        val slider = rootView.findViewById<SliderLayout>(R.id.slider)
        // A null item also gives null here, which hides the slider.
        val image = App.instance.database.lookupFirstImageFor(item)
        if (image == null) {
            slider.visibility = View.GONE
        } else {
            val imageView = ImageView(rootView.context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // Glide.with(this) ties the load to this fragment's lifecycle.
            Glide.with(this).load(image.sourceLink).into(imageView)
            // The slider holds at most this one view.
            slider.addSlider(imageView)
        }
    }

    /** Info items have no video. */
    open fun setBottomButtons(v: View) {
        // Hides both the icon and the button, the same as startYoutubeWithFullscreenOption does
        // when there is no link.
        v.findViewById<View>(R.id.video_button_icon).visibility = View.GONE
        v.findViewById<View>(R.id.video_button).visibility = View.GONE
    }
}
