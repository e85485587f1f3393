/*
 * Gathers helpers that the screens share: the navigation bar, dialogs, network and camera
 * permission checks, link checks, and image slider pieces. checkPhotoPermissions and
 * checkGrantedPermissions work as a pair. The first asks for the camera, and the second reads the
 * grant results that the fragment gets back with PHOTO_PERMISSIONS.
 */
package pt.aldalor.encontros_primavera_2020

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import pt.aldalor.imageslider.SliderLayout

/** Request code of the camera permission asked for the QR reader. */
const val PHOTO_PERMISSIONS = 1

object Utils {

    /** Screens named in the analytics events. */
    enum class AnalyticsAppCenter {
        MainScreen
    }

    /**
     * Gives a one-entry map, e.g. "Open" gives {"Action": "Open"}.
     */
    fun getAnalyticsMap(action: String): Map<String, String> = mapOf("Action" to action)

    /** Sets the included navigation bar's title; its back button goes back. */
    fun navigationBar(view: View, title: String, activity: Activity) {
        // The view must include navbar_title and back_bt, or this throws.
        view.findViewById<TextView>(R.id.navbar_title).text = title
        view.findViewById<View>(R.id.back_bt).setOnClickListener { activity.onBackPressed() }
    }

    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, which counts as offline.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /** Shows the message with an OK button, and the icon unless it is -1. */
    fun showDialog(activity: Activity, message: String, icon: Int) {
        // With a null listener, the OK button just closes the dialog.
        val builder = AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null)
        if (icon != -1) {
            builder.setIcon(icon)
        }
        builder.show()
    }

    /** True when the camera may be used; else asks for it, and the fragment gets the answer. */
    fun checkPhotoPermissions(fragment: Fragment): Boolean {
        // Requires the fragment to be attached, since it reads the fragment's context.
        if (ContextCompat.checkSelfPermission(fragment.context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        // The answer arrives later in the fragment's onRequestPermissionsResult with this request
        // code, so false means "not yet" rather than "refused".
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), PHOTO_PERMISSIONS)
        return false
    }

    /**
     * An empty array, which a cancelled request gives, counts as not granted. Otherwise every
     * entry must be granted.
     */
    fun checkGrantedPermissions(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /** Only http and https links are opened in a browser. */
    fun canOpenLink(url: String?): Boolean = URLUtil.isNetworkUrl(url)

    /** One bundled image for a slider, cropped to fill it or fitted inside it. */
    fun newSlider(context: Context, drawable: Int, centerCrop: Boolean): View {
        val imageView = ImageView(context)
        imageView.setImageResource(drawable)
        // CENTER_CROP fills the view and may cut the edges. FIT_CENTER shows the whole image,
        // possibly with margins.
        imageView.scaleType = if (centerCrop) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        return imageView
    }

    /** Page indicators a tenth of the slider's height. */
    fun resizeSliderPageIndicators(slider: SliderLayout) {
        // A height of 400 gives an indicator size of 40. A MATCH_PARENT or WRAP_CONTENT height is
        // a negative constant, and the integer division then gives 0.
        slider.indicatorSize = slider.layoutParams.height / 10
    }

    /** Without a link the video button and its icon are hidden; with one the button opens it. */
    fun startYoutubeWithFullscreenOption(activity: Activity, url: String?, icon: View, button: View) {
        // Both null and empty links hide the button and icon.
        val visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
        icon.visibility = visibility
        button.visibility = visibility
        // The listener is set even when the button is hidden, and the link opens in whichever app
        // handles it.
        button.setOnClickListener { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
}
