/*
 * Runs DlyDownloader against a local KioskServer that serves files from a temporary folder. A
 * recorder registered with Logger captures every data-logger event. The shared runDownload
 * installs a completion callback, starts the download and blocks until an error or finished state
 * arrives; URLDownloaderTest uses it as well. Each test publishes a zip under the name the
 * downloader requests, runs the download, and then checks the error code, that no file is left
 * behind, and the events logged. Server hits are counted separately by polling, so the tests do
 * not assume they are recorded when the callback fires.
 */
package com.elvavia.documentdownloader

import com.elvavia.documentdownloader.DocumentDownloader.State
import com.elvavia.documentdownloader.DownloaderError.DocumentDownloaderError
import com.elvavia.documentdownloader.DlyDownloader.Mode
import com.elvavia.kioskserver.KioskServer
import com.elvavia.logger.DataLoggerInterface
import com.elvavia.logger.Logger
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the download, waits (bounded) for its end and returns the progress values seen. */
internal fun runDownload(downloader: DocumentDownloader, onEvent: (DocumentDownloader) -> Unit = {}): List<Int> {
    // Counted down on the first terminal state. The 20-second bound turns a hung download into a
    // test failure instead of a stalled suite.
    val done = CountDownLatch(1)
    // The callback runs while the test thread waits on the latch, so this list and the recorder's
    // list are thread-safe lists.
    val progress = CopyOnWriteArrayList<Int>()
    downloader.setDownloadProgressCompletion(object : DocumentDownloaderCompletion {
        override fun downloadProgressCompletion(documentDownloader: DocumentDownloader) {
            // Progress is read only in IN_DOWNLOADING, the one state where the !! assumes it is
            // non-null.
            if (documentDownloader.state == State.IN_DOWNLOADING) progress.add(documentDownloader.progress!!.progress())
            // onEvent runs before the terminal check, so a caller can act (for example cancel) on
            // a downloading event.
            onEvent(documentDownloader)
            if (documentDownloader.state == State.IN_ERROR || documentDownloader.state == State.HAS_BEEN_DOWNLOADED) done.countDown()
        }
    })
    assertTrue(downloader.start())
    // A second start on a running downloader must return false, so a download can only be started
    // once.
    assertFalse(downloader.start())
    assertTrue("download did not end", done.await(20, TimeUnit.SECONDS))
    return progress
}

