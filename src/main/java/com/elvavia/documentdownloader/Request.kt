package com.elvavia.documentdownloader

import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Root request  for the Downloader request;
 *
 * @property client OkHttpClient.Builder
 * @property completion RequestCallCompletion?
 * @property callback Callback?
 * @property isCancelling Boolean
 * @property atUrl URL
 * @property localUrl URL?
 */
internal abstract class Request(private val atUrl: URL, protected var localUrl: URL?) {

    /* INTERFACE */

    /**
     * Callback after the response.
     *
     * @see RequestCallCompletion.callFinishCompletion If there is no error wile handling the response.
     * @see RequestCallCompletion.callFailCompletion    If the request fails or the server returns an invalid response.
     */
    interface RequestCallCompletion {
        /**
         * Callback for completion response.
         *
         * @throws IOException While handling the response.
         */
        @Throws(IOException::class) fun callFinishCompletion()

        /**
         * Callback for the progress update , without reporting the fail reason.
         *
         * @param progress DownloaderProgress
         */
        fun callProgressCompletion(progress: DownloaderProgress) {}

        /**
         * Callback for the fail response.
         *
         * @param error DownloaderError
         */
        fun callFailCompletion(error: DownloaderError)
    }

    /* PROPERTIES */
    protected var completion: RequestCallCompletion? = null
    /**
     * Subclasses set this in cancel; the in-flight call itself is never cancelled at this level.
     */
    @Volatile protected var isCancelling = false

    /**
     * OkHttpClient for the requests.
     */
    private var okHttpClient: OkHttpClient? = null

    internal val client = OkHttpClient.Builder()

    /**
     * Shared callback for every call; once deinit nulls it, start no longer sends anything.
     */
    private var callback: Callback? = object: Callback {
        override fun onFailure(call: Call, e: IOException) {
            completion?.callFailCompletion(DownloaderError(DownloaderError.DocumentDownloaderError.OTHER_EXCEPTION.name, e))
        }
        override fun onResponse(call: Call, response: Response) {
            // Only a 200 reaches the subclass; any other code fails with the body text and the
            // HTTP status.
            if (response.code == 200) {
                processResponse(response)
            } else {
                val body = response.body
                completion?.callFailCompletion(DownloaderError(DownloaderError.DocumentDownloaderError.SERVER_CODE_ERROR.name, body?.let { "Response : ${body.string()}" }, response.code))
            }
            // Closes the response after either branch; closing it again after processResponse has
            // already done so is harmless.
            response.close()
        }
    }

    internal abstract fun getRequest(url: URL): okhttp3.Request

    @Throws(IOException::class)
    internal abstract fun processResponse(response: Response)

    open fun deinit() {
        okHttpClient = null
        callback = null
    }

    /* METHODS */

    /**
     * Starts the request that create  request and add in queue with a callback.
     */
    fun start() {
        // Builds a new client on every start, so timeouts added by subclasses in init are
        // included.
        client.connectTimeout(NumberConst.TRENTE.toLong(), TimeUnit.SECONDS)
        okHttpClient = client.build()
        if (callback != null && okHttpClient!= null) {
            // getRequest runs on the calling thread, so its exceptions propagate from start
            // instead of reaching the completion.
            val call = okHttpClient?.newCall(getRequest(atUrl))
            call?.let { c -> callback?.let { cb -> c.enqueue(cb) } }
        }
    }

    /**
     * Set the callback to be called on completion.
     *
     * @param completion RequestCallCompletion
     */
    fun setCallbackCompletion(completion: RequestCallCompletion) {
        this.completion = completion
    }


    /**
     * Cancel the request and all his inputs.
     */
    abstract fun cancel()
}
