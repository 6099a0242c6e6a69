/*
 * Declares how a client takes a table-of-contents string and loads an entity, by position or by
 * object, into a web view.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.webkit.WebView
import com.elvavia.pdfreader.core.model.xml.Entity

interface RxeLoadInterface {

    fun setToc(toc: String, templateId: String = "templateId")

    fun loadEntity(position: Int, webView: WebView)
    fun loadEntity(entity: Entity, webView: WebView)
}
