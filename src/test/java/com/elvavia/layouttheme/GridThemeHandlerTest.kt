/*
 * Tests GridThemeHandler's two sources. The default theme is unpacked from the app assets into
 * filesDir/theme-grid/unzip and removed by close. A named theme's status depends only on whether
 * its zip exists under theme-grid.
 */
package com.elvavia.layouttheme

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GridThemeHandlerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun defaultThemeUnzipsFromAssetsAndCloseClearsIt() {
        val theme = GridThemeHandler.getDefaultThemeFile(context)
        val unzip = File(context.filesDir, "theme-grid/unzip")
        assertTrue(File(unzip, "theme-style.css").isFile)
        assertTrue(theme.getFile("theme.json").reader().use { it.readText() }.contains("\"defaulttheme\""))
        theme.close()
        assertFalse(unzip.exists())
    }

    @Test
    fun handlerIsAvailableOnlyWithItsZipInTheDataDir() {
        // writeZip and THEME come from ThemeFileTest.kt. Only rxg-a is written, so rxg-b has no
        // zip and is NOTAVAILABLE.
        writeZip(File(context.filesDir, "theme-grid/rxg-a.zip"), THEME)
        assertEquals(ThemeHandler.Status.AVAILABLE, GridThemeHandler(context, "rxg-a").status)
        assertEquals(ThemeHandler.Status.NOTAVAILABLE, GridThemeHandler(context, "rxg-b").status)
    }
}
