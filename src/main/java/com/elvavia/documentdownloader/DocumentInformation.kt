/*
 * Mutable record naming a document by type and id, with optional pub and service values.
 */
package com.elvavia.documentdownloader

data class DocumentInformation(
    var type: DocumentInformationType,
    var id: String,
    var pub: String?,
    var service: String?
)
