/*
 * Downloads a single URL into downloadedFilePath as a one-step DocumentDownloader sequence. The
 * step creates a SimpleFileDownloader and forwards its progress, failure and finish callbacks to
 * the base actions with matching states. It then starts the downloader.
 */
package com.elvavia.documentdownloader

import java.net.URL

class URLDownloader(val url: URL, downloadedFilePath: URL) : DocumentDownloader(downloadedFilePath) {

    // MARK: - Override Document life
    override fun defineOrderingDownloadSequence() {
        // The sequence holds only this one step.
        orderingDownloadClosure.add(URLDownloadFile())
    }

    override fun clearAttributes() {
        simpleFileDownloader?.deinit()
        simpleFileDownloader = null
    }

    inner class URLDownloadFile : DocumentDownloaderSequence {
        override fun  downloadSequence() {
            state = State.IN_DOWNLOADING
            simpleFileDownloader = SimpleFileDownloader(url, downloadedFilePath)
            simpleFileDownloader!!.setCallbackCompletion(object : Request.RequestCallCompletion {
                override fun callProgressCompletion(progress: DownloaderProgress) {
                    actionProgress(State.IN_DOWNLOADING, progress)
                }

                override fun callFailCompletion(error: DownloaderError) {
                    actionFailed(State.IN_ERROR, error)
                }

                override fun callFinishCompletion() {
                    actionFinish(State.HAS_BEEN_DOWNLOADED)
                    // The downloader is released only after a finish. Failures leave it set until
                    // clearAttributes runs elsewhere.
                    clearAttributes()
                }

            })

            simpleFileDownloader?.start()
            context(this@URLDownloader)
        }
    }
}
