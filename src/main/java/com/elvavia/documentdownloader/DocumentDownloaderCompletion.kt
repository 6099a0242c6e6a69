/*
 * Callback invoked with the downloader after every progress, finish, failure or cancel report.
 */
package com.elvavia.documentdownloader

interface DocumentDownloaderCompletion {
    fun downloadProgressCompletion(documentDownloader: DocumentDownloader)
}
