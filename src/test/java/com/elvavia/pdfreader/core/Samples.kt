/*
 * Builds in memory the test inputs shared by the reader tests: PDFs with PDFBox and zips with
 * java.util.zip. A .dly here is a zip holding document.pdf and info.json. When xml entries are
 * given, it also holds a nested zip stored as xmlcontentv3.dat. TOC is the article table used with
 * it; its pdfPages numbers are one-based, as ReaderViewModelTest reads them.
 */
package com.elvavia.pdfreader.core

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle

/** Sample documents made for the tests: a PDF of blank 200 x 300 pages and stand-in .dly archives. */
object Samples {
    fun pdf(pages: Int): ByteArray = PDDocument().use { doc ->
        repeat(pages) { doc.addPage(PDPage(PDRectangle(200f, 300f))) }
        // The document is saved to bytes inside use, so it is closed only after save completes.
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }

    /**
     * The ZipOutputStream is closed by use before toByteArray runs. Closing writes the zip's
     * central directory, so bytes taken earlier would not form a complete archive.
     */
    fun zip(entries: Map<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            entries.forEach { (name, data) -> zip.putNextEntry(ZipEntry(name)); zip.write(data) }
        }
    }.toByteArray()

    /** A .dly of [pdf] (by default 3 blank pages); xml entries go into xmlcontentv3.dat. */
    fun dly(file: File, crypted: Boolean = false, leftToRight: Boolean = true, xml: Map<String, String>? = null, pdf: ByteArray = pdf(3)): File {
        // Only leftToRight and crypted vary. The uid UID42 is fixed, and the tests assert it.
        val info = """{"uid":"UID42","serial":"AB12-345-678-9","title":"Issue","password":"",
            "leftToRight":$leftToRight,"scrambling":100,"crypted":$crypted,"summary":0}"""
        val entries = mutableMapOf("document.pdf" to pdf, "info.json" to info.toByteArray())
        xml?.let { entries["xmlcontentv3.dat"] = zip(it.mapValues { e -> e.value.toByteArray() }) }
        file.writeBytes(zip(entries))
        return file
    }

    /**
     * e2 and e3 both sit on pdf page 3, and the one bonus, b1, links that page to e2.
     */
    const val TOC = """{"entities":[
        {"id":"e1","title":"One","section":"S1","type":"story","creator":"c","pdfPages":[1,2],"firstImage":"a.png","firstImageSurface":0.5},
        {"id":"e2","title":"Two","section":"S1","type":"story","creator":"c","pdfPages":[3]},
        {"id":"e3","title":"Three","section":"S2","type":"story","creator":"c","pdfPages":[3]}],
        "bonus":[{"id":"b1","entityId":"e2","pdfPages":[3]}]}"""
}
