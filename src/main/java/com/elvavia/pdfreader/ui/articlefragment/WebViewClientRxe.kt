/*
 * Serves a reader web page inside a WebView and keeps it in step with the app's reading settings.
 * Resource requests are intercepted: "dist" paths are served as local files, theme API paths get
 * theme data, and document API paths get images or entity XML from the view model's provider. When
 * a page finishes, it loads either the table of contents set through setToc or the entity whose
 * index matches the view's Int tag. Font size, dyslexia font and night or day appearance are
 * pushed as JavaScript to every observer view when a page starts and before each entity load.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.provider.xml.HttpTools
import com.elvavia.pdfreader.core.provider.xml.RxeFileAccess
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import java.io.File

class WebViewClientRxe(val model: RxeViewModel, prefs: SharedPreferences) : ObservableWebViewClient(prefs),
    RxeAppearance, RxeLoadInterface {

    /**
     * Inserted into a quoted JavaScript string, so a null value reaches the page as the text null.
     */
    var currentTocEntity: String? = null
    var tocTemplateId: String = "templateId"

    companion object {
        /**
         * evaluateJavascript reports a script that returns nothing as the string "null", so only
         * real results are logged as warnings.
         */
        private fun logValue(value: String) {
            if (value != "null") {
                Logger.log(Log.WARN, value)
            }
        }
    }

    override fun appearanceChanged() {
        observers.forEach {
            setAppearance(appearance, it)
        }
    }

    /**
     * After the callback is dropped, the next onPageFinished creates a new one.
     */
    override fun clear() {
        super.clear()
        model.provider.release()
        jsCallback = null
    }

    override fun fontDysChanged() {
        observers.forEach {
            setFontDys(fontDys, it)
        }
    }

    override fun fontSizeChanged() {
        observers.forEach {
            setFontSize(fontSize, it)
        }
    }

    /**
     * Only the first observer whose tag equals index is read; if no observer matches, the callback
     * is never called.
     */
    internal fun getText(index: Int, jsCallback: ValueCallback<String>) = observers.filter { it.tag == index }.let {
        if (it.isNotEmpty()) {
            val first = it.first()
            first.evaluateJavascript("document.body.innerText;", jsCallback)
        }
    }

    override fun loadEntity(index: Int, webView: WebView) {
        loadEntity(model.provider.entities[index], webView)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The callback is built once and shared by later scripts, so appearance scripts that run
        // before the first page finishes pass a null callback.
        jsCallback ?: let {
            jsCallback = ValueCallback<String> {
                logValue(it)
            }
        }

        // Once a toc is set, this branch always runs and no entity is loaded for any view.
        toc?.let {
            view?.run {
                evaluateJavascript("rxe.loadToc({toc:$it, templateId: \"$tocTemplateId\"})", jsCallback)
                evaluateJavascript("rxe.currentTocEntity(\"$currentTocEntity\", false);", jsCallback)
            }
        } ?: view?.let {
            // Without an Int tag, the first entity is loaded
            val index = (it.tag as? Int) ?: 0
            model.provider.entities.let { entities ->
                if (entities.size > index) {
                    entities[index].let { entity ->
                        loadEntity(entity, it)
                    }
                }
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Settings are sent to every observer view, not only the one whose page is starting.
        restoreAccessibility()
    }

    fun restoreAccessibility() {
        fontSizeChanged()
        fontDysChanged()
        appearanceChanged()
    }

    override fun setToc(toc: String, templateId: String) {
        this.toc = toc
        this.tocTemplateId = templateId
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
        resolveRequest(request) ?: super.shouldInterceptRequest(view, request)

    private fun resolveRequest(request: WebResourceRequest?): WebResourceResponse? {
        // WebView calls request interception off the UI thread, so this lock runs the provider
        // reads one request at a time.
        synchronized(this) {
            request?.apply {
                url.pathSegments.apply {
                    // A "dist" segment anywhere in the path wins, and the whole segment list is
                    // passed on.
                    if (contains("dist")) {
                        return RxeFileAccess.responseDataForLocalHtml(toMutableList())
                    } else {

                        if (contains("api")) {
                            // For /api/document/v/xmlv3/image/a.png, index is 0, mode is
                            // "document" and the components are [v, xmlv3, image, a.png]. Because
                            // the mode is matched with contains, "documents" also counts.
                            val index = indexOf("api")
                            val mode = get(index + 1)
                            val apiRequestComponents = subList(index + 2, size).toMutableList()

                            if (mode.contains("document")) {
                                return resolveApiRequest(apiRequestComponents)
                            }

                            if (mode.contains("theme")) {
                                return RxeFileAccess.responseDataForThemeApi(apiRequestComponents, model.theme)
                            }
                        }
                    }

                }
            }
        }
        // Unmatched requests return null so the default loading runs.
        return null
    }

    override fun setFontDys(activate: Boolean, webView: ObserverWebView) {
        webView.evaluateJavascript("rxe.setFontSet('${if (activate) "dys" else "default"}');", null)
    }

    private fun resolveApiRequest(apiRequestComponents: MutableList<String>): WebResourceResponse? {

        // The first component is dropped unchecked, and the second must be "xmlv3". [v, xmlv3,
        // image, a.png] becomes file name a.png, path Images/a.png and a png MIME type.
        apiRequestComponents.removeAt(0)
        val version = apiRequestComponents.first()
        when (version) {
            "xmlv3" -> {
                apiRequestComponents.removeAt(0)
                val request = apiRequestComponents.first()

                when (request) {

                    "image", "thumbnail" -> {
                        apiRequestComponents.removeAt(0)
                        val fileName = apiRequestComponents.first()
                        val path = "Images/$fileName"
                        val subFile = model.provider.getSubFile(path)
                        return WebResourceResponse(
                            HttpTools.mimeTypeFromFileExtension(File(path).extension),
                            Charsets.UTF_8.name(),
                            subFile.inputStream()
                        )
                    }

                    "entity" -> {
                        apiRequestComponents.removeAt(0)
                        val fileName = apiRequestComponents.first()
                        // A component of 12 maps to Entities/Entity12.xml.
                        val path = "Entities/Entity$fileName.xml"
                        return WebResourceResponse(
                            HttpTools.mimeTypeFromFileExtension("xml"),
                            Charsets.UTF_8.name(), model.provider.getSubFile(path).inputStream()
                        )
                    }
                }
            }
        }
        return null
    }

    override fun loadEntity(entity: Entity, webView: WebView) {

        restoreAccessibility()

        val surfaceEntity = "%.2f".format(entity.entitySurface()).replace(",", ".")

        // With both image flags set, the argument looks like rxe.loadEntity({entityId:
        // "e1",entityIndex: 1,firstImageSurface: 0.50,entitySurface: 12.35}). With no item image
        // it sends 0.00. With an image but no zones the key is left out.
        var argument =
            "rxe.loadEntity({entityId: \"${entity.id}\",entityIndex: 1".let {
                if (entity.hasZonesForItemImage && entity.hasItemImage) {
                    val surfaceImage =
                        "%.2f".format(entity.surfaceFirstImage()).replace(",", ".") // replace force le point pour les chiffres floats
                    "$it,firstImageSurface: $surfaceImage"
                } else if (!entity.hasItemImage) {
                    "$it,firstImageSurface: ${"0.00"}"
                } else it
            }.let {
                // A surface of zero or less leaves entitySurface out of the argument.
                if (entity.entitySurface() > 0.0) {
                    "$it,entitySurface: $surfaceEntity"
                } else it
            }

        argument = "$argument})"

        webView.evaluateJavascript(argument, jsCallback)
    }

    private fun setAppearance(mode: String, webView: ObserverWebView) {
        // Any mode other than "NIGHT" is shown as light. Both the native view background and the
        // page body are set.
        if (mode == "NIGHT") {

            val backgroundColor = Color.BLACK
            webView.background = ColorDrawable(backgroundColor)

            webView.evaluateJavascript("document.body.style.backgroundColor='black';", jsCallback)
            webView.evaluateJavascript("rxe.setContrast(\"inverted\");", jsCallback)
        } else {
            // light mode
            webView.background = ColorDrawable(Color.WHITE)
            webView.evaluateJavascript("document.body.style.backgroundColor='white';", jsCallback)
            webView.evaluateJavascript("rxe.setContrast(\"default\");", jsCallback)
        }
    }

    private fun setFontSize(size: Int, webView: ObserverWebView) {
        webView.evaluateJavascript("rxe.setFontSize(${size});", null)
    }

    /**
     * The TOC JSON is inserted into rxe.loadToc as written, so it must be a valid JavaScript
     * object literal.
     */
    private var toc: String? = null
    private var jsCallback: ValueCallback<String>? = null

}

/**
 * Adapts the client for following audio: each highlight call is a script with no result callback,
 * sent to one view or to every observer.
 */
fun WebViewClientRxe.toFollowTextInterface() = object : FollowTextInterface {

    override fun disableHighlight() {
        observers.forEach { hideHighlight(it) }
    }

    override fun hideHighlight(webView: ObserverWebView) {
        webView.evaluateJavascript("rxe.hideHighlight();", null)
    }

    override fun timeInterval(time: Float, webView: WebView) {
        // A negative time hides the highlight. That path casts the view, so it must be an
        // ObserverWebView.
        if (time < 0) {
            hideHighlight(webView as ObserverWebView)
        } else {
            webView.evaluateJavascript("rxe.highlightTimecode($time,true);", null)
        }
    }
}
