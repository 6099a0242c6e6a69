/*
 * Error whose message is the name of a DocumentDownloaderError constant. downloaderErrorCode
 * parses that name back, and getLocalizedMessage maps it to a string resource through the native
 * global context. Each constructor sets one of info, a wrapped exception or an HTTP code; httpCode
 * stays 0 unless the three-argument constructor is used.
 */
package com.elvavia.documentdownloader

import android.content.Context

import androidx.annotation.StringRes

import com.elvavia.adeliverycore.JNICore

class DownloaderError : Error {
    val info: String?
    private val httpCode: Int
    val originalException: Exception?


    constructor(message: String, info: String?) : super(message) {
        this.info = info
        originalException = null
        httpCode = 0
    }

    constructor(message: String, exception: Exception) : super(message) {
        info = null
        httpCode = 0
        originalException = exception
    }

    constructor(message: String, info: String?, httpcode: Int) : super(message) {
        this.info = info
        httpCode = httpcode
        originalException = null
    }

    fun httpError(): Int {
        return httpCode
    }

    fun downloaderErrorCode(): DocumentDownloaderError {
        // valueOf throws IllegalArgumentException when the message is not exactly a constant name,
        // and so does everything built on this method.
        return DocumentDownloaderError.valueOf(message!!)
    }

    override fun getLocalizedMessage(): String {
            val context = JNICore.getGlobalContext() as Context
            val errorMessage = context.getString(resId)
            // For example, SERVER_CODE_ERROR with HTTP code 404 yields the resource text followed
            // by " : 404".
            return if (downloaderErrorCode() == DocumentDownloaderError.SERVER_CODE_ERROR) "$errorMessage : ${httpError()}"
            else errorMessage
        }

    @get:StringRes
    private val resId: Int
        get() = when (downloaderErrorCode()) {
            DocumentDownloaderError.SERVER_CODE_ERROR -> R.string.DOWNLOADER_ERROR_SERVERCODE
            DocumentDownloaderError.OTHER_EXCEPTION -> R.string.DOWNLOADER_ERROR_OTHERERROR
            DocumentDownloaderError.BAD_MD5 -> R.string.DOWNLOADER_ERROR_BADMD5
            DocumentDownloaderError.DRM_ERROR -> R.string.DOWNLOADER_ERROR_BADDRM
            DocumentDownloaderError.CANCELLED -> R.string.DOWNLOADER_ERROR_CANCELLED
            else -> R.string.DOWNLOADER_ERROR_DEFAULT
        }

    enum class DocumentDownloaderError {
        CANCELLED,
        SERVER_CODE_ERROR,
        OTHER_EXCEPTION,
        BAD_MD5,
        DRM_ERROR
    }
}
