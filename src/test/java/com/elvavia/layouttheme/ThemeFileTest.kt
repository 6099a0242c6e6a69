/*
 * Holds the shared helpers and tests for ThemeFile.init, which unpacks a theme zip into the
 * folder's unzip directory and reports whether it succeeded. THEME is the smallest entry set the
 * tests treat as complete. writeZip creates parent folders and stores each text as an entry. The
 * cases: an entry whose path escapes the folder, or a missing required entry, makes init return
 * false; nested entries extract without directory entries; an asset read in 100-byte pieces still
 * loads.
 */
package com.elvavia.layouttheme

import android.content.res.AssetManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Three entries. Dropping theme-style.css makes init fail, as the test at 416 shows.
 */
internal val THEME = mapOf("theme.json" to "{\"name\":\"t\"}", "theme-templates.js" to "", "theme-style.css" to "")

internal fun writeZip(file: File, entries: Map<String, String>) {
    // Creates parent folders, so the first zip in a fresh data folder can be written.
    file.parentFile.mkdirs()
    ZipOutputStream(file.outputStream()).use { zip ->
        entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
    }
}

/** Hands out an asset at most 100 bytes a read, as an asset stream may. */
@Implements(AssetManager.AssetInputStream::class)
class ShortReadAssetStream {
    @RealObject private lateinit var real: AssetManager.AssetInputStream
    /**
     * Caps each read at 100 bytes, so the code under test must keep reading until end of stream to
     * get the whole asset.
     */
    @Implementation fun read(b: ByteArray): Int = real.read(b, 0, minOf(b.size, 100))
}

@RunWith(RobolectricTestRunner::class)
class ThemeFileTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun init(folder: String, entries: Map<String, String>): Boolean {
        writeZip(File(context.filesDir, "$folder/t.zip"), entries)
        // The zip is always t.zip, so the ThemeFile is always named "t".
        return ThemeFile(context, "t", folder, ThemeFile.Path.DATADIR).init()
    }

    @Test
    fun refusesEscapingEntryAndIncompleteArchive() {
        // From theme-layout/unzip, "../../escaped.txt" resolves to filesDir itself. The next line
        // checks that nothing was written there.
        assertFalse(init("theme-layout", THEME + ("../../escaped.txt" to "x")))
        assertFalse(File(context.filesDir, "escaped.txt").exists())
        assertFalse(init("theme-grid", THEME - "theme-style.css"))
    }

    @Test
    fun extractsNestedEntryWithoutItsDirectoryEntry() {
        // The archive has "img/logo.svg" but no "img/" entry, so extraction must create the parent
        // folder itself.
        assertTrue(init("theme-layout", THEME + ("img/logo.svg" to "x")))
        assertTrue(File(context.filesDir, "theme-layout/unzip/img/logo.svg").isFile)
    }

    @Test
    @Config(shadows = [ShortReadAssetStream::class])
    fun assetThemeLoadsWhenReadsReturnPartOfIt() {
        assertTrue(ThemeFile(context, "defaulttheme", ThemeFile.GRID_THEME_FOLDER, ThemeFile.Path.ASSETSDIR).init())
    }
}
