/*
 * Keys for a document's labels, type, section, page, timestamp and UID.
 */
package com.elvavia.logger

enum class DocumentDataKey {
    LABELS,
    TYPE,
    SECTION,
    PAGE,
    TIMESTAMP,
    UID
}
