/*
 * Saves an HTTP response body to the local file at localUrl's path and reports each outcome
 * through the completion callback. getRequest builds the request. processResponse opens a buffered
 * sink on the file and hands it to saveFile, which copies the body in chunks of up to 65 KiB.
 * After each chunk saveFile reports progress. Two pieces of state are shared with the loop. The
 * isCancelling flag, set by cancel, is checked after each read. The headers field is filled from
 * the response before the copy starts.
 */
package com.elvavia.documentdownloader

import java.io.File
import java.io.IOException
import java.net.URL

import okhttp3.Headers
import okhttp3.Response

import okio.BufferedSink
import okio.buffer
import okio.sink

internal class SimpleFileDownloader(url: URL, downloadedFilePath: URL) : com.elvavia.documentdownloader.Request(url, downloadedFilePath) {
    /**
     * Set only once saveFile runs. Reading it earlier throws, as it is lateinit.
     */
    lateinit var headers: Headers
        private set

    override fun cancel() {
        // This only raises the flag. The copy loop notices it after its next read, so the download
        // stops at a chunk boundary, not at once.
        isCancelling = true
    }

    override fun deinit() {
        // With completion null, every later completion?. call in this class does nothing.
        completion = null
        file = null
        super.deinit()
    }

    /**
     * The builder's default method is used, with no extra headers.
     */
    override fun getRequest(url: URL): okhttp3.Request {
        return okhttp3.Request.Builder()
                .url(url)
                .build()
    }

    private var file: File? = null

    override fun processResponse(response: Response) {
        // localUrl must already be set, because the !! throws otherwise.
        file = File(localUrl!!.path)
        var sink: BufferedSink? = null

        try {
            sink = file!!.sink().buffer()
            saveFile(response, sink)


        } catch (exception: IOException) {
            // Opening or writing the file fails here with OTHER_EXCEPTION, and the exception is
            // attached.
            completion?.let {
                val error = DownloaderError(DownloaderError.DocumentDownloaderError.OTHER_EXCEPTION.name, exception)
                it.callFailCompletion(error)
            }
        } catch (exception: OutOfMemoryError) {
            completion?.let {
                val error = DownloaderError(DownloaderError.DocumentDownloaderError.OTHER_EXCEPTION.name, exception.localizedMessage)
                it.callFailCompletion(error)
            }
        } finally {
            try {
                // A failure while closing is ignored, so it never adds a second result.
                sink?.close()
            } catch (e: IOException) {
            }

        }
    }

    // Copy file to the appropriate location.
    @Throws(IOException::class)
    private fun saveFile(response: Response, sink: BufferedSink) {

        // 65 × 1024 = 66560 bytes at most per read.
        val bufferSize = 65L * 1024L
        headers = response.headers
        val responseBody = response.body
        val downloaderProgress = DownloaderProgress()
        downloaderProgress.setContentLength(responseBody!!.contentLength())
        // An empty body is reported as a failure, and the file is left empty.
        if(responseBody.contentLength() == 0L) {
            val error = DownloaderError(DownloaderError.DocumentDownloaderError.OTHER_EXCEPTION.name, "Response Boby null")
            completion?.callFailCompletion(error)
            return
        }

        var totalRead = 0L
        val source = responseBody.source()
        var lengthRead = source.read(sink.buffer, bufferSize)
        while (lengthRead > 0) {
            totalRead += lengthRead
            // Writes the full segments to the file, so the buffer never holds the whole download.
            sink.emitCompleteSegments()
            lengthRead = source.read(sink.buffer, bufferSize)
            if (!isCancelling) {
                downloaderProgress.setTotalRead(totalRead)
                // Only progress values up to 100 are passed on.
                if (downloaderProgress.progress() <= 100) {
                    completion?.callProgressCompletion(downloaderProgress)
                }


            } else {
                val error = DownloaderError(DownloaderError.DocumentDownloaderError.CANCELLED.name, "Download is Cancelled")
                completion?.callFailCompletion(error)
                break
            }

        }


        // Writes the last, partial segment that emitCompleteSegments left in the buffer.
        sink.flush()
        source.buffer.readUnsafe()
        source.buffer.clear()
        source.close()
        // Finish is signalled only when progress() equals exactly 100.
        if(downloaderProgress.progress() == 100) {
            completion?.callFinishCompletion()
        }

    }

}
