/*
 * Binds one item per entity of the view model, each holding an ObserverWebView that shares a
 * single ObservableWebViewClient. The shared client is set and the view subscribed on creation,
 * binding and reattachment, and a plain WebViewClient replaces it on detach. A single scroll
 * listener sets canSwipe from each over-scroll's horizontal clamp, and PagerRecyclerView reads
 * that flag. Item and web view backgrounds follow the client's appearance setting.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate

class RxeAdapter(
    private val model: RxeViewModel,
    private val webViewClient: ObservableWebViewClient) : RecyclerView.Adapter<RxeViewHolder>() {

    /**
     * When set, the delegate is added to each web view bound afterwards under the name
     * android_interface.
     */
    internal var jsDelegate: JavascriptActionDelegate? = null
    var canSwipe = false

    override fun getItemCount() = model.numbersOfEntities

    /**
     * One listener serves every item, so the latest over-scroll from any web view decides
     * canSwipe.
     */
    private val scrollListener = object : ObserverWebView.OnScrollChangedCallback {
        override fun onScroll(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
            canSwipe = clampedX
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RxeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.pdfreader_item_rxe, parent, false)
        // This switches off web contents debugging for the whole process each time a holder is
        // created.
        WebView.setWebContentsDebuggingEnabled(false)

        val holder = RxeViewHolder(view)
        bindWebView(holder)
        prepareBackground(holder)
        return holder
    }

    override fun onViewAttachedToWindow(holder: RxeViewHolder) {
        // Reattached pages start at the top, with the shared client that detach replaced.
        holder.webView.scrollTo(0, 0)
        bindWebView(holder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RxeViewHolder) {
        // The plain client stops the shared client's callbacks from reaching a page that is off
        // screen.
        holder.webView.webViewClient = WebViewClient()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RxeViewHolder) {
        prepareBackground(holder)
        // The scroll callback is removed here and added back by the next full bind.
        holder.webView.removeOnScrollChangedCallback()
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: RxeViewHolder, position: Int) {
        bindWebView(holder)
        prepareBackground(holder)
        holder.webView.tag = position
        jsDelegate?.let { holder.webView.addJavascriptInterface(it, "android_interface") }
        holder.webView.addOnScrollChangedCallback(scrollListener)
        holder.webView.scrollBarFadeDuration = 0
        holder.webView.scrollBarDefaultDelayBeforeFade = 0
        holder.webView.scrollBarSize = 0
        // A web view that already has a URL reloads through the client's loadEntity for this
        // position, and a fresh one is loaded by its holder. The client must implement
        // RxeLoadInterface, or the cast throws.
        if (holder.needLoad) {
            val loadWebViewClient = webViewClient as RxeLoadInterface
            if (holder.webView.url != null) loadWebViewClient.loadEntity(position, holder.webView)
            else holder.load()

        }
    }

    /**
     * The payload bind sets needLoad, and super then calls the two-argument bind, which reloads
     * the content.
     */
    override fun onBindViewHolder(holder: RxeViewHolder, position: Int, payload: MutableList<Any>) {
        bindWebView(holder)
        prepareBackground(holder)
        holder.needLoad = true
        super.onBindViewHolder(holder, position, payload)
    }

    /**
     * Empties the shared client's list of subscribed web views.
     */
    fun clear() {
        webViewClient.clear()
    }

    private fun bindWebView(holder: RxeViewHolder) {
        holder.webView.webViewClient = webViewClient
        webViewClient.subscribe(holder.webView)
    }

    fun prepareBackground(holder: RxeViewHolder) {
        // Night mode darkens the item and the web view; other modes turn both back to white.
        if (webViewClient.appearance == "NIGHT") {
            holder.itemView.background = ColorDrawable(Color.BLACK)
            holder.webView.background = ColorDrawable(Color.BLACK)
        } else {
            holder.itemView.background = ColorDrawable(Color.WHITE)
            holder.webView.background = ColorDrawable(Color.WHITE)
        }
    }
}
