/*
 * File-name pieces for bookmarks: thumbnail folder, CSV file, thumbnail extension.
 */
package com.elvavia.pdfreader.core

enum class BookMarkFile(val value: String) {
    THUMB_FOLDER("bookmark_thumbs"),
    BOOKMARK_CVS_FILE("ElvaviaBookmarksProvider.csv"),
    THUMB_EXT(".jpeg")
}
