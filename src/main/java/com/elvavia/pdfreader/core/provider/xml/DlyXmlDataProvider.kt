/*
 * Builds a document's entity, section and bonus lists from the xmlcontentv3.dat sub-archive of a
 * delivery archive, parsing toc.json when present and otherwise index.xml. Parsing runs in init:
 * checkHasXmlV3Content confirms the sub-archive exists, open obtains and opens its zip handle, and
 * getSubFile reads named entries from it. Native calls on the archive lock on the DLYDataProvider,
 * while sub-file reads, parsing and release lock on this instance. Only the archive is parceled,
 * so a restored instance parses again.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.os.Parcel
import android.os.Parcelable
import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.core.model.reader.ReaderBonus
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.provider.DLYDataProvider

open class DlyXmlDataProvider(private val dlyData: DLYDataProvider) : Parcelable,  XmlDataProvider {
    /**
     * Zero until open gets a handle, and zero again after release.
     */
    private var zipSubFileHandle: Long = 0
    var hasToc : Boolean = false
    var hasXmlV3Content : Boolean = false
    var allentities : MutableList<Entity> = mutableListOf()
    var entities: List<Entity> = listOf()
    var sections: List<Entity> = listOf()
    var bonuses: List<ReaderBonus> = listOf()
    constructor(parcel: Parcel) : this(parcel.readParcelable(DLYDataProvider::class.java.classLoader)!!) {
    }

    init {
        startParse()
    }

    override fun checkHasXmlV3Content(): Boolean = synchronized(dlyData) {
        if (!dlyData.isOpen) return false
        val xml = JNICore.getFile(dlyData.dlyArchive, "xmlcontentv3.dat")
        return xml != null && xml.isNotEmpty()
    }

    override fun zsfIsOpen(): Boolean = (zipSubFileHandle != 0L)

    override fun getSubFile(filename: String): ByteArray = synchronized(this) {
        if (zsfIsOpen()) {
            val indexSubFile = JNICore.zipSubFileGetFileIndex(zipSubFileHandle, filename)
            // A negative index means the entry is missing. That case, a closed sub-archive or a
            // null read all give an empty array.
            if (indexSubFile > -1) {
                return JNICore.zipSubFileReadFile(zipSubFileHandle, indexSubFile) ?: ByteArray(0)
            }
        }
        return ByteArray(0)
    }

    override fun open() {
        // Makes repeated calls do nothing once a handle exists.
        if (zsfIsOpen()) return
        synchronized(dlyData) {
            zipSubFileHandle = JNICore.getZipSubFile(dlyData.dlyArchive, "xmlcontentv3.dat")
            JNICore.zipSubFileOpen(zipSubFileHandle)
        }
    }

    override fun release() {
        synchronized(this) {
            if (zipSubFileHandle != 0L) {
                JNICore.releaseSubFile(zipSubFileHandle)
                zipSubFileHandle = 0
            }
            // Closes the DLYDataProvider as well, so any other holder of that same instance sees
            // it closed.
            dlyData.close()
            allentities.clear()
            entities = listOf()
            sections = listOf()
        }
    }

    fun startParse(): DlyXmlDataProvider? = synchronized(this) {
        if (checkHasXmlV3Content()) {
            open()
            hasXmlV3Content = true

            val content = getSubFile("toc.json")

            // An empty toc.json, whether missing or unreadable, switches to index.xml. Both
            // branches copy the parser's results over the current lists.
            if (content.isNotEmpty()) {
                hasToc = true
                TocParser().run {
                    parse(content)
                    this@DlyXmlDataProvider.allentities = allentities
                    this@DlyXmlDataProvider.entities = entities
                    this@DlyXmlDataProvider.sections = sections
                    this@DlyXmlDataProvider.bonuses = bonuses
                }
            } else {
                hasToc = false
                val contentXml = getSubFile("index.xml")
                IndexParser().run {
                    parse(contentXml)
                    this@DlyXmlDataProvider.allentities = allentities
                    this@DlyXmlDataProvider.entities = entities
                    this@DlyXmlDataProvider.sections = sections
                    this@DlyXmlDataProvider.bonuses = bonuses
                }
            }
            return this
        }

        // Without the sub-archive nothing is opened, and the lists keep their previous values.
        return null
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeParcelable(dlyData, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DlyXmlDataProvider> {
        override fun createFromParcel(parcel: Parcel): DlyXmlDataProvider {
            return DlyXmlDataProvider(parcel)
        }

        override fun newArray(size: Int): Array<DlyXmlDataProvider?> {
            return arrayOfNulls(size)
        }
    }
}
