/*
 * Tests URLDownloader against the KioskServer /files/ route, reusing runDownload from
 * DlyDownloaderTest. One test checks that bytes reach disk during the download and match the
 * served file exactly. The other expects an empty body to end in OTHER_EXCEPTION.
 */
package com.elvavia.documentdownloader

import com.elvavia.documentdownloader.DocumentDownloader.State
import com.elvavia.documentdownloader.DownloaderError.DocumentDownloaderError
import com.elvavia.kioskserver.KioskServer
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class URLDownloaderTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: KioskServer

    @Before fun setUp() { server = KioskServer(tmp.root) }

    @After fun tearDown() { server.close() }

    private fun download(name: String) =
        URLDownloader(URL(server.baseUrl() + "/files/" + name), File(tmp.newFolder(), name).toURI().toURL())

    @Test
    fun servedFileIsWrittenWithProgress() {
        val bytes = Random(3).nextBytes(100_000)
        File(tmp.root, "cover.jpg").writeBytes(bytes)
        val downloader = download("cover.jpg")
        val onDisk = CopyOnWriteArrayList<Long>()
        assertEquals(100, runDownload(downloader) { onDisk.add(File(it.downloadedFilePath.path).length()) }.last())
        // The file size is sampled on every event. A size strictly between 0 and the full length
        // shows the data is written incrementally, not in one final step.
        assertTrue("bytes reach the file while downloading", onDisk.any { it in 1 until bytes.size })
        downloader.cancel() // a finished download has nothing left to cancel
        // The state stays HAS_BEEN_DOWNLOADED after the cancel, and the file keeps all 100 000
        // bytes.
        assertEquals(State.HAS_BEEN_DOWNLOADED, downloader.state)
        assertArrayEquals(bytes, File(downloader.downloadedFilePath.path).readBytes())
    }

    @Test
    fun emptyBodyFails() {
        // A zero-byte file, so the server answers with an empty body.
        File(tmp.root, "empty.jpg").createNewFile()
        val downloader = download("empty.jpg")
        runDownload(downloader)
        assertEquals(DocumentDownloaderError.OTHER_EXCEPTION, downloader.error!!.downloaderErrorCode())
    }
}
