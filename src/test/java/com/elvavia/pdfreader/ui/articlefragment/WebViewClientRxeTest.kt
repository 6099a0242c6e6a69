/*
 * Tests WebViewClientRxe, which serves a reader WebView's requests to the appassets host. A client
 * is built over an RxeViewModel reading a sample archive through DlyXmlDataProvider, with a theme
 * folder Uri. Fake GET requests are sent to shouldInterceptRequest, and the MIME type and decoded
 * body of each answer are compared with the archive entries, the bundled assets or a theme written
 * to disk. A last test checks the default TOC background colours of TocViewModel.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.graphics.Color
import android.net.Uri
import android.webkit.WebResourceRequest
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.Samples
import com.elvavia.pdfreader.core.TocSize
import com.elvavia.pdfreader.core.provider.DLYDataProvider
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import java.io.File
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WebViewClientRxeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Archive entries are plain text, so each served body can be compared as a string.
     */
    private val archive = Samples.dly(File(app.filesDir, "rxe.dly"), xml = mapOf("toc.json" to Samples.TOC,
        "Entities/Entitye2.xml" to "<entity><p>Two</p></entity>", "Images/pic.png" to "PNG", "Images/pic.jpg" to "JPG"))

    /**
     * A theme Uri of Uri.EMPTY stands for no theme given by the delegate, which makes the client
     * fall back to the bundled theme assets.
     */
    private fun client(theme: Uri) = WebViewClientRxe(
        RxeViewModel(DlyXmlDataProvider(DLYDataProvider(WeakReference(Uri.fromFile(archive)))), theme),
        ReaderUtils.prefs(app))

    /**
     * Only the URL of the fake request matters here. The !! makes any path the client does not
     * intercept fail the test. The answer is returned as its MIME type paired with its body text.
     */
    private fun WebViewClientRxe.get(path: String) = shouldInterceptRequest(null, object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://appassets.androidplatform.net$path")
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    })!!.let { it.mimeType to it.data.readBytes().decodeToString() }

    /**
     * Reads a bundled asset as text, for comparing with what the client serves.
     */
    private fun asset(path: String) = app.assets.open(path).readBytes().decodeToString()

    @Test
    fun servesEntitiesImagesThemeAndPageFiles() {
        val client = client(Uri.EMPTY)
        val doc = "/api/document/current/xmlv3"

        // Entity e2 is read from Entities/Entitye2.xml in the archive and served as text/xml.
        assertEquals("text/xml" to "<entity><p>Two</p></entity>", client.get("$doc/entity/e2"))
        assertEquals("image/png" to "PNG", client.get("$doc/image/pic.png"))
        // Thumbnail paths are answered from the same Images entries, with the MIME type taken from
        // the .jpg extension.
        assertEquals("image/jpeg" to "JPG", client.get("$doc/thumbnail/pic.jpg"))
        // A missing entity still gets a response, with an empty body rather than null.
        assertEquals("", client.get("$doc/entity/missing").second)
        // with no theme of the delegate, the default theme of the assets
        assertEquals(asset("rxe-base-stable/theme.json"), client.get("/api/theme/current").second)
        assertEquals(asset("rxe-base-stable/theme-templates.js"), client.get("/api/theme/current/template").second)
        // Only a marker of the TOC background rule is checked, so the rest of the stylesheet may
        // change.
        assertTrue(client.get("/api/theme/current/style.css").second.contains(".natif-toc-background{"))
        val page = "@elvavia-com/reader-xml-entity/dist/index-delimobi-android.html"
        // Page files under /assets/ come straight from the bundled assets.
        assertEquals(asset(page), client.get("/assets/$page").second)
    }

    @Test
    fun servesTheThemeOfTheDelegate() {
        val theme = File(app.filesDir, "themes/dark").apply { mkdirs() }
        File(theme, "theme.json").writeText("{\"name\":\"dark\"}")
        // On disk the file is theme-style.css, yet it is requested as style.css in the test below.
        File(theme, "theme-style.css").writeText("body{color:#FFF}")

        val client = client(Uri.fromFile(theme))

        // The path segment after /api/theme/ is the folder name, here dark.
        assertEquals("{\"name\":\"dark\"}", client.get("/api/theme/dark").second)
        assertEquals("body{color:#FFF}", client.get("/api/theme/dark/style.css").second)
    }

    @Test
    fun defaultThemeGivesBothTocBackgrounds() {
        val full = TocViewModel(TocSize.FULL, "").apply { tocBackgroundColor(Uri.EMPTY) }
        // Uri.EMPTY selects the default theme for both TOC sizes.
        val filtered = TocViewModel(TocSize.FILTERED, "").apply { tocBackgroundColor(Uri.EMPTY) }

        assertEquals(Color.WHITE, full.model.backgroundColor)
        // The default filtered TOC gets #F2F2F2, while the full TOC gets plain white.
        assertEquals(Color.parseColor("#F2F2F2"), filtered.model.backgroundColor)
    }
}
