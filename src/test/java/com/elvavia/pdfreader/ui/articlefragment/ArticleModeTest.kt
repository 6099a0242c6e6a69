/*
 * Robolectric tests of the reader's article mode. Each test starts from a ReaderActivity opened on
 * a sample archive with its article tab selected. It then drives the article pager, its page
 * WebViews, the reading-mode LiveData and the accessibility view model. It checks the scripts sent
 * to the pages, the current entity, the PDF page, the speech output and the calls reaching the
 * delegates. RecordingWebView keeps every script per WebView, while tips and highlight capture
 * what the delegates receive. Work posted to the main looper runs only when idle advances it, so
 * each step is followed by idle before its result is checked.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.Samples
import com.elvavia.pdfreader.ui.ImageActivity
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.ReaderScreens
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import com.elvavia.pdfreader.ui.delegate.ReaderBonusDelegate
import com.google.android.material.tabs.TabLayout
import com.pspdfkit.configuration.theming.ThemeMode
import java.io.File
import java.time.Duration
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ArticleModeTest.RecordingWebView::class])
class ArticleModeTest {
    /** Keeps every script a WebView is asked to run (Robolectric's keeps the last one only). */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * One entry per call in call order, duplicates kept: tests read last() for the newest
         * script and contains() for any earlier one.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            // The super call keeps lastEvaluatedJavascript and its callback filled, which the
            // speech tests read to answer a page's text request.
            super.evaluateJavascript(script, callback)
        }
    }

    /**
     * Its filesDir holds the sample archive the reader opens.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the delegate's onTipClicked set up in openArticleMode, as entityId to tip pairs.
     */
    private val tips = mutableListOf<Pair<String, String>>()
    /**
     * Set only when the reader calls openBonuses; while it is still null, the highlight!! calls in
     * the bonus test throw.
     */
    private var highlight: ((Long, Map<String, Any>) -> Unit)? = null
    /**
     * Sample archive with a table of contents and one image entry; the image test expects this
     * entry's content to reach the image viewer.
     */
    private val file = Samples.dly(File(app.filesDir, "article.dly"), xml = mapOf("toc.json" to Samples.TOC,
        "Images/pic.png" to "PNG"))
    /**
     * Only openBonuses does anything here: it keeps the closure the reader passes. Page and
     * article changes asked of this delegate have no effect.
     */
    private val bonusDelegate = object : ReaderBonusDelegate {
        override fun openBonuses(bonuses: ArrayList<Map<String, Any>>, timeIntervalClosure: ((Long, Map<String, Any>) -> Unit)?) {
            highlight = timeIntervalClosure
        }
        override fun changePage(atPage: List<Int>, withChangeReadingMode: Boolean) {}
        override fun changeArticle(identifier: String, withChangeReadingMode: Boolean) {}
    }
    /**
     * Set in openArticleMode before every test.
     */
    private lateinit var reader: ReaderActivity

    /**
     * Advances the paused main looper by the given seconds and runs every task due by then; with 0
     * it runs only the tasks already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * The !! throws if the reader has no article fragment, that is if the tab switch did not reach
     * article mode.
     */
    private val fragment get() = reader.fragarticle!!
    private val pager get() = fragment.requireView().findViewById<PagerRecyclerView>(R.id.recyclerView)
    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so the cast
     * then throws; call this only for positions on screen or just scrolled to.
     */
    private fun page(index: Int) = pager.findViewHolderForAdapterPosition(index) as RxeViewHolder
    /**
     * The scripts recorded for that page's WebView, read through its RecordingWebView shadow.
     */
    private fun scripts(index: Int) = Shadow.extract<RecordingWebView>(page(index).webView).scripts

    @Before
    fun openArticleMode() {
        reader = ReaderScreens.open(object : ReaderScreens.Delegate(file) {
            // Only tip clicks are overridden; they are recorded so a test can check what reached
            // the delegate.
            override fun onTipClicked(entityId: String, tip: String) { tips += entityId to tip }
        }, bonusDelegate).get()
        // on the first page a single entity: the article tab opens it
        reader.findViewById<TabLayout>(R.id.segmentControl).getTabAt(3)!!.select()
        // Lets the tab switch and the first page load run before any test body.
        idle(1)
    }

    @After
    fun close() = ReaderScreens.closeAll()

    @Test
    fun articleModeShowsOnePagePerEntityAndFollowsThePdf() {
        // Selecting the article tab alone must have switched the shared reading mode.
        assertEquals(ModeType.ARTICLE, reader.readerViewModel.readerModel.readingMode.value)
        // One pager item per entity of the sample archive, so three entities are expected.
        assertEquals(3, pager.adapter!!.itemCount)
        val layout = pager.layoutManager as LinearLayoutManager
        assertEquals(0, layout.findFirstCompletelyVisibleItemPosition())
        // The first page's WebView was given the URL its holder built.
        assertEquals(page(0).url, page(0).webView.url)

        // a page finished loading gets its entity
        page(0).webView.webViewClient.onPageFinished(page(0).webView, page(0).url)
        // Only the prefix is checked, so the rest of the loadEntity arguments may change without
        // breaking this test.
        assertTrue(scripts(0).last().startsWith("rxe.loadEntity({entityId: \"e1\""))

        // swiping to the next entity shows its pdf page
        pager.smoothScrollToPosition(1)
        // Two seconds leave time for the smooth scroll to settle before the index is read.
        idle(2)
        assertEquals(1, fragment.model.currentEntityIndex)
        // The second entity is expected on PDF page index 2, the only visible page.
        assertEquals(listOf(2), reader.fragpdf!!.pspdffragment!!.visiblePages)

        // back in pdf mode, turning to page 2 selects the first entity again, which article mode shows
        reader.readerViewModel.readerModel.readingMode.value = ModeType.PDF
        reader.fragpdf!!.setPageIndex(1, false)
        // The page change reaches the article model only once the looper runs.
        idle(1)
        assertEquals(0, fragment.model.currentEntityIndex)
        reader.readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
        idle(1)
        // On returning to article mode the pager lines up with the entity chosen in PDF mode.
        assertEquals(0, layout.findFirstCompletelyVisibleItemPosition())

        // a page scrolled off and back keeps the shared client
        pager.scrollToPosition(2)
        idle(1)
        pager.scrollToPosition(0)
        idle(1)
        // Scrolling to the last item and back can rebind page 0; assertSame checks that the
        // rebound WebView still holds the very client object the fragment shares.
        assertSame(fragment.webViewClient, page(0).webView.webViewClient)
    }

    /** The reader follows the accessibility choices as its accessibility button makes it do. */
    private fun followAccessibility() = reader.accessiblityViewModel.model().observe(reader, reader.accessibilityObserver)

    @Test
    fun fontSizeDyslexicFontAndNightReachEveryPage() {
        followAccessibility()
        reader.accessiblityViewModel.run {
            updateAppearance(ThemeMode.NIGHT)
            // Font size is set twice: 18 is taken and the later 21 is refused, so 18 must remain
            // the last size every page received.
            updateFontSize(18)
            updateFontsDys(true)
            updateFontSize(21)
        }
        // The view model's updates reach the observer and the pages only when the looper runs.
        idle()

        // The shared client's observers are the page WebViews; requiring more than one proves the
        // settings reach pages beyond the visible one.
        val pages = fragment.webViewClient!!.observers
        assertTrue(pages.size > 1)
        pages.forEach {
            val scripts = Shadow.extract<RecordingWebView>(it).scripts
            // containsAll ignores order and any other scripts a page received.
            assertTrue(scripts.containsAll(listOf("rxe.setContrast(\"inverted\");", "rxe.setFontSize(18);", "rxe.setFontSet('dys');")))
            // sizes outside 12..20 are refused
            assertFalse(scripts.contains("rxe.setFontSize(21);"))
        }
    }

    @Test
    fun textToSpeechReadsTheEntityInItsLanguageThenTheNextOne() {
        // Kept in a variable so the engine's chosen voice can be compared with it; the English
        // voice is added first, so the choice must come from the text's language and not from the
        // order.
        val french = Voice("fr-fr-x-local", Locale.FRANCE, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, setOf())
        ShadowTextToSpeech.addVoice(Voice("en-us-x-local", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, setOf()))
        ShadowTextToSpeech.addVoice(french)
        followAccessibility()

        // Turning speech on asks the first page for its text through evaluateJavascript.
        reader.accessiblityViewModel.onActiveTTS(true)
        idle()
        val first = Shadow.extract<RecordingWebView>(page(0).webView)
        assertEquals("document.body.innerText;", first.lastEvaluatedJavascript)
        // Answering through the kept callback plays the page returning its text; the text is
        // French, with a final sentence lacking its full stop.
        first.lastEvaluatedJavascriptCallback.onReceiveValue(
            "Le chat dort tranquillement sur le canapé du salon. Il fait très beau aujourd'hui dans le jardin de la maison")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The test reports the engine ready itself, which lets the queued reading start.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()

        assertEquals(french, tts.currentVoice)
        // The text is spoken sentence by sentence: "…du salon." becomes "…du salon. " and the last
        // sentence, which had no full stop, gets ". " added.
        assertTrue(tts.spokenTextList.containsAll(listOf("Le chat dort tranquillement sur le canapé du salon. ",
            "Il fait très beau aujourd'hui dans le jardin de la maison. ")))
        // once the entity is read, the next page is asked for its text (Robolectric's engine also
        // reports the utterance a real one flushes as done, so reading may go on further)
        val next = fragment.webViewClient!!.observers.first { it.tag == 1 }
        // The WebView tagged 1 is expected to belong to the next entity; being asked for its text
        // shows reading moved on.
        assertTrue(Shadow.extract<RecordingWebView>(next).scripts.contains("document.body.innerText;"))
    }

    @Test
    fun textArrivingAfterReadingStoppedStartsNoSpeech() {
        followAccessibility()
        reader.accessiblityViewModel.onActiveTTS(true)
        idle()
        // The callback is taken while reading is on, then delivered only after reading is turned
        // off.
        val text = Shadow.extract<RecordingWebView>(page(0).webView).lastEvaluatedJavascriptCallback
        reader.accessiblityViewModel.onActiveTTS(false)
        idle()
        text.onReceiveValue("Le chat dort.")
        // A late answer must not create a speech engine.
        assertNull(fragment.tts)
    }

    @Test
    fun imageOpensTheViewerTipReachesTheDelegateBonusTimeHighlights() {
        // The page's JavaScript bridge, registered under "android_interface", is called directly
        // as the page's script would.
        val js = shadowOf(page(0).webView).getJavascriptInterface("android_interface") as JavascriptActionDelegate
        // An image click carries the image path and an HTML legend; the viewer is expected to show
        // the legend with its tags stripped.
        js.onItemClicked("""{"itemModel":{"content":{"src":"/api/document/current/xmlv3/image/pic.png","text":"<i>Legend</i>"}}}""")
        val intent = shadowOf(reader).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, intent.component!!.className)
        // The viewer is built from the intent the reader tried to start, since Robolectric does
        // not start it.
        val image = Robolectric.buildActivity(ImageActivity::class.java, intent).setup().get()
        assertEquals("Legend", image.findViewById<TextView>(R.id.legend).text.toString())
        assertTrue(shadowOf(image.findViewById<WebView>(R.id.web_image_container)).lastLoadDataWithBaseURL.data.contains("UE5H"))

        js.onTipActionClicked("""{"entityId":"e1","tip":"t1"}""")
        // Exactly one tip click reached the delegate, with its entity and tip unchanged.
        assertEquals(listOf("e1" to "t1"), tips)

        // the bonus belongs to the second entity
        pager.smoothScrollToPosition(1)
        // The bonus names e2, so its page must be on screen for the highlight to find it.
        idle(2)
        val bonus = mapOf<String, Any>("id" to "b1", "entityId" to "e2")
        // A time of 1500 ms reaches the page as 1.5 seconds in the highlightTimecode call.
        highlight!!(1500, bonus)
        // The script goes to page 1, the page of entity e2, not to page 0.
        assertEquals("rxe.highlightTimecode(1.5,true);", scripts(1).last())
        // A time of -1 hides the highlight instead of moving it.
        highlight!!(-1, bonus)
        assertEquals("rxe.hideHighlight();", scripts(1).last())
    }
}
