package com.elvavia.pdfreader.core

import android.graphics.Color
import android.net.Uri
import android.util.Base64
import com.elvavia.pdfreader.core.provider.DLYDataProvider
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider
import com.elvavia.pdfreader.core.viewmodel.ImageViewModel
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import java.io.File
import java.lang.ref.WeakReference
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArticlesTest {
    private val dir: File = RuntimeEnvironment.getApplication().filesDir

    /**
     * The xml map is stored in the sample .dly as the nested xmlcontentv3.dat archive.
     */
    private fun provider(name: String, xml: Map<String, String>) =
        DlyXmlDataProvider(DLYDataProvider(WeakReference(Uri.fromFile(Samples.dly(File(dir, name), xml = xml)))))

    @Test
    fun tocJsonGivesEntitiesSectionsAndBonuses() {
        val xml = provider("toc.dly", mapOf("toc.json" to Samples.TOC))

        assertTrue(xml.hasToc)
        assertEquals(listOf("e1", "e2", "e3"), xml.entities.map { it.id })
        // toc.json pdfPages are 1-based: e1 on pages [1, 2] gets indexes [0, 1].
        assertEquals(listOf(0, 1), xml.entities[0].pageIndex)
        // A section is listed at its first entity: e1 starts S1 and e3 starts S2.
        assertEquals(listOf("e1", "e3"), xml.sections.map { it.id })
        // Bonus b1 on pdf page 3 maps to index 2.
        assertEquals(listOf(2), xml.bonuses.single().pdfIndex)
    }

    @Test
    fun indexXmlIsReadWhenThereIsNoTocJson() {
        val index = "<index><entity><entityMetadata><identifier>x1</identifier><type>story</type>" +
            "<title>T</title><section>S</section></entityMetadata><item><type>image</type><zones>" +
            "<zone page=\"2\" pageWidth=\"100\" pageHeight=\"200\" width=\"10\" height=\"20\"/></zones></item></entity>" +
            "<entity><entityMetadata><identifier>x2</identifier><type>ad</type><title>Ad</title>" +
            "<section>S</section></entityMetadata></entity></index>"
        val xml = provider("index.dly", mapOf("index.xml" to index))
        // The ad entity x2 is not listed; only the story x1 is.
        val entity = xml.entities.single()

        assertFalse(xml.hasToc)
        assertEquals("x1", entity.id)
        // zone page="2" is 1-based and gives index 1.
        assertEquals(listOf(1), entity.pageIndex)
        assertTrue(entity.hasItemImage && entity.hasZonesForItemImage)
        // Image area over page area: (10 * 20) / (100 * 200) = 200 / 20000 = 0.01.
        assertEquals(0.01f, entity.surfaceFirstImage(), 1e-6f)
    }

    @Test
    fun rxeViewModelClampsFindsAndFilters() {
        val rxe = RxeViewModel(provider("rxe.dly", mapOf("toc.json" to Samples.TOC)), Uri.EMPTY)

        // The setter clamps to [0, entity count - 1]: 10 becomes 2 and -1 becomes 0.
        rxe.currentEntityIndex = 10
        assertEquals(2, rxe.currentEntityIndex)
        rxe.currentEntityIndex = -1
        assertEquals(0, rxe.currentEntityIndex)
        // Page index 2 is pdf page 3, which holds e2 and e3.
        assertEquals(listOf("e2", "e3"), rxe.entitiesAt(setOf(2)).map { it.id })
        rxe.currentPdfPageIndex = 2
        // Moving to page index 2 selects the first entity on that page, e2 at index 1.
        assertEquals(1, rxe.currentEntityIndex)
        val toc = rxe.filteredToc(setOf(2))
        assertTrue(toc.contains("\"e2\"") && toc.contains("\"e3\"") && !toc.contains("\"e1\""))
    }

    @Test
    fun imageViewModelReadsItsImageFromTheArchive() {
        // The image is looked up by file name as Images/pic.png in the archive, and HTML tags are
        // stripped from the text.
        val json = """{"itemModel":{"content":{"src":"/api/document/current/xmlv3/image/pic.png","text":"<b>Legend</b>"}}}"""
        val image = ImageViewModel(provider("img.dly", mapOf("toc.json" to Samples.TOC, "Images/pic.png" to "PNGDATA")), json)

        // The image bytes come back Base64-encoded.
        assertArrayEquals("PNGDATA".toByteArray(), Base64.decode(image.imageInfos.data, 0))
        assertEquals("Legend", image.imageInfos.text)
    }

    @Test
    fun tocBackgroundComesFromTheThemeCss() {
        val theme = File(dir, "themes/t1").apply { mkdirs() }
        File(theme, "theme-style.css").writeText("body{color:#000}.natif-toc-background{background-color:#FF0000;}")
        val toc = TocViewModel(TocSize.FULL, "")

        // The colour is taken from the .natif-toc-background rule in theme-style.css in the given
        // folder.
        toc.tocBackgroundColor(Uri.fromFile(theme))

        assertEquals(Color.RED, toc.model.backgroundColor)

        File(theme, "theme-style.css").writeText(".natif-toc-background{background-color: #00FF00;}") // a space after the colon
        toc.tocBackgroundColor(Uri.fromFile(theme))
        assertEquals(Color.GREEN, toc.model.backgroundColor)
    }

    @Test
    fun indexZonesWithoutPageOrSizesDoNotStopTheParse() {
        val index = "<index><entity><entityMetadata><identifier>x1</identifier><type>story</type><title>T</title>" +
            "<section>S</section></entityMetadata><item><type>text</type><zones><zone/><zone page=\"3\"/></zones></item></entity></index>"

        // The bare zone is skipped without ending the parse; zone page 3 gives index 2.
        assertEquals(listOf(2), provider("zones.dly", mapOf("index.xml" to index)).entities.single().pageIndex)
    }

    @Test
    fun aSingleEntityWithoutPagesIsReachedAndFiltered() {
        val toc = """{"entities":[{"id":"e1","title":"One","section":"S1","type":"story","creator":"c","pdfPages":[]}],"bonus":[]}"""
        val rxe = RxeViewModel(provider("single.dly", mapOf("toc.json" to toc)), Uri.EMPTY)

        // An entity with no pages can still be reached by its index.
        assertEquals("e1", rxe.entityAt(0)?.id)
        // e1 has no pages, so filtering on page 0 gives an empty entity list.
        assertEquals("{entities:[]}", rxe.filteredToc(setOf(0)))
    }
}
