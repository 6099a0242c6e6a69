/*
 * A web view client that keeps a list of subscribed web views and reads theme and font settings
 * from optional shared preferences. Without preferences it returns the defaults.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.SharedPreferences
import android.webkit.WebViewClient

open class ObservableWebViewClient(
    private val preferences: SharedPreferences? = null
) : WebViewClient() {

    val observers = mutableListOf<ObserverWebView>()

    /**
     * Removing the view first keeps each view in the list once and moves a view that subscribes
     * again to the end.
     */
    fun subscribe(webView: ObserverWebView) {
        observers.remove(webView)
        observers.add(webView)
    }

    open fun clear() {
        observers.clear()
    }

    val appearance: String
        get() = if (preferences != null) preferences.getString("THEME_MODE", "DEFAULT")!! else "DEFAULT"

    val fontDys: Boolean
        get() = preferences?.getBoolean("XML_FONT_DYS", false) ?: false

    val fontSize: Int
        get() = preferences?.getInt("FONT_SIZE", 15) ?: 15

}
