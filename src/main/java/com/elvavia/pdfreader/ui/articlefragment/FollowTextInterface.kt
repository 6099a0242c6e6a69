/*
 * Declares calls that disable or hide highlighting and pass a time value to a web view.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.webkit.WebView

interface FollowTextInterface {

    fun disableHighlight()
    fun hideHighlight(webView: ObserverWebView)
    fun timeInterval(time: Float, webView: WebView)
}
