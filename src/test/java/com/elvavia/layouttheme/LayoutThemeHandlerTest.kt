package com.elvavia.layouttheme

import android.preference.PreferenceManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class LayoutThemeHandlerTest {
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) { check(System.currentTimeMillis() < end) { "timed out" }; Thread.sleep(20) }
    }

    @Test
    fun downloadsTheZipThenSendsIfModifiedSinceAndKeepsItOn304() {
        val context = RuntimeEnvironment.getApplication()
        val repo = Files.createTempDirectory("themes").toFile()
        writeZip(File(repo, "rxl-news.zip"), THEME)
        ThemeRepositoryServer(repo).use { server ->
            System.setProperty("layouttheme.repositoryUrl", server.url())
            try {
                val first = LayoutThemeHandler(context, "rxl-news")
                waitFor { first.status == ThemeHandler.Status.AVAILABLE }
                val zip = File(context.filesDir, "theme-layout/rxl-news.zip")
                assertArrayEquals(File(repo, "rxl-news.zip").readBytes(), zip.readBytes())
                assertNotNull(PreferenceManager.getDefaultSharedPreferences(context).getString("rxl-news", null))
                zip.setLastModified(1000)

                val second = LayoutThemeHandler(context, "rxl-news")
                assertEquals(ThemeHandler.Status.AVAILABLE, second.status)
                waitFor { server.replies.size == 2 }
                assertEquals(listOf(200, 304), server.replies)
                assertEquals(1000, zip.lastModified())
            } finally {
                System.clearProperty("layouttheme.repositoryUrl")
            }
        }
    }
}
