/*
 * Registers a data logger and a crash logger with Logger before each test and removes them after
 * it. The data logger collects every sent event map into data, and the crash logger collects every
 * READER_VIEW context into views. The test opens a .dly reader, turns a page and presses back,
 * polling with awaitEvent until each expected ACTION arrives. Both lists are copy-on-write because
 * the loggers can be called from another thread while the test thread reads them.
 */
package com.elvavia.pdfreader.ui

import com.elvavia.logger.CrashLoggerInterface
import com.elvavia.logger.DataLoggerInterface
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.Samples
import com.elvavia.pdfreader.ui.ReaderScreens.idle
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Reader analytics as the app's loggers receive them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderAnalyticsTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val data = CopyOnWriteArrayList<Map<String, String>>()
    private val views = CopyOnWriteArrayList<String>()
    private val dataLogger = object : DataLoggerInterface {
        // Records a copy of the map, so later changes by the sender do not alter what was
        // recorded.
        override fun sendData(context: Map<String, String>) { data += HashMap(context) }
    }
    private val crashLogger = object : CrashLoggerInterface {
        // Only contexts defined under the READER_VIEW key are kept.
        override fun define(context: String, key: String) { if (key == "READER_VIEW") views += context }
        override fun log(level: Int, message: String) {}
        override fun send(execption: Exception) {}
    }

    @Before
    fun register() {
        Logger.add(dataLogger)
        Logger.add(crashLogger)
    }

    @After
    fun unregister() {
        // Readers are closed while the loggers are still registered.
        ReaderScreens.closeAll()
        Logger.remove(dataLogger)
        Logger.remove(crashLogger)
    }

    /** Reader events are sent from a background dispatcher, some after a 500 ms debounce. */
    private fun awaitEvent(action: String, page: String? = null) {
        // Gives up after ten seconds, far beyond the 500 ms debounce.
        val until = System.currentTimeMillis() + 10_000
        // A null page matches the action on any page; otherwise PAGE must match as well, for
        // example open_page with PAGE "2".
        while (data.none { it["ACTION"] == action && (page == null || it["PAGE"] == page) }) {
            if (System.currentTimeMillis() > until) throw AssertionError("no $action ${page ?: ""} in $data")
            // Advancing the main looper clock by 100 ms lets delayed main-thread work run, and the
            // short real sleep gives the background dispatcher time to send.
            idle(100)
            Thread.sleep(50)
        }
    }

    @Test
    fun dlyReaderSendsOpenPagesAndCloseWithTheDocumentUid() {
        val controller = ReaderScreens.open(ReaderScreens.Delegate(Samples.dly(File(folder.root, "a.dly"))))
        awaitEvent("open")
        // Page numbers in events are 1-based, so the first page arrives as "1".
        awaitEvent("open_page", "1")
        ReaderScreens.nextPage(controller.get())
        awaitEvent("open_page", "2")
        // At least one recorded view must start with PDF_page_ and contain 2; the message prints
        // all views if none does.
        assertTrue(views.toString(), views.any { it.startsWith("PDF_page_") && it.contains("2") })

        controller.get().onBackPressed()
        awaitEvent("close")
        // Every event, whether open, page or close, must carry CATEGORY reader and the same UID;
        // the set collapses duplicates, so any differing pair would add a second element.
        assertEquals(setOf("reader" to "UID42"), data.map { it["CATEGORY"] to it["UID"] }.toSet())
    }
}
