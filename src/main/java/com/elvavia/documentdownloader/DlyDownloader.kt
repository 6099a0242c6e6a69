/*
 * Downloads one document in three ordered steps: a POST to the get-download-info service, a
 * download of the file with an MD5 check, then a POST for the DRM block, which is applied natively
 * to the downloaded file. The first step fills fileUrl, drmUrl, drmToken, ojdUrl and offer from
 * the JSON reply, and the later steps read them. postRequest and simpleFileDownloader hold the
 * request in flight and are released by clearAttributes. Each step reports its outcome through
 * actionFinish, actionFailed or actionProgress with a State, and any failure is reported as
 * IN_ERROR.
 */
package com.elvavia.documentdownloader

import android.content.ContentValues
import android.content.Context
import com.elvavia.adeliverycore.JNICore
import com.elvavia.documentdownloader.DownloaderError.DocumentDownloaderError
import com.elvavia.documentdownloader.DownloaderLogger.Step
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * mode decides both the token header sent with the info request and the "mode" value inside its
 * encrypted body.
 */
open class DlyDownloader(internal val dlyInfo: DocumentInformation, private val token: String, protected var mode: Mode, private var baseUrl: URL?, downloadedFilePath: URL) : DocumentDownloader(downloadedFilePath) {
    enum class Mode {
        ANONYMOUS, SYNCHRONIZED
    }




    /**
     * Set only by parseGetDownlodInfoResponse; a null here makes GetFile, GetDRM or sendOjd
     * respectively fail or skip.
     */
    var fileUrl: URL? = null
    var drmUrl: URL? = null
    /**
     * Filled with optString, so a reply without drm_token leaves an empty string here, which is
     * then sent as-is in the DRM body.
     */
    private var drmToken: String? = null
    var ojdUrl: URL? = null
    /**
     * Holds the get-download-info request first, then is replaced by the DRM request in GetDRM.
     */
    internal var postRequest: PostRequest? = null
    internal var offer: Int? = null

    /**
     * idType defaults to PhenixIssue; publication and service are always null for this form.
     */
    constructor(
        issueId: String,
        idType : DocumentInformationType = DocumentInformationType.PhenixIssue,
        token: String,
        mode: Mode,
        baseUrl: URL?,
        downloadedFilePath: URL
    ) : this (DocumentInformation(idType, issueId,null,null), token, mode,baseUrl,downloadedFilePath)

    @Deprecated(message = "use init with logistic param instead")
    constructor(
        dlyDocId: String, token: String, mode: Mode, baseUrl: URL?,
        downloadedFilePath: URL
    ) : this(
        DocumentInformation(
            DocumentInformationType.LogisticienDlyDocument,
            dlyDocId,null,null
        ), token, mode, baseUrl,
        downloadedFilePath
    )

    /**
     * logisticPubId and logisticServiceId may be null, in which case they are left out of the info
     * request body.
     */
    constructor(
        logisticDocId: String, logisticPubId: String?, logisticServiceId: String?, token: String, mode: Mode, baseUrl: URL?,
        downloadedFilePath: URL
    ) : this(
        DocumentInformation(
            DocumentInformationType.LogisticienDocument,
            logisticDocId,logisticPubId,logisticServiceId
        ), token, mode, baseUrl,
        downloadedFilePath
    )

    companion object {
        // Shared by every instance, so only one DRM block is applied at a time across all
        // downloads.
        internal val lock: ReentrantLock = ReentrantLock()
        const val SCRAMBLING_1_1:Double = 1.1
        const val SCRAMBLING_1_3:Double = 1.3
    }


    /**
     * Returns exactly one header, because Mode has only these two values: ANONYMOUS sends the
     * token as x-anonymous-token and SYNCHRONIZED sends it as x-user-token.
     */
    fun setHeaders(): ContentValues {
        val contentValue = ContentValues()
        if (this.mode == Mode.ANONYMOUS) {
            contentValue.put("x-anonymous-token", token)
        } else if (mode == Mode.SYNCHRONIZED) {
            contentValue.put("x-user-token", token)
        }
        return contentValue
    }

    /**
     * The order matters, because GetFile needs fileUrl and GetDRM needs drmUrl and drmToken, which
     * only GetDownloadInfo sets.
     */
    internal final override fun defineOrderingDownloadSequence() {
        orderingDownloadClosure.add(GetDownloadInfo())
        orderingDownloadClosure.add(GetFile())
        orderingDownloadClosure.add(GetDRM())
    }

