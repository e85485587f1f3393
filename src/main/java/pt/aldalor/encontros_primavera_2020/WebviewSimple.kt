/*
 * Shows one web page in the app, in a WebView under the shared navigation bar. Both arguments are
 * required, and a missing one throws when the view is built.
 */
package pt.aldalor.encontros_primavera_2020

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/** Loads the "URL" argument in the app, under a bar titled with "INFO_THEME". */
class WebviewSimple : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.webview_simple, container, false)
        Utils.navigationBar(view, arguments!!.getString("INFO_THEME")!!, activity!!)

        val webView = view.findViewById<WebView>(R.id.webview)
        // WebView has JavaScript off by default, so it is turned on here.
        webView.settings.javaScriptEnabled = true
        // With a client set, links followed in the page load in this WebView instead of another
        // app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(arguments!!.getString("URL")!!)
        return view
    }
}
