/*
 * Reports a downloader's progress to the logger and to analytics. setDwlState keeps one shared map
 * from document id to step name and republishes the whole map each time it changes.
 * context(downloader) first sends the analytics event, then turns the state into a step. When the
 * state is an error, it also sends the wrapped exception.
 */
package com.elvavia.documentdownloader

import android.util.Log

import com.elvavia.logger.DataKey
import com.elvavia.logger.Logger

import java.net.URL

internal fun Logger.Companion.setDwlState(docId: String, step: DownloaderLogger.Step?) {
    // This check runs before the lock, so repeating a step is cheap. Clearing an id that is not in
    // the map also returns here, because null equals null, so nothing is redefined.
    if (DownloaderLogger.documents[docId] == step?.name) return

    synchronized(DownloaderLogger.documents) {
        if (step != null)
            DownloaderLogger.documents[docId] = step.name
        else
            DownloaderLogger.documents.remove(docId)
        // The whole map's text, for example {7=DWL_FILE}, is redefined under IN_DOWNLOADING on
        // every change.
        Logger.define(DownloaderLogger.documents.toString(), "IN_DOWNLOADING")
    }
}

internal fun context(downloader: DocumentDownloader, step: DownloaderLogger.Step?) {
    // A DlyDownloader is identified by its info id, a URLDownloader by the last path segment of
    // its URL, and any other by its downloaded file name.
    val docId = when(downloader) {
        is DlyDownloader -> { downloader.dlyInfo.id }
        is URLDownloader -> { downloader.url.lastPathComponent }
        else -> { downloader.downloadedFilePath.lastPathComponent }
    }
    Logger.setDwlState(docId, step)
}

/**
 * Last segment of the URL path, or an empty string when there is no URL.
 */
private val URL?.lastPathComponent: String
    get() = if (this == null) "" else file.substring(file.lastIndexOf('/') + 1)

fun Logger.Companion.analyticsData(downloader: DocumentDownloader) {
    if (downloader !is DlyDownloader) return
    // A PhenixIssue with id 7 gives download_phenix++7. If an offer x is set, this becomes
    // download_phenix++7++x.
    var action = when (downloader.dlyInfo.type) {
        DocumentInformationType.LogisticienDocument -> "download++" + downloader.dlyInfo.id
        DocumentInformationType.PhenixIssue -> "download_phenix++" + downloader.dlyInfo.id
        DocumentInformationType.LogisticienDlyDocument -> "download++" + downloader.dlyInfo.id
    }
    if (downloader.offer != null) {
        action += "++" + downloader.offer
    }
    val data = HashMap<String, String>().apply {
        this[DataKey.CATEGORY.name] = "kiosk"
        this[DataKey.ACTION.name] = action
    }
    // Only NO_DOWNLOADING, HAS_BEEN_DOWNLOADED and IN_ERROR produce an event. Any other state
    // returns without sending anything.
    val name = when (downloader.state) {
        DocumentDownloader.State.NO_DOWNLOADING ->  "launched"
        DocumentDownloader.State.HAS_BEEN_DOWNLOADED -> "success"
        DocumentDownloader.State.IN_ERROR -> {
            // VALUE is 1040, 1030 or 1050 for DRM_ERROR, BAD_MD5 or OTHER_EXCEPTION. For
            // SERVER_CODE_ERROR it is the HTTP code, or 0. Any other code leaves VALUE unset.
            when (downloader.error?.downloaderErrorCode()) {
                DownloaderError.DocumentDownloaderError.DRM_ERROR -> {
                    1040
                }
                DownloaderError.DocumentDownloaderError.BAD_MD5 -> {
                    1030
                }
                DownloaderError.DocumentDownloaderError.OTHER_EXCEPTION -> {
                    1050
                }
                DownloaderError.DocumentDownloaderError.SERVER_CODE_ERROR -> {
                    downloader.error?.httpError() ?: 0
                }
                else -> null
            }?.let { status -> data[DataKey.VALUE.name] = status.toString() }

            // A cancelled download is reported as aborted. Every other error is reported as
            // errorMsg.
            if (downloader.error?.downloaderErrorCode() == DownloaderError.DocumentDownloaderError.CANCELLED)
                "aborted"
            else
                "errorMsg"
        }
        else -> return
    }
    data[DataKey.NAME.name] = name
    Log.d(this.javaClass.name, "Debug ANALYTIC DATA : $data")
    sendData(data)
    data.clear()
}

fun context(downloader: DocumentDownloader) {
    Logger.analyticsData(downloader)
    val docId = when(downloader) {
        is DlyDownloader -> { downloader.dlyInfo.id }
        is URLDownloader -> { downloader.url.lastPathComponent }
        else -> { downloader.downloadedFilePath.lastPathComponent }
    }
    // NO_DOWNLOADING maps to GET_DWL_INFO and IN_DOWNLOADING maps to DWL_FILE. Success and error
    // both remove the document from the map.
    when (downloader.state) {
        DocumentDownloader.State.NO_DOWNLOADING -> Logger.setDwlState(docId, DownloaderLogger.Step.GET_DWL_INFO)
        DocumentDownloader.State.IN_DOWNLOADING -> Logger.setDwlState(docId, DownloaderLogger.Step.DWL_FILE)
        DocumentDownloader.State.HAS_BEEN_DOWNLOADED -> Logger.setDwlState(docId,null)
        DocumentDownloader.State.IN_ERROR -> {
            // The wrapped exception is sent when one exists. Otherwise an error line is logged,
            // unless the error message is the CANCELLED name.
            downloader.error?.originalException?.let {e -> Logger.send(e)} ?: run {
                if (DownloaderError.DocumentDownloaderError.CANCELLED.name != downloader.error?.message)
                    Logger.log(Log.ERROR, "Downloader state in error but no exception object")
            }
            Logger.setDwlState(docId,null)
        }
        else -> {}
    }
}