@RunWith(RobolectricTestRunner::class)
class DlyDownloaderTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: KioskServer
    private lateinit var local: File
    private val data = CopyOnWriteArrayList<Map<String, String>>()
    private val recorder = object : DataLoggerInterface {
        // Each map is copied, so later changes by the sender cannot alter what was recorded.
        override fun sendData(context: Map<String, String>) { data.add(HashMap(context)) }
    }

    @Before fun setUp() {
        server = KioskServer(tmp.root)
        local = tmp.newFolder()
        Logger.add(recorder)
    }

    @After fun tearDown() {
        Logger.remove(recorder)
        server.close()
    }

    /**
     * The archive holds info.json and size random bytes as document.pdf. The generator is seeded
     * with size, so the same size always gives the same content.
     */
    private fun publish(name: String, size: Int = 2000) = ZipOutputStream(File(tmp.root, name).outputStream()).use { zip ->
        zip.putNextEntry(ZipEntry("info.json"))
        zip.write("""{"uid":"u","serial":"s","title":"Issue","password":"","leftToRight":true,"scrambling":103,"crypted":true,"summary":0}""".toByteArray())
        zip.putNextEntry(ZipEntry("document.pdf"))
        zip.write(Random(size).nextBytes(size))
    }

    /**
     * Anonymous-mode download of a PhenixIssue into the local folder, named after the id unless a
     * name is given.
     */
    private fun issue(id: String, name: String = "$id.dly") =
        DlyDownloader(id, DocumentInformationType.PhenixIssue, "anonymous-token", Mode.ANONYMOUS, URL(server.baseUrl()), File(local, name).toURI().toURL())

    private fun event(action: String, name: String, value: String? = null) =
        mapOf("CATEGORY" to "kiosk", "ACTION" to action, "NAME" to name) + (value?.let { mapOf("VALUE" to it) } ?: emptyMap())

    private fun awaitOjdHits(count: Int) {
        // Polls every 20 ms for up to 5 s, then asserts the exact count, so an extra hit fails as
        // well.
        val end = System.currentTimeMillis() + 5000
        while (server.ojdHits() < count && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(count, server.ojdHits())
    }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun downloadGetsInfoFileAndMd5ThenTheLicenceServerRefuses() {
        // The 300 000-byte archive yields several progress values before the last one, which must
        // be 100.
        publish("issue-12.dly", 300_000)
        publish("doc-34.dly")
        val byIssue = issue("12")
        val progress = runDownload(byIssue)
        assertEquals(100, progress.last())
        // The file step completes, then the licence step is refused with HTTP 403, and the
        // downloaded file must be gone.
        assertEquals(DocumentDownloaderError.SERVER_CODE_ERROR, byIssue.error!!.downloaderErrorCode())
        assertEquals(403, byIssue.error!!.httpError())
        assertFalse(File(byIssue.downloadedFilePath.path).exists())
        awaitOjdHits(1)

        val byDocument = DlyDownloader("34", "5", "press", "user-token", Mode.SYNCHRONIZED, URL(server.baseUrl()), File(local, "doc.dly").toURI().toURL())
        runDownload(byDocument)
        assertEquals(403, byDocument.error!!.httpError())
        awaitOjdHits(2)

        val offer = KioskServer.OFFER_ID
        // Events arrive as launched, then errorMsg with the status. The offer id is appended to
        // the action only in the error event.
        assertEquals(listOf(
            event("download_phenix++12", "launched"), event("download_phenix++12++$offer", "errorMsg", "403"),
            event("download++34", "launched"), event("download++34++$offer", "errorMsg", "403")), data)
    }

    @Test
    fun badMd5FromTheServerFailsTheDownload() {
        publish("issue-13.dly")
        // A digest file beside the archive that cannot match its content, so the MD5 check must
        // fail.
        File(tmp.root, "issue-13.dly.md5").writeText("AAAAAAAAAAAAAAAAAAAAAA==")
        val downloader = issue("13")
        runDownload(downloader)
        assertEquals(DocumentDownloaderError.BAD_MD5, downloader.error!!.downloaderErrorCode())
        assertEquals(text(R.string.DOWNLOADER_ERROR_BADMD5), downloader.error!!.localizedMessage)
        assertFalse(File(downloader.downloadedFilePath.path).exists())
        assertEquals(event("download_phenix++13++${KioskServer.OFFER_ID}", "errorMsg", "1030"), data.last())
    }

    @Test
    fun unknownIssueIsAServerError() {
        val downloader = issue("99")
        runDownload(downloader)
        assertEquals(404, downloader.error!!.httpError())
        // The message is the server-code text, then " : ", then the status: here "… : 404".
        assertEquals(text(R.string.DOWNLOADER_ERROR_SERVERCODE) + " : 404", downloader.error!!.localizedMessage)
        // Unlike the 403 case, a 404 error event carries no offer suffix in its action.
        assertEquals(event("download_phenix++99", "errorMsg", "404"), data.last())
    }

    @Test
    fun cancelDuringTheFileStepLeavesNoFile() {
        publish("issue-14.dly", 500_000)
        val downloader = issue("14")
        // Cancels on the first downloading event. The 500 000-byte archive keeps the download
        // running long enough for the cancel to land, and the last logged NAME must be "aborted".
        runDownload(downloader) { if (it.state == State.IN_DOWNLOADING) it.cancel() }
        assertEquals(DocumentDownloaderError.CANCELLED, downloader.error!!.downloaderErrorCode())
        assertFalse(File(downloader.downloadedFilePath.path).exists())
        assertEquals("aborted", data.last()["NAME"])
    }
}
