/*
 * Names the download steps and keeps one process-wide mutable string map in the companion, shared
 * by every user of the class.
 */
package com.elvavia.documentdownloader

import java.util.HashMap

internal class DownloaderLogger {

    enum class Step {
        GET_DWL_INFO,
        DWL_FILE,
        CHECK_MD5,
        DWL_DRM,
        ASSEMBLING
    }

    companion object {

        const val IN_DOWNLOADING = "IN_DOWNLOADING"

        internal var documents = HashMap<String, String>()
    }
}
