/*
 * Tracks a current position among a DlyXmlDataProvider's entities and maps PDF page indexes to
 * entities. currentEntityIndex is clamped to the entity range and published through a LiveData.
 * Setting currentPdfPageIndex moves it to the first entity on that page, and reading it returns
 * the current entity's first page. Table-of-contents JSON and images come from the provider's
 * sub-files. Parceling writes only the provider and theme URI, so a recreated instance starts at
 * entity 0.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.model.xml.ImageInfos
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider
import org.json.JSONArray

class RxeViewModel(val provider: DlyXmlDataProvider, val theme: Uri) :
        ViewModel(),
        Parcelable {

    private val entityIndexLiveData = MutableLiveData(0)

    /**
     * With no entities this is -1.
     */
    var maxEntityIndex = provider.entities.size.dec()

    var currentEntityIndex = 0
        set(value) {
            // The upper bound is checked first: with 10 entities, 12 becomes 9; with none, 5
            // becomes -1 while -3 becomes 0.
            field = when {
                value > maxEntityIndex -> maxEntityIndex
                value < 0 -> 0
                else -> value
            }
            entityIndexLiveData.value = field
        }

    fun currentEntityIndex(): LiveData<Int> {
        return entityIndexLiveData
    }

    /**
     * The getter ignores the backing field and returns 0 when there are no entities or the current
     * entity lists no pages.
     */
    var currentPdfPageIndex = 0
        get() {
            if (provider.entities.isNotEmpty()) {
                provider.entities[currentEntityIndex].pageIndex.let {
                    if (it.isNotEmpty()) return it.first()
                }
            }

            return 0
        }
        set(value) {
            // Picks the first matching entity in provider order; if no entity lists this page, the
            // entity index is left as it was.
            entitiesAt(setOf(value)).let {
                if (it.isNotEmpty()) currentEntityIndex = it.first().entityIndex
            }

            field = value
        }

    override fun describeContents(): Int = 0

    /**
     * Current indexes are not written, so they reset on restore.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeParcelable(provider, flags)
            writeParcelable(theme, flags)
        }
    }

    /**
     * An entity matches when any one of its pages is in the requested set.
     */
    fun entitiesAt(pdfIndexes: Set<Int>) = provider.entities.filter {
        pdfIndexes.intersect(it.pageIndex.toSet()).isNotEmpty()
    }

    fun entity(identifier: String) = provider.entities.filter {
        it.id == identifier
    }.getOrNull(0)

    /**
     * Clamps like the currentEntityIndex setter but never changes the current position.
     */
    fun entityAt(index: Int): Entity? {
        val selectedIndex = when {
            index < 0 -> 0
            index > maxEntityIndex -> maxEntityIndex
            else -> index
        }

        // Only an empty list (maxEntityIndex -1) yields null.
        return if (maxEntityIndex >= 0 && selectedIndex < provider.entities.size) {
            provider.entities[selectedIndex]
        } else {
            null
        }
    }

    fun entityCount(pdfIndexes: Set<Int>) = entitiesAt(pdfIndexes).size

    /**
     * Wraps a JSONArray built from each matching entity's toMap() under an entities key; an empty
     * page set gives an empty array.
     */
    fun filteredToc(pageIndexes: Set<Int>): String {
        val entities = provider.entities.filter {
            // Matches only on an entity's first page; an entity with no pages never matches.
            pageIndexes.isNotEmpty() && it.pageIndex.firstOrNull() in pageIndexes
        }

        val tocMap = entities.map { it.toMap() }

        return """{entities:${JSONArray(tocMap)}}"""
    }

    /**
     * Returns null when the provider has no TOC flag or toc.json is empty; the bytes are decoded
     * as UTF-8.
     */
    fun getToc() = if (provider.hasToc) {
        provider.getSubFile("toc.json")
                .takeIf { it.isNotEmpty() }
                ?.let { String(it) }
    } else null

    val numbersOfEntities: Int
        get() = provider.entities.size

    fun imageForXmlArchive(imageInfos: ImageInfos): ByteArray? {
        val path = imageInfos.src ?: return null

        return if (provider.checkHasXmlV3Content()) {
            // Maps the API image path into the archive, so
            // "/api/document/current/xmlv3/image/a.png" is read as "/Images/a.png".
            provider.getSubFile(path.replace("/api/document/current/xmlv3/image", "/Images"))
        } else {
            null
        }
    }

    companion object CREATOR : Parcelable.Creator<RxeViewModel> {

        override fun createFromParcel(parcel: Parcel): RxeViewModel {
            val provider = parcel.readParcelable<DlyXmlDataProvider>(
                    RxeViewModel::class.java.classLoader
            )

            val theme = parcel.readParcelable<Uri>(
                    RxeViewModel::class.java.classLoader
            )

            // The non-null assertions throw if either value was missing from the parcel.
            return RxeViewModel(provider!!, theme!!)
        }

        override fun newArray(size: Int): Array<RxeViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
