/*
 * Turns a UTF-8 JSON table of contents into Entity and ReaderBonus objects held in the lists
 * inherited from XMLV3Parser. parse decodes the bytes, turns the "entities" array into key maps
 * through the JSONArray extensions below, builds entities with setEntities, copies them into
 * entities, numbers them with mapIndex and marks section starts with setSections. It then builds
 * bonuses from the "bonus" array. A JSONException is logged, and lists filled before the failure
 * stay filled.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.util.Log
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.model.reader.ReaderBonus
import com.elvavia.pdfreader.core.model.xml.Entity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * parse and compile informations from a json
 *
 * @suppress
 */
internal class TocParser : XMLV3Parser() {

    fun parse(jsonData: ByteArray) {
        val bufferString = String(jsonData, Charsets.UTF_8)
        try {
            val jObject = JSONObject(bufferString)
            val arrayEntities = jObject.getJSONArray("entities").toArraylist()
            setEntities(arrayEntities)
            // allentities is appended to and never reset here, so a second parse without release
            // keeps the earlier entities as well.
            entities.addAll(allentities)
            // Indexing and section detection both depend on the order of entities, so they must
            // run after it is filled.
            mapIndex()
            setSections()
            val mutBonus: ArrayList<ReaderBonus> = ArrayList()
            val jsonBonus = jObject.getJSONArray("bonus")
            // A bonus without pdfPages points at page 0, and pdfPages [3, 4] becomes [2, 3].
            jsonBonus.toArraylist().forEach {
                // PDF pages are 1-based in the json, stored 0-based
                val p = it["pdfPages"]?.let { list ->
                     (list as MutableList<Number>).map { i -> i.toInt()-1 }
                }?:listOf(0)
                mutBonus.add(ReaderBonus(it, p))
            }
            // The whole bonus list is replaced rather than merged.
            bonuses = mutBonus
        } catch (e: JSONException) {
            Logger.log(Log.ERROR, e.localizedMessage!!)
        }
    }

    /**
     * A missing key yields the text "null" through toString, while firstImage stays null when
     * absent, which drives both image flags.
     */
    fun setEntities(arrayList: ArrayList<MutableMap<String, Any?>>) {
        arrayList.forEach {
            val entity = Entity().apply {
                this.id = it["id"].toString()
                this.creator = it["creator"].toString()
                this.section = it["section"].toString()
                this.title = it["title"].toString()
                this.type = it["type"].toString()
                this.pageHeight = 1F
                this.pageWidth = 1F
                this.firstImage = it["firstImage"]?.toString()
                this.hasItemImage = this.firstImage != null
                this.hasZonesForItemImage = this.hasItemImage
                // The surface is read from its string form, and 0 is used when the key is absent.
                this.sumSurfaceEntity = it["firstImageSurface"]?.toString()?.toFloat() ?: 0F
                this.firstImageSurface = this.sumSurfaceEntity
                it["pdfPages"]?.also { pages -> this.page = pages as MutableList<Int> }
                // pageIndex is the 0-based copy of the 1-based pages, so [1, 2] becomes [0, 1].
                // When pdfPages is absent, it derives from the page value the Entity starts with.
                this.pageIndex = this.page.map { n -> n-1 }
            }
            allentities.add(entity)
        }
    }
}

/**
 * Lets a for loop walk a JSONArray. Every element is cast to JSONObject.
 */
operator fun JSONArray.iterator(): Iterator<JSONObject> =
    (0 until length()).asSequence().map { get(it) as JSONObject }.iterator()

@Throws(JSONException::class)
fun JSONArray.toArraylist(): ArrayList<MutableMap<String, Any?>> {
    val loadedList: ArrayList<MutableMap<String, Any?>> = ArrayList()
    for (item in this) {
        loadedList.add(item.toMutableMap())
    }
    return loadedList
}

@Throws(JSONException::class)
fun JSONArray.toIntArray(): List<Int> {
    val result: MutableList<Int> = ArrayList()
    for (i in 0 until this.length()) {
        result.add(this[i].toString().toInt())
    }
    return result
}

@Throws(JSONException::class)
fun JSONObject.toMutableMap(): MutableMap<String, Any?> {
    val keys = this.keys()
    val map: MutableMap<String, Any?> = mutableMapOf()
    while (keys.hasNext()) {
        val key = keys.next()
        // Only pdfPages is converted. Other values keep their org.json types, so nested arrays or
        // objects stay JSONArray or JSONObject.
        val value= if (key == "pdfPages") (get(key) as JSONArray).toIntArray() else this[key]
        map[key] = value
    }
    return map
}
