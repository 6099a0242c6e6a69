/*
 * Runs a queue of download steps that subclasses fill in defineOrderingDownloadSequence, which is
 * called from init before any subclass property is initialized. start creates a fresh progress
 * object and pops the first step. Each step reports through actionProgress, through actionFinish,
 * which moves on to the next step, or through actionFailed, which empties the queue and deletes
 * the file. Every report sets state and notifies the registered listener. Cancelling while a step
 * runs only raises a flag, which nextDownloadSequence acts on at the next step boundary.
 */
package com.elvavia.documentdownloader

import com.elvavia.adeliverycore.JNICore
import com.elvavia.adeliverycore.exceptions.DeviceIdentifierException

import java.io.File
import java.net.URL

import org.json.JSONException

abstract class DocumentDownloader(val downloadedFilePath: URL) {

    private var downloadProgressCompletion: DocumentDownloaderCompletion? = null
    var progress: DownloaderProgress? = null
    var error: DownloaderError? = null
        protected set
    /**
     * Set by cancel and not reset in this class.
     */
    private var isCancelling = false
    var state: State = State.NO_DOWNLOADING
    internal var isRunning = false
    //define all sequences to downloads
    internal var orderingDownloadClosure: MutableList<DocumentDownloaderSequence> = ArrayList()
    internal var simpleFileDownloader: SimpleFileDownloader? = null

    init {
        defineOrderingDownloadSequence()
    }

    fun setDownloadProgressCompletion(downloadProgressCompletion: DocumentDownloaderCompletion?) {
        this.downloadProgressCompletion = downloadProgressCompletion
    }

    open fun start(): Boolean {
        // A second start while running, or after the queue has been drained, returns false and
        // does nothing.
        if (orderingDownloadClosure.isEmpty() || isRunning) {
            return false
        }

        progress = DownloaderProgress()
        nextDownloadSequence()
        return true
    }

    internal abstract fun defineOrderingDownloadSequence()

    fun cancel() {
        // Before start, or once the download has finished, there is nothing to cancel.
        if (state == State.HAS_BEEN_DOWNLOADED || (state == State.NO_DOWNLOADING && !isRunning)) return
        // Cancelling the inner file downloader lets a running step end early, so control comes
        // back to nextDownloadSequence.
        isCancelling = true
        simpleFileDownloader?.cancel()

        if (!isRunning) {
            // if running, the cancellation is handled by nextDownloadSequence
            orderingDownloadClosure.clear()
            // With no step running, no later nextDownloadSequence call would see the flag, so
            // cancellation is completed here instead.
            hasBeenCancelled()
        }
    }

    fun cancellable(): Boolean {
        // During CHECKING_VALIDITY the downloader reports itself as not cancellable.
        return state != State.CHECKING_VALIDITY
    }

    open fun deinit() {
        clearAttributes()
        downloadProgressCompletion = null
        progress = null
        error = null
    }

    private fun hasBeenCancelled() {
        state = State.IN_ERROR
        error = DownloaderError(
            DownloaderError.DocumentDownloaderError.CANCELLED.name,
            "Has been cancelled"
        )
        deleteFile()
        orderingDownloadClosure.clear()
        callCompletion()
    }

    internal fun nextDownloadSequence() {

        // Stops on an empty queue, an error state or a pending cancel; only the cancel case
        // notifies the listener from here.
        if (orderingDownloadClosure.isEmpty() || state == State.IN_ERROR || isCancelling) {
            isRunning = false
            if (isCancelling) {
                hasBeenCancelled()
            }
            return
        }

        isRunning = true
        // Removing the head means each step runs at most once.
        val sequence = orderingDownloadClosure.removeAt(0)

        sequence.downloadSequence()
    }

    private fun callCompletion() {
        context(this)
        downloadProgressCompletion?.downloadProgressCompletion(this)
    }

    /**
     * Sets the final state, notifies the listener and runs the next sequence.
     * @param state
     */
    protected fun actionFinish(state: State) {
        this.state = state
        callCompletion()
        // The listener sees the finishing state before the next step starts.
        nextDownloadSequence()
    }

    protected fun actionProgress(state: State, downloaderprogress: DownloaderProgress) {
        this.state = state
        progress = downloaderprogress

        callCompletion()
    }

    protected fun actionFailed(state: State, downloadererror: DownloaderError) {
        this.state = state
        error = downloadererror
        orderingDownloadClosure.clear()
        clearAttributes()
        deleteFile()

        callCompletion()
    }

    private fun deleteFile() {
        val file = File(downloadedFilePath.path)
        if (file.exists()) {
            // The file is renamed to its path plus a millisecond timestamp before deletion, for
            // example doc.dly to doc.dly12345. If the rename fails, nothing is deleted.
            val todelete = File(file.absolutePath + System.currentTimeMillis())
            if (file.renameTo(todelete)) {
                todelete.delete()
            }
        }
    }

    protected abstract fun clearAttributes()

    enum class State {
        NO_DOWNLOADING, PREPARE_DOWNLOADING, IN_DOWNLOADING, CHECKING_VALIDITY, HAS_BEEN_DOWNLOADED, IN_ERROR
    }

    internal interface DocumentDownloaderSequence {
        fun downloadSequence()
    }

    companion object {

        @Throws(DeviceIdentifierException::class, JSONException::class)
        fun deviceToken(deviceId: String?): String? {
            return JNICore.deviceToken(deviceId)
        }
    }
}
