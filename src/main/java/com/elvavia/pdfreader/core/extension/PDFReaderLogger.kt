/*
 * Holds the document id that gates analytics sending, a seconds timestamp helper and the enums
 * used to build view labels.
 */
package com.elvavia.pdfreader.core.extension

import java.util.Date

class PDFReaderLogger {

    companion object {

        // -------- DataLogger ----

        var dlyDocDataID = String()
            internal set
        fun defineDlyWith(uid: String) { dlyDocDataID = uid }

        /**
         * Milliseconds divided by 1000 with integer division give whole Unix seconds, e.g. 1500 ms
         * gives 1.
         */
        fun timeStamp():Long {
            val now = Date()
            return now.time/1000
        }
    }


    enum class FileType { PDF, DLY }
    enum class XmlReader { RXE }
    enum class XmlEntity { ARTICLE }

}
