/*
 * Maps a file extension to a MIME type by lowercasing it with the default locale and looking it up
 * in a fixed table, falling back to the table's default entry.
 */
package com.elvavia.pdfreader.core.provider.xml

import java.util.Locale

class HttpTools {
    companion object {
        private val mimeTypesByExtension: Map<String, String> = mapOf(
            "js" to "application/javascript",
            "xhtml" to "application/xhtml+xml",
            "xml" to "text/xml",
            "html" to "text/html",
            "htm" to "text/html",
            "gif" to "image/gif",
            "jpg" to "image/jpeg",
            "jpeg" to "image/jpeg",
            "png" to "image/png",
            "css" to "text/css",
            "woff" to "application/font-woff",
            "ttf" to "application/font-ttf",
            "otf" to "application/font-otf",
            "txt" to "text/plain",
            "svg" to "image/svg+xml",
            "mp4" to "video/mp4",
            "mp3" to "audio/mp3",
            "json" to "application/json",
            "ncx" to "application/x-dtbncx+xml",
            "default" to "application/octet-stream"
        )

        fun mimeTypeFromFileExtension(extensionStr: String): String = with (extensionStr.lowercase(Locale.getDefault())) {
            // For PNG the lookup key is png, which gives image/png. An unlisted extension such as
            // webp, or the key default itself, gives application/octet-stream.
            return mimeTypesByExtension.get(this) ?: mimeTypesByExtension.getValue("default")
        }
    }
}
