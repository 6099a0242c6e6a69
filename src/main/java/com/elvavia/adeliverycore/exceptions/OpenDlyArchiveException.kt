/*
 * Signals failure to open an archive and may carry an OpeningResult. Only the two-argument
 * constructor sets result; the other two constructors leave it null.
 */
package com.elvavia.adeliverycore.exceptions

import com.elvavia.adeliverycore.OpeningResult

class OpenDlyArchiveException : Exception {
    val result: OpeningResult?

    constructor(detailMessage: String) : super(detailMessage) {
        result = null
    }
    constructor(detailMessage: String, result: OpeningResult) : super(detailMessage) {
        this.result = result
    }
    constructor(e: Exception) : super(e) {
        result = null
    }

    companion object {
        private const val serialVersionUID = 2265148124722157976L
    }
}
