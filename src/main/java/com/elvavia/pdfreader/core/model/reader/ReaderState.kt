package com.elvavia.pdfreader.core.model.reader

import com.elvavia.pdfreader.core.InfosForLogger
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.model.xml.Entity

/**
 * What the reader shows at one moment: the visible PDF page indexes, their labels, the mode and
 * the article entity in view.
 */
class ReaderState(val pages: List<Int>, val views: List<String>, val mode: ModeType, val entity: Entity?) {

    /**
     * The logger gets the page labels in views, not the indexes in pages.
     */
    fun infosForLogger() = InfosForLogger(page = views, mode = mode, entity = entity)
}