    override fun deinit() {
        clearAttributes()
        super.deinit()
    }

    /**
     * Calling this again does nothing, since both fields are already null after the first call.
     */
    override fun clearAttributes() {
        simpleFileDownloader?.deinit()
        simpleFileDownloader = null

        postRequest?.deinit()
        postRequest = null
    }

    /**
     * The inner JSON is encrypted by JNICore.encryptJdly, decoded as UTF-8 and wrapped with
     * crypt_mode "jdly". It lists supported scrambling versions [1.1, 1.3] with "1.3" preferred.
     * The ids go through toInt, so a non-numeric id or pub throws NumberFormatException here.
     */
    internal open fun getContentForPostDownloadInfo(): String {
        return json {
            "crypt_mode" to "jdly"
            "crypt_value" to JNICore.encryptJdly(json {
                "scr_comp" to listOf(SCRAMBLING_1_1, SCRAMBLING_1_3)
                "scr_prefered" to SCRAMBLING_1_3.toString()
                // Only the id field depends on the type; any other type adds no id at all.
                when(dlyInfo.type){
                    DocumentInformationType.PhenixIssue -> "issue_id" to dlyInfo.id.toInt()
                    DocumentInformationType.LogisticienDocument -> {
                        "logistic_doc_id" to dlyInfo.id.toInt()
                        if(dlyInfo.pub != null)
                            "logistic_pub_id" to dlyInfo.pub!!.toInt()
                        // The service id is sent as a string, while the pub id is converted to an
                        // int.
                        if(dlyInfo.service != null)
                            "logistic_service_id" to dlyInfo.service
                    }
                    DocumentInformationType.LogisticienDlyDocument -> "logistic_doc_id" to dlyInfo.id.toInt()
                    else -> {}
                }
                "mode" to (if(mode == Mode.ANONYMOUS) "anonymous" else "user")
            }.toString()).toString(Charsets.UTF_8)
        }.toString()
    }

    /**
     * drm_token comes from the info reply, and scrambling_prefered is the version the native layer
     * reports for the downloaded file.
     */
    internal open fun getContentForPostDRM(): String {
        return json{
            "drm_token"  to  drmToken
            "scrambling_prefered" to  this@DlyDownloader.getScramblingVersion().toString()
            "crypted_infos" to json{
                "cryptMethod" to "jdly"
                "value" to deviceToken(null)
            }
        }.toString()
    }


    /**
     * Reads the whole body as UTF-8 and takes only the first URL of each array. A missing array
     * sets that URL to null. A missing or empty ojd_url keeps the earlier value. An offer object
     * without offer_id throws, and so does a null response; GetDownloadInfo catches both.
     */
    fun parseGetDownlodInfoResponse(response: ResponseBody?) {
        val jsonString =  convertInputStreamToString(response!!.byteStream())
        val json = JSONObject(jsonString)
        fileUrl = json.optJSONArray("dwnl_file_url") ?.let { URL(it.getString(0)) }
        drmUrl = json.optJSONArray("dwnl_drm_url") ?.let { URL(it.getString(0)) }
        drmToken = json.optString("drm_token")
        if (json.has("ojd_url") && json.getString("ojd_url").isNotEmpty())
            ojdUrl = URL(json.getString("ojd_url"))
        offer  = json.optJSONObject("offer") ?.getInt("offer_id")
    }


    // the native scrambling version is encoded as major * 100 + minor
    private fun Int.majorToString() : String{
        return (this / 100).toString()
    }

    /**
     * Example: a native value of 103 gives major "1" and minor "3", so getScramblingVersion
     * returns 1.3.
     */
    private fun Int.minorToString() : String {
        return (this- (this / 100) * 100).toString()
    }

    public fun getScramblingVersion() : Double {
        return  JNICore.getScramblingVersion(downloadedFilePath.path).let { scrambling ->
            (scrambling.majorToString() + '.' + scrambling.minorToString()).toDouble()
        }
    }

