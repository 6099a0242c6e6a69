/*
 * Builds analytics records for reader activity and hands them to Logger. Each extension on
 * Logger.Companion either fills the fixed document keys (labels, page, type, section, timestamp,
 * action), using the string null for absent values, and passes them to sendLogData, or composes a
 * context label for define. sendLogData drops every record until PDFReaderLogger.defineDlyWith has
 * set a non-empty document id.
 */
package com.elvavia.pdfreader.core.extension

import com.elvavia.logger.DataKey
import com.elvavia.logger.DocumentDataKey
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.InfosForLogger
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.model.xml.Entity

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The map is copied, tagged with category reader and the document id, and sent from a GlobalScope
 * coroutine on the IO dispatcher, so callers never wait; the id is read again inside the
 * coroutine, so the value sent is whatever it holds when the coroutine runs.
 */
@OptIn(DelicateCoroutinesApi::class)
private fun sendLogData(map: Map<String, String>) {
    if (!PDFReaderLogger.dlyDocDataID.isNullOrEmpty()) {
        GlobalScope.launch(Dispatchers.IO) {
            val data = HashMap<String, String>()
            data.putAll(map)
            data[DataKey.CATEGORY.name] = "reader"
            data[DocumentDataKey.UID.name] = PDFReaderLogger.dlyDocDataID
            Logger.sendData(data)
        }
    }
}

// -------------- #  open/close reader

fun Logger.Companion.openReader() {
    // Open events carry the current time in seconds, while close events send null as their
    // timestamp; every other key is null.
    val eventAttr:Map<String, String> = mapOf(
        DocumentDataKey.LABELS.name to "null",
        DocumentDataKey.PAGE.name to "null",
        DocumentDataKey.TYPE.name to "null",
        DocumentDataKey.SECTION.name to "null",
        DocumentDataKey.TIMESTAMP.name to "${PDFReaderLogger.timeStamp()}",
        DataKey.ACTION.name to "open"
    )
    sendLogData(eventAttr)
}

fun Logger.Companion.closeReader() {
    val eventAttr:Map<String, String> = mapOf(
        DocumentDataKey.LABELS.name to "null",
        DocumentDataKey.PAGE.name to "null",
        DocumentDataKey.TYPE.name to "null",
        DocumentDataKey.SECTION.name to "null",
        DocumentDataKey.TIMESTAMP.name to "null",
        DataKey.ACTION.name to "close"
    )
    sendLogData(eventAttr)
    // After the close event, both the READER_VIEW and READING_DOCUMENT contexts get an empty label
    // through define.
    this.define("", "READER_VIEW")
    this.define("", "READING_DOCUMENT")
}

// -------------- #  document - context

fun Logger.Companion.defineDocContext(type:PDFReaderLogger.FileType, id:String?) {
    // A null id counts as leaving the document: a close event is sent and both contexts are
    // emptied.
    if (id == null) {
        closeReader()
        return
    } else {
        // For example FileType.DLY with id 42 gives the label DLY_42.
        val label = "${type.name}_${id}"
        this.define(label, "READING_DOCUMENT")
    }
}

fun Logger.Companion.definePDFViewContext(sendInfos: InfosForLogger) {
    val entity = sendInfos.entity
    val section = entity?.section ?: "null"
    // Covers both a missing entity and an empty section, e.g. a section of "" is sent as null.
    val sec = if(section.isNullOrEmpty()) "null" else section
    // One open_page event per page in the list, with the page string used as both label and page;
    // an empty list sends nothing.
    for (page in sendInfos.page) {
        val eventAttr:Map<String, String> = mapOf(
            DocumentDataKey.LABELS.name to page,
            DocumentDataKey.PAGE.name to page,
            DocumentDataKey.TYPE.name to sendInfos.orientation,
            DocumentDataKey.SECTION.name to sec,
            DocumentDataKey.TIMESTAMP.name to "${PDFReaderLogger.timeStamp()}",
            DataKey.ACTION.name to "open_page"
        )
        sendLogData(eventAttr)
    }
}

