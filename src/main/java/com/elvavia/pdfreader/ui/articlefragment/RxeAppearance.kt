/*
 * Declares change callbacks for appearance, fontDys and font size, plus a per-view fontDys switch.
 */
package com.elvavia.pdfreader.ui.articlefragment

interface RxeAppearance {

    fun appearanceChanged()
    fun setFontDys(activate: Boolean, webView: ObserverWebView)
    fun fontDysChanged()
    fun fontSizeChanged()
}