    /**
     * Plain string concatenation with no slash handling. On a malformed result it reports
     * IN_ERROR, releases requests and returns null.
     */
    public fun concatUrlService(service: String, baseUrl: String?): URL?{
        return try {
            URL(baseUrl + service)
        }catch (throwable: MalformedURLException){
            actionFailed(State.IN_ERROR, DownloaderError(DocumentDownloaderError.OTHER_EXCEPTION.name, throwable))
            clearAttributes()
            null
        }
    }


    internal fun convertInputStreamToString(input: InputStream): String {
        return input.readTextAndClose()
    }

    private fun InputStream.readTextAndClose(charset: Charset = Charsets.UTF_8): String {
        // use closes the reader, and so the stream, even if reading throws.
        return this.reader(charset).buffered().use { it.readText() }
    }


    /**
     * Sends the info request with token headers. On completion it parses the reply, fires the
     * optional OJD call and finishes with PREPARE_DOWNLOADING. Any exception in those steps
     * becomes an OTHER_EXCEPTION error.
     */
    inner class GetDownloadInfo : DocumentDownloaderSequence {
        override fun downloadSequence() {
            // Passing baseUrl.toString() turns a null baseUrl into the text "null".
            // concatUrlService then reports the failure and returns null, which ends this step.
            val url = this@DlyDownloader.concatUrlService("/sla/download/get-download-info", this@DlyDownloader.baseUrl.toString())
            // Returning here starts no request; concatUrlService has already reported the failure.
            this@DlyDownloader.postRequest = PostRequest(url ?: return, downloadedFilePath)
            postRequest!!.setHeaders(setHeaders())
            postRequest!!.post(getContentForPostDownloadInfo())
            postRequest!!.setCallbackCompletion(object: Request.RequestCallCompletion {
                override fun callFinishCompletion() {
                    try{
                        this@DlyDownloader.let {
                            it.parseGetDownlodInfoResponse(it.postRequest!!.serverResponse)
                            sendOjd()
                            actionFinish(State.PREPARE_DOWNLOADING)
                        }
                    }catch (e: Exception){
                        actionFailed(State.IN_ERROR, DownloaderError(DocumentDownloaderError.OTHER_EXCEPTION.name, e))
                    }
                }
                override fun callFailCompletion(error: DownloaderError) {
                    actionFailed(State.IN_ERROR, error)
                }
            })
            postRequest!!.start()
            context(this@DlyDownloader)
        }

        /**
         * Fire-and-forget: both callbacks are empty, so an OJD failure never affects the download
         * state.
         */
        fun sendOjd() {
            ojdUrl?.also {
                OJDRequest(it)
                .apply {
                    setCallbackCompletion(object: Request.RequestCallCompletion {
                        override fun callFailCompletion(error: DownloaderError) {}
                        override fun callFinishCompletion() {}
                    })
                }.start()
            }
        }
    }

    /**
     * Downloads fileUrl into downloadedFilePath and forwards progress as IN_DOWNLOADING. After the
     * file lands, it compares the server's content-md5 header with the native digest of the file
     * and finishes with CHECKING_VALIDITY only on a match.
     */
    inner class GetFile : DocumentDownloaderSequence {
        override fun downloadSequence() {
            if (fileUrl == null){
               this@DlyDownloader.actionFailed(
                   State.IN_ERROR,
                   DownloaderError(
                       DocumentDownloaderError.OTHER_EXCEPTION.name,
                       "Error url or file path"
                   )
               )
            } else {
                this@DlyDownloader.simpleFileDownloader = SimpleFileDownloader(fileUrl!!, this@DlyDownloader.downloadedFilePath)
                simpleFileDownloader!!.let {
                    it.setCallbackCompletion(object : Request.RequestCallCompletion {
                        override fun callFinishCompletion() {
                            context(this@DlyDownloader, Step.CHECK_MD5)
                            // Without a content-md5 header, readMd5FromHeader returns null and the
                            // empty digest never matches, so BAD_MD5 is reported.
                            (this@GetFile.readMd5FromHeader(simpleFileDownloader!!.headers) ?: "").let {
                                if (this@GetFile.checkMD5(it))
                                    actionFinish(State.CHECKING_VALIDITY)
                                else
                                    actionFailed(
                                        State.IN_ERROR,
                                        DownloaderError(
                                            DocumentDownloaderError.BAD_MD5.name,
                                            "Bad MD5"
                                        )
                                    )
                            }
                        }

                        override fun callFailCompletion(error: DownloaderError) {
                            actionFailed(State.IN_ERROR, error)
                        }

                        override fun callProgressCompletion(progress: DownloaderProgress) {
                            actionProgress(State.IN_DOWNLOADING, progress)
                        }
                    })
                    it.start()
                }
            }
        }

        /**
         * Exact string equality, so the header must use the same letter case and encoding as the
         * native digest text.
         */
        fun checkMD5(md5: String): Boolean{
            val calculatedDigest: String = md5(File(downloadedFilePath.path))
            return md5 == calculatedDigest
        }

        /**
         * Matches the header name without regard to case and returns the value of the first match,
         * or null when no name matches.
         */
        fun readMd5FromHeader(headers: Headers?): String? {
            val headerName = "content-md5"
            return headers?.names()
                ?.filter { it.lowercase(Locale.getDefault()) == headerName }!!
                .takeIf { it.isNotEmpty()}
                ?.let { headers?.get(it.first()) }
        }


        /**
         * The native digest bytes are turned into text as UTF-8 before comparison.
         */
        fun md5(file: File): String {
            return JNICore.fileMd5(file.path)!!.toString(Charsets.UTF_8)
        }
    }


