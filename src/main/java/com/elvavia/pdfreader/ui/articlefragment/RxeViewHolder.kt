/*
 * Wraps the WebView found in an item layout and configures it once, at construction, for a
 * packaged HTML page: script and DOM storage on, network loads blocked, scrollbars hidden,
 * background transparent. Calling load() then navigates to that page.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.graphics.Color
import android.view.View
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.elvavia.pdfreader.R

class RxeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var webView: ObserverWebView = itemView.findViewById(R.id.webview)
    val baseUrl = "https://appassets.androidplatform.net/assets/"
    /**
     * The page address is built once per holder; load() is its user in this code.
     */
    val url = baseUrl + "@elvavia-com/reader-xml-entity/dist/index-delimobi-android.html" + "#current"
    var needLoad = true


    fun load() {
        webView.loadUrl(url)
    }

    init {
        webView.apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                // Network resource loads are refused by the WebView.
                blockNetworkLoads = true
            }
        }

        // Zero size and zero fade delays keep scrollbars from ever showing.
        webView.setScrollBarFadeDuration(0)
        webView.setScrollBarDefaultDelayBeforeFade(0)
        webView.setScrollBarSize(0)
        webView.setScrollbarFadingEnabled(true)
        // This setting is static, so it applies to every WebView in the app process, not just this
        // one.
        WebView.setWebContentsDebuggingEnabled(false)
        webView.setBackgroundColor(Color.TRANSPARENT)
    }
}
