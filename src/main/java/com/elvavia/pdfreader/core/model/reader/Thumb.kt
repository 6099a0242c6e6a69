package com.elvavia.pdfreader.core.model.reader

import java.util.UUID

/**
 * One cell of the split view: page label, page index and whether the page has a bookmark.
 */
class Thumb(val uuid: UUID, val label: String, val pageIndex: Int, val hasBookmark: Boolean)
