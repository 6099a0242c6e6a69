/*
 * Covers two parts of the PDF reader core. AccessibilityViewModel keeps untouched fields at their
 * defaults when others change. The Logger extension functions turn reader state into data-logger
 * records that carry the document UID. The second test builds a .dly with a table of contents
 * through Samples, opens it in ReaderViewModel, selects the first article, fires four kinds of
 * events, and polls until four records arrive.
 */
package com.elvavia.pdfreader.core

import android.net.Uri
import com.elvavia.logger.DataKey
import com.elvavia.logger.DataLoggerInterface
import com.elvavia.logger.DocumentDataKey
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.extension.defineXMLViewContext
import com.elvavia.pdfreader.core.extension.dispatchReadingInformationForDataLogger
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.core.extension.openReader
import com.elvavia.pdfreader.core.viewmodel.AccessibilityViewModel
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.pspdfkit.configuration.theming.ThemeMode
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccessibilityAndLoggerTest {

    @Test
    fun accessibilityUpdatesOneFieldAtATime() {
        val accessibility = AccessibilityViewModel()
        accessibility.updateFontSize(3)
        accessibility.updateAppearance(ThemeMode.NIGHT)
        accessibility.onActiveTTS(true)

        val model = accessibility.model().value!!
        // fontDys is never set, so it must keep its default, false.
        assertEquals(listOf(3, ThemeMode.NIGHT, true, false), listOf(model.fontSize, model.appearance, model.ttsIsActive, model.fontDys))
    }

    @Test
    fun readerEventsReachTheDataLoggerWithTheDocumentUid() {
        val records = CopyOnWriteArrayList<Map<String, String>>()
        val recorder = object : DataLoggerInterface {
            override fun sendData(context: Map<String, String>) { records.add(context) }
        }
        Logger.add(recorder)
        // UID42 comes from the info.json that Samples writes, and the entities come from
        // Samples.TOC.
        val dly = Samples.dly(File(RuntimeEnvironment.getApplication().filesDir, "log.dly"), xml = mapOf("toc.json" to Samples.TOC))
        val reader = ReaderViewModel(Uri.fromFile(dly))
        val entity = reader.xmlProvider!!.entities[0]
        // Selects page set {0} in PDF mode with the first article, e1.
        reader.updateState(setOf(0), ModeType.PDF, entity)

        Logger.openReader()
        Logger.dispatchReadingInformationForDataLogger(reader.state!!.infosForLogger())
        Logger.defineXMLViewContext(entity)
        Logger.event("share", reader.state!!.infosForLogger(), "null", "click")
        val deadline = System.currentTimeMillis() + 5000
        // Records can arrive off the test thread, so this polls every 20 ms for up to 5 s. The
        // recorder is removed before the asserts so later tests never feed it.
        while (records.size < 4 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Logger.remove(recorder)

        // Compared as sets, so the order of arrival does not matter.
        assertEquals(setOf("open", "open_page", "open_article", "click"), records.map { it[DataKey.ACTION.name] }.toSet())
        assertEquals(setOf("UID42"), records.map { it[DocumentDataKey.UID.name] }.toSet())
        // The click record carries e1's section, S1.
        assertEquals("S1", records.first { it[DataKey.ACTION.name] == "click" }[DocumentDataKey.SECTION.name])
    }
}
