/*
 * Connects a TocViewModel to an RxeViewHolder's WebView. setUpTocView applies the theme
 * background, installs the WebViewClientRxe, registers this object as "android_interface" and
 * hands the client the toc. It must run before load or clear, because rxe is lateinit. Link clicks
 * from the page store an entity id and run the closure.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.webkit.JavascriptInterface

import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class TocView(val viewModel: TocViewModel, val closure:()->Unit): JavascriptActionDelegate {

    private var webViewClient: WebViewClientRxe? = null
    internal lateinit var rxe: RxeViewHolder

    fun clear() {
        rxe.webView.removeJavascriptInterface("android_interface")
        webViewClient = null
    }

    fun load() {
        rxe.load()
    }

    @JavascriptInterface
    override fun onItemClicked(id: String) {
        super.onItemClicked(id)
    }

    @JavascriptInterface
    @Throws(InterruptedException::class)
    override fun onLinkClicked(href: String) {
        // Called from the JavaScript bridge thread; the entity is set and the closure run on the main thread
        runBlocking(Dispatchers.Main) {
            // Drops the first nine characters: "012345678abc" yields "abc". A shorter href throws.
            // runBlocking holds the bridge thread until this finishes.
            viewModel.model.entityId = href.substring(9)
            closure.invoke()
        }
    }

    fun setUpTocView(rxeViewHolder: RxeViewHolder, clientRxe: WebViewClientRxe) {
        // The colour is computed from the theme before it is read for the background.
        viewModel.tocBackgroundColor(clientRxe.model.theme)
        rxe = rxeViewHolder
        rxe.webView.setBackgroundColor(viewModel.model.backgroundColor)
        webViewClient = clientRxe
        rxe.webView.webViewClient = webViewClient!!
        // Removing first leaves a single registration under this name.
        rxe.webView.removeJavascriptInterface("android_interface")
        rxe.webView.addJavascriptInterface(this, "android_interface")
        webViewClient?.setToc(viewModel.toc, viewModel.templateId)
    }

}
