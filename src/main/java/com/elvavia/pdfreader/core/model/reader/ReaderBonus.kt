package com.elvavia.pdfreader.core.model.reader

/**
 * A bonus of the toc.json ("bonus" array): its json fields and the 0-based PDF pages it belongs to.
 */
class ReaderBonus(val bonus: Map<String, Any?>, val pdfIndex: List<Int>)
