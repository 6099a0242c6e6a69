/*
 * Follow-along highlighting for the current page's web view, when the client is a
 * WebViewClientRxe.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R

/**
 * Converts milliseconds to seconds, so 1500 becomes 1.5. The page root must be a RelativeLayout
 * whose first child is the WebView.
 */
fun ArticleXmlFragment.currentTimeInterval(time: Long) {
    view?.findViewById<RecyclerView>(R.id.recyclerView)!!.let {
        (it.layoutManager?.findViewByPosition(model.currentEntityIndex) as? RelativeLayout)?.run {
            val webView = getChildAt(0) as WebView
            (webViewClient as WebViewClientRxe?)?.toFollowTextInterface()?.timeInterval(time.toFloat() / 1000, webView)
        }
    }
}

fun ArticleXmlFragment.hideHighlight(): Unit? = (webViewClient as FollowTextInterface?)?.disableHighlight()