    /**
     * Posts the DRM request and, on reply, applies the returned block to the downloaded file under
     * the shared lock.
     */
    inner class GetDRM : DocumentDownloaderSequence {

        private fun getCacheDir(): String? {
            // The global context from JNICore is cast to Context to reach the app cache directory,
            // which the native DRM call is given.
            return (JNICore.getGlobalContext() as Context).cacheDir.absolutePath
        }

        override fun downloadSequence() {
            if (drmUrl == null) {
                val e = DownloaderError(
                    DocumentDownloaderError.DRM_ERROR.name,
                    "Error apply DRM : applyDrm return false"
                )
                this@DlyDownloader.actionFailed(State.IN_ERROR, e)
            }else {
                // Releases the finished info request before the field is overwritten.
                postRequest?.deinit()
                this@DlyDownloader.postRequest = PostRequest(drmUrl!!, downloadedFilePath)

                // Unlike the info request, no token headers are set here; the DRM token travels in
                // the body.
                postRequest!!.post(getContentForPostDRM())

                postRequest!!.setCallbackCompletion(object : Request.RequestCallCompletion {
                    override fun callFinishCompletion() {
                        // The lock spans documentActivation and the state change. On success it
                        // reports HAS_BEEN_DOWNLOADED and then releases requests.
                        lock.lock()
                        val serverResponse = this@GetDRM.documentActivation(this@DlyDownloader.postRequest!!.serverResponse!!.byteStream())
                        if (serverResponse == null) {
                            this@DlyDownloader.actionFinish(State.HAS_BEEN_DOWNLOADED)
                            this@DlyDownloader.clearAttributes()
                        }else{
                            this@DlyDownloader.actionFailed(State.IN_ERROR, serverResponse)
                        }
                        lock.unlock()
                    }

                    override fun callFailCompletion(error: DownloaderError) {
                        this@DlyDownloader.actionFailed(State.IN_ERROR, error)
                    }
                })

                postRequest!!.start()
                context(this@DlyDownloader, Step.DWL_DRM)
            }
        }

        /**
         * Returns null on success and an error otherwise. The reply is read fully into memory and
         * its first 16 bytes are dropped; for example, a 1040-byte reply passes a 1024-byte block
         * and size 1024 to applyDRMblock. A false result, an IOException or an OutOfMemoryError
         * each yield DRM_ERROR.
         */
        fun documentActivation(buffer: InputStream): DownloaderError? {
            try {
                context(this@DlyDownloader, Step.ASSEMBLING)
                val data = buffer.readBytes().drop(16).toByteArray()
                return if (!JNICore.applyDRMblock(
                        downloadedFilePath.path,
                        data,
                        data.size,
                        getCacheDir()!!
                    )
                )
                    DownloaderError(
                        DocumentDownloaderError.DRM_ERROR.name,
                        "Error apply DRM : applyDrm return false"
                    ) else null
            } catch (ioException: IOException) {
                return DownloaderError(DocumentDownloaderError.DRM_ERROR.name, ioException)
            } catch (outOfMemory: OutOfMemoryError) {
                return DownloaderError(DocumentDownloaderError.DRM_ERROR.name, outOfMemory.localizedMessage)
            }
        }
    }
}
