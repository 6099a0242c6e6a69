/*
 * Tracks bytes read against the expected content length, both starting at 0, and reports the ratio
 * as a whole percentage.
 */
package com.elvavia.documentdownloader

class DownloaderProgress {
    private var contentLength: Long = 0
    private var totalRead: Long = 0

    fun progress(): Int {
        // Integer division truncates, so 512 of 2048 gives 25. A content length of 0 makes this
        // throw ArithmeticException.
        return (totalRead * 100 / contentLength).toInt()
    }

    fun setTotalRead(totalRead: Long) {
        this.totalRead = totalRead
    }

    fun setContentLength(contentLength: Long) {
        this.contentLength = contentLength
    }
}
