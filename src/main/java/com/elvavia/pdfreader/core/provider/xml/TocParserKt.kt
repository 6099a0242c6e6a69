package com.elvavia.pdfreader.core.provider.xml

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Lets JSONArray be used in for-loops; every element must be a JSONObject or the cast throws.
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

/**
 * Elements are read through their string form, so "7" and 7 both give 7 while 7.5 throws
 * NumberFormatException.
 */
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
        // pdfPages is converted to a Kotlin list here so later code can cast it to a list of
        // numbers instead of a JSONArray.
        val value= if (key == "pdfPages") (get(key) as JSONArray).toIntArray() else this[key]
        map[key] = value
    }
    return map
}
