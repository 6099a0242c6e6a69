package com.elvavia.pdfreader.core.model.xml

import com.elvavia.pdfreader.core.TocSize

/**
 * A TOC screen: its size, the css rule that gives its background, the background colour and the
 * entity chosen in it.
 */
class TocModel(val tocSize: TocSize, val cssName: String, var backgroundColor: Int) {
    /**
     * Null until an entity is chosen.
     */
    var entityId: String? = null
}
