/*
 * Keeps a list of slide views that a ViewPager pages through, and beside it a row of small square
 * indicator views with one per slide, so a slide's index is also its indicator's index. addSlider
 * grows both lists and re-colours the row. Page changes reported by the pager re-colour it through
 * highlight. The pager is added as the first child, which MainMenuTest relies on when it reads the
 * slide count.
 */
package pt.aldalor.imageslider

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import pt.aldalor.encontros_primavera_2020.R

/**
 * Pages through the slides added to it, under a gradient view (id gradient, hidden until shown)
 * and above a row of page indicators, the current one highlighted.
 */
class SliderLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val slides = ArrayList<View>()
    private val pager = ViewPager(context)
    private val indicators = LinearLayout(context)
    /**
     * Size of each indicator in pixels: it sets the width, height and vertical margins, and half
     * of it sets the side margins. It is read only when a slide is added, so a change affects only
     * indicators added afterwards.
     */
    var indicatorSize = 16

    private val adapter = object : PagerAdapter() {
        override fun getCount() = slides.size

        // Each page object is the slide view itself, so a view matches its object only by
        // identity.
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The same view instance is added each time its page is instantiated, and destroyItem
            // removes it again. Without that removal, the view would still have a parent when its
            // page comes back.
            container.addView(slides[position])
            return slides[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    init {
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = highlight(position)
        })
        addView(pager)
        val gradient = View(context)
        gradient.id = R.id.gradient
        gradient.visibility = View.GONE
        addView(gradient)
        // Added last so the indicator row is drawn above the pager and the gradient, centred at
        // the bottom.
        addView(indicators, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    fun addSlider(slide: View) {
        slides.add(slide)
        val indicator = View(context)
        val params = LinearLayout.LayoutParams(indicatorSize, indicatorSize)
        // Example: with size 16, each indicator is 16x16, with 8 on each side and 16 above and
        // below, so neighbouring dots are 16 apart.
        params.setMargins(indicatorSize / 2, indicatorSize, indicatorSize / 2, indicatorSize)
        indicators.addView(indicator, params)
        adapter.notifyDataSetChanged()
        // Re-colours every indicator, including the new one, which has no background until this
        // call.
        highlight(pager.currentItem)
    }

    fun removeAllSliders() {
        slides.clear()
        indicators.removeAllViews()
        adapter.notifyDataSetChanged()
    }

    private fun highlight(position: Int) {
        for (i in 0 until indicators.childCount) {
            indicators.getChildAt(i).setBackgroundResource(if (i == position) R.color.indicator_selected else R.color.indicator)
        }
    }
}
