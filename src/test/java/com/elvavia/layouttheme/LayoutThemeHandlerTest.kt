/*
 * Tests how theme handlers fetch archives from a local ThemeRepositoryServer. Its URL reaches the
 * code through the layouttheme.repositoryUrl system property, set only while each block runs. The
 * first test follows a layout theme through download, a stored preference entry, and a second
 * handler whose request gets 304 and leaves the file alone. The second test makes the file write
 * fail and expects a later request to download it again. server.replies records status codes in
 * arrival order, and the tests poll it because fetching runs in the background.
 */
package com.elvavia.layouttheme

import android.preference.PreferenceManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class LayoutThemeHandlerTest {
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms and fails with "timed out" once 10 s have passed.
        while (!done()) { check(System.currentTimeMillis() < end) { "timed out" }; Thread.sleep(20) }
    }

    /** Serves the theme zip from a repository stand-in that the downloader points at while block runs. */
    private fun withRepository(zipName: String, block: (ThemeRepositoryServer, File) -> Unit) {
        val repo = Files.createTempDirectory("themes").toFile()
        writeZip(File(repo, zipName), THEME)
        ThemeRepositoryServer(repo).use { server ->
            System.setProperty("layouttheme.repositoryUrl", server.url())
            try {
                block(server, repo)
            } finally {
                System.clearProperty("layouttheme.repositoryUrl")
            }
        }
    }

    @Test
    fun downloadsTheZipThenSendsIfModifiedSinceAndKeepsItOn304() {
        val context = RuntimeEnvironment.getApplication()
        withRepository("rxl-news.zip") { server, repo ->
            val first = LayoutThemeHandler(context, "rxl-news")
            waitFor { first.status == ThemeHandler.Status.AVAILABLE }
            val zip = File(context.filesDir, "theme-layout/rxl-news.zip")
            assertArrayEquals(File(repo, "rxl-news.zip").readBytes(), zip.readBytes())
            // After a download, a preference entry keyed by the theme name must exist.
            assertNotNull(PreferenceManager.getDefaultSharedPreferences(context).getString("rxl-news", null))
            // Sets an old timestamp, so any rewrite of the file would change it. The check at the
            // end shows the 304 left the file as it was.
            zip.setLastModified(1000)

            val second = LayoutThemeHandler(context, "rxl-news")
            // Available at once, because the zip from the first handler is already on disk.
            assertEquals(ThemeHandler.Status.AVAILABLE, second.status)
            waitFor { server.replies.size == 2 }
            assertEquals(listOf(200, 304), server.replies)
            assertEquals(1000, zip.lastModified())
        }
    }

    @Test
    fun aFailedWriteIsDownloadedAgain() {
        val context = RuntimeEnvironment.getApplication()
        withRepository("rxg-a.zip") { server, _ ->
            val handler = GridThemeHandler(context, "rxg-a")
            // A directory at the zip's path makes writing the archive fail.
            val zip = File(context.filesDir, "theme-grid/rxg-a.zip").apply { mkdirs() } // a folder there fails the write
            val call = OkHttpClient().newCall(Request.Builder().url(server.url() + "/api/theme/rxg-a/archive?version=stable").build())
            // Feeds a real 200 response straight into the handler's callback, and the failed write
            // must surface as an IOException.
            assertThrows(IOException::class.java) { handler.okHttpCallback.onResponse(call, call.execute()) }

            // With the directory removed, the shared downloader is asked again. The expected
            // replies 200, 200 show a full second download, not a conditional one.
            zip.delete()
            ThemeFileDownloader.getInstance().downloaderForTheme(handler, handler.okHttpCallback)
            waitFor { server.replies.size == 2 }
            assertEquals(listOf(200, 200), server.replies)
            waitFor { handler.status == ThemeHandler.Status.AVAILABLE }
        }
    }
}
