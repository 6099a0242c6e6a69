package com.elvavia.documentdownloader

import android.content.ContentValues

import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Custom request to simplify post.
 *
 * @property postContent String?
 * @property headers ContentValues?
 */
internal class PostRequest(url: URL, downloadedFilePath : URL?) : Request( url, downloadedFilePath) {

    /* PRIVATE VARIABLES */

    /**
     * Content for the POST request.
     */
    private var postContent: String? = null

    /**
     * Headers for the request.
     */
    private var headers: ContentValues? = ContentValues()

    /**
     * Response from the server.
     */
    var serverResponse: ResponseBody? = null
        private set

    /* INITIALIZER */
    init {
        // Read and write get 60 seconds because POST bodies and server answers may be slow; the
        // connect timeout is set by start.
        client.readTimeout(NumberConst.SOIXANTE.toLong(), TimeUnit.SECONDS)
        client.writeTimeout(NumberConst.SOIXANTE.toLong(), TimeUnit.SECONDS)
        postContent = null
    }

    /* PROCESS METHODS */
    @Throws(IOException::class)
    override fun processResponse(response: Response) {
        handleResponse(response)
    }

    fun post(content: String) {
        postContent = content
    }

    /**
     * Create custom request for POST with headers.
     *
     * @param url URL
     * @return okhttp3.Request
     */

    override fun getRequest(url: URL): okhttp3.Request {
        // post must be called before start, otherwise the non-null assertion throws when the
        // request is built.
        val bytes = postContent!!.toByteArray()
        val body = bytes.toRequestBody("application/json".toMediaTypeOrNull(), 0, bytes.size)
        val builder = okhttp3.Request.Builder().url(url).post(body)
        // Fails if deinit already ran, because headers is then null.
        for (key in headers!!.keySet()) {
            builder.addHeader(key, headers!!.getAsString(key))
        }
        return builder.build()
    }

    /**
     * Parse the response from the server.
     *
     * @param response Response
     */
    @Throws(IOException::class)
    fun handleResponse(response: Response) {
        // A cancelled request closes the body and reports neither success nor failure, so the
        // caller receives no callback.
        if (isCancelling) {
            response.body?.close()
        } else {
            if (response.code == 200) {
                // The body is closed right after the finish callback, so serverResponse can only
                // be read inside that callback.
                serverResponse = response.body
                completion?.callFinishCompletion()
                response.body?.close()
            } else {
                // Reached only when processResponse is called directly; through start, non-200
                // codes are handled by the base callback.
                completion?.callFailCompletion(DownloaderError(DownloaderError.DocumentDownloaderError.SERVER_CODE_ERROR.name, response.body?.toString(), response.code))
            }
        }
    }

    /**
     * Adds headers to the request
     *
     * @param contentValues ContentValues
     */
    fun setHeaders(contentValues: ContentValues) {
        // Replaces the default empty headers instead of merging them.
        headers = contentValues
    }

    /**
     * Marks the request as cancelled.
     */
    override fun cancel() {
        isCancelling = true
    }

    override fun deinit() {
        headers?.clear()
        headers = null
        postContent = null
        super.deinit()
    }
}