fun Logger.Companion.definePDFViewContext(page:String, zoom: Float) {
    // For example page 3 at zoom 1.5 gives PDF_page_3_x1.5.
    val label = "PDF_page_${page}_x${zoom}"
    this.define(label, "READER_VIEW")
}


// -------------- # article / xml context

fun Logger.Companion.defineXMLViewContext( reader: PDFReaderLogger.XmlReader, xmlEntity: PDFReaderLogger.XmlEntity, identifier: String) {
    // For example RXE, ARTICLE and id a1 give XML_RXE_ARTICLE_a1.
    val label = "XML_${reader.name}_${xmlEntity.name}_${identifier}"
    this.define(label, "READER_VIEW")
}

fun Logger.Companion.defineXMLViewContext(entity:Entity) {
    val label = entity.title
    val llabel = if(label.isNullOrEmpty()) "null" else label
    // Only the entity's first page is reported; an empty page list yields null.
    val page = entity.page.firstOrNull()
    val pager = if(page==null) "null" else page
    val section = entity.section
    val sec = if(section.isNullOrEmpty()) "null" else section
    val eventAttr:Map<String, String> = mapOf(
        DocumentDataKey.LABELS.name to llabel,
        DocumentDataKey.PAGE.name to "$pager",
        DocumentDataKey.TYPE.name to "null",
        DocumentDataKey.SECTION.name to sec,
        DocumentDataKey.TIMESTAMP.name to "${PDFReaderLogger.timeStamp()}",
        DataKey.ACTION.name to "open_article"
    )
    sendLogData(eventAttr)
}

fun Logger.Companion.dispatchReadingInformationForDataLogger(sendInfos: InfosForLogger) {
    val entity = sendInfos.entity
    val mode = sendInfos.mode
    // PDF mode logs page events; any other mode logs an article event, or nothing when the entity
    // is null.
    when(mode) {
        ModeType.PDF -> definePDFViewContext(sendInfos)
        else -> {
            entity?.let {
                defineXMLViewContext(it)
            }
        }
    }
}

// -------------- # click

fun Logger.Companion.event(label: String, sendInfos: InfosForLogger, type: String, action: String) {
    val entity = sendInfos.entity
    var section = entity?.section
    // Null or empty sections become the string null, and an empty page list gives page null.
    section = section?.takeIf { it.isNotEmpty() } ?: "null"
    val page = sendInfos.page.firstOrNull() ?: "null"

    val eventAttr:Map<String, String> = mapOf(
        DocumentDataKey.LABELS.name to label,
        DocumentDataKey.PAGE.name to page,
        DocumentDataKey.TYPE.name to type,
        DocumentDataKey.SECTION.name to section,
        DocumentDataKey.TIMESTAMP.name to "${PDFReaderLogger.timeStamp()}",
        DataKey.ACTION.name to action
    )
    sendLogData(eventAttr)
}

fun Logger.Companion.event(label: String, entity: Entity?, type: String, action: String) {
    var section = entity?.section
    section = section?.takeIf { it.isNotEmpty() } ?: "null"
    val firstPage = entity?.page?.firstOrNull()
    // Unlike the overload above, the page comes from the entity itself; a null entity sends null
    // for both section and page.
    val page = firstPage?.let { "$firstPage" } ?: "null"

    val eventAttr:Map<String, String> = mapOf(
        DocumentDataKey.LABELS.name to label,
        DocumentDataKey.PAGE.name to page,
        DocumentDataKey.TYPE.name to type,
        DocumentDataKey.SECTION.name to "$section",
        DocumentDataKey.TIMESTAMP.name to "${PDFReaderLogger.timeStamp()}",
        DataKey.ACTION.name to action
    )
    sendLogData(eventAttr)
}
