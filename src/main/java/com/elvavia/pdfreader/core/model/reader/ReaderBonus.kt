package com.elvavia.pdfreader.core.model.reader

import org.json.JSONObject

/**
 * A bonus of the toc.json ("bonus" array): its json fields (a json null as JSONObject.NULL, the
 * form the bonus delegate takes) and the 0-based PDF pages it belongs to.
 */
class ReaderBonus(json: Map<String, Any?>, val pdfIndex: List<Int>) {
    /**
     * Keys stay as given. Each null value becomes JSONObject.NULL, so the map never holds a Kotlin
     * null.
     */
    val bonus: Map<String, Any> = json.mapValues { it.value ?: JSONObject.NULL }
}
