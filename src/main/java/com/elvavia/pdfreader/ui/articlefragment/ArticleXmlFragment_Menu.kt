/*
 * Each setting is saved to the preferences when an activity is attached, then the client, as
 * RxeAppearance, is told to refresh.
 */
package com.elvavia.pdfreader.ui.articlefragment

import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.core.savePrefs

fun ArticleXmlFragment.activeDysFonts(active: Boolean) {
    activity?.applicationContext?.also {
        val prefs = ReaderUtils.prefs(it)
        prefs.savePrefs("XML_FONT_DYS", active)
    }
    (webViewClient as RxeAppearance?)?.fontDysChanged()
}

fun ArticleXmlFragment.appearanceMode(): Unit? = (webViewClient as RxeAppearance?)?.appearanceChanged()

fun ArticleXmlFragment.changeFontSize(size: Int) {
    val entity = model.entityAt(model.currentEntityIndex)
    Logger.event(size.toString(), entity, "null", "font_size")
    // Every request is logged, but only sizes 12 to 20 inclusive are saved. A request for 22 is
    // logged and then ignored.
    if (size < 12 || size > 20) return
    activity?.applicationContext?.also {
        val prefs = ReaderUtils.prefs(it)
        prefs.savePrefs("FONT_SIZE", size)
    }
    (webViewClient as RxeAppearance?)?.fontSizeChanged()
}
