/*
 * Bridges Kotlin to the native "anDeliveryCore" library and keeps a per-install device identifier
 * in the default shared preferences. deviceToken checks a caller-supplied id through
 * checkDeviceId. On first use, checkDeviceId stores either that id, marked as external, or a
 * random UUID; after that it rejects any different id. generateToken then packs the stored id, the
 * native signature of that id and SGN_VER into JSON and encrypts it natively. Archive calls work
 * on opaque Long handles returned by openArchive or getZipSubFile and passed back to the external
 * getters. The preference helpers need getGlobalContext to return a Context.
 */
package com.elvavia.adeliverycore

import android.content.Context

import androidx.preference.PreferenceManager

import com.elvavia.adeliverycore.exceptions.DeviceIdentifierException

import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

object JNICore {
    init {
        // This runs on first access to JNICore, so the library is loaded before any external
        // function below can be called.
        System.loadLibrary("anDeliveryCore")
    }

    fun getDeviceSignature(): String {
        // The native call gets the stored id, which is null before checkDeviceId has stored one. A
        // null result returns an empty string; otherwise the bytes are decoded as UTF-8.
        return String(generateDeviceSignature(getLocalDeviceId()) ?: return "")
    }

    /**
     * True only when the stored flag is exactly "true", which checkDeviceId writes when the id
     * came from the caller; a missing preference gives false.
     */
    internal val isExternalId: Boolean
        get() {
            val s = getValueIntoPreferenceManager("extern_id")
            return s != null && s == "true"
        }

    fun getLocalDeviceId(): String? {
        return getValueIntoPreferenceManager("UniqueLocalDeviceIdentifier")
    }

    /**
     * The native side receives the enum ordinal (NONE 0, MINIMAL 1, FULL 2), so reordering
     * DlyArchiveOpenType changes the values sent.
     */
    fun openArchive(filePath: String, openType: DlyArchiveOpenType): Long {
        return openArchive(filePath, openType.ordinal)

    }

    fun applyDRMblock(
        filepath: String,
        drmblock: ByteArray,
        drmblocklen: Int,
        tmppath: String
    ): Boolean {
        // The public overload supplies the machine id list itself: a one-element array holding
        // this device's current signature.
        return applyDRMblock(
            filepath,
            drmblock,
            drmblocklen,
            arrayOf(getDeviceSignature()),
            tmppath
        )
    }

    @Throws(DeviceIdentifierException::class, JSONException::class)
    fun deviceToken(deviceId: String?): String? {
        // The length check runs before checkDeviceId, so an over-long id is never stored; exactly
        // 255 characters is accepted.
        if (deviceId != null && deviceId.length > 255) throw DeviceIdentifierException("The device id must not be greater than 255 characters")

        checkDeviceId(deviceId)
        return generateToken()
    }

    @Throws(DeviceIdentifierException::class)
    private fun checkDeviceId(deviceId: String?) {
        // Once an id is stored, a null deviceId or the same id passes and any other id throws.
        // Only the first call ever writes an id.
        val localDeviceId = getLocalDeviceId()
        if (localDeviceId != null) {
            if (deviceId != null && deviceId != localDeviceId) throw DeviceIdentifierException("DeviceId has changed")
        } else {
            var isExtern = true

            // For example, null stores a fresh UUID with isExtern false, while "abc" stores "abc"
            // with isExtern true.
            val did = deviceId ?: generateDeviceId().also { isExtern = false }
            storageDeviceId(did, isExtern)
        }
    }

    private fun generateDeviceId(): String {
        return UUID.randomUUID().toString()
    }

    private fun storageDeviceId(deviceId: String, isExtern: Boolean) {
        // apply() updates the in-memory preferences at once, so getLocalDeviceId sees the new id
        // right away even though the disk write is asynchronous.
        saveValueIntoPreferenceManager("UniqueLocalDeviceIdentifier", deviceId)
        saveValueIntoPreferenceManager("extern_id", isExtern.toString())
    }

    private const val SGN_VER = "6.0"

    @Throws(JSONException::class)
    fun generateToken(): String {
        val token = JSONObject()
        token.put("id", getLocalDeviceId())
        // The signature is computed from the id stored by checkDeviceId, so a token made before
        // any id is stored carries an empty or null-based signature.
        token.put("sgn", getDeviceSignature())
        token.put("sgn_ver", SGN_VER)
        // The JSON text is encrypted natively and the resulting bytes are decoded as a UTF-8
        // string.
        return String(encryptJdly(token.toString()))
    }

    fun saveValueIntoPreferenceManager(key: String, value: String) {
        // The unchecked cast throws if the native global context is null or is not a Context.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getGlobalContext() as Context)
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getValueIntoPreferenceManager(key: String): String? {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getGlobalContext() as Context)
        return sharedPreferences.getString(key, null)
    }

    external fun resetMachineIdentifier()

    enum class DlyArchiveOpenType {
        NONE,
        MINIMAL,
        FULL
    }

    external fun bytesMd5(tomd5: ByteArray): ByteArray?
    external fun fileMd5(tomd5: String): ByteArray?
    external fun encryptJdly(content: String): ByteArray
    external fun getScramblingVersion(filePath: String): Int
    external fun getPassword(handle: Long): ByteArray?
    external fun getFormat(handle: Long): Int
    external fun isUncrypt(handle: Long): Boolean
    external fun getSerial(handle: Long): ByteArray?
    external fun getUid(handle: Long): ByteArray?
    external fun getTitle(handle: Long): ByteArray?
    external fun getNumberOfPages(handle: Long): Int
    external fun getFileSize(handle: Long): Int
    external fun getFileReadBlock(handle: Long, offset: Int, size: Int): ByteArray?
    external fun getThumbNail(handle: Long, indice: Int): ByteArray?
    external fun getDocumentFileName(handle: Long): ByteArray
    external fun getSummary(handle: Long): Int
    external fun subFileOpen(dlysubfile: Long): Int
    external fun subFileGetSize(dlysubfile: Long): Int
    external fun subFileRead(dlysubfile: Long, ofs: Int, size: Int): ByteArray?
    external fun subFileClose(dlysubfile: Long)
    external fun releaseSubFile(dlysubfile: Long): Int
    external fun zipSubFileOpen(ziphandle: Long): Int
    external fun zipSubFileGetSize(ziphandle: Long): Int
    external fun zipSubFileStreamSize(ziphandle: Long): Int
    external fun zipSubFileGetNbFiles(ziphandle: Long): Int
    external fun zipSubFileStreamStart(ziphandle: Long, index: Int, bufsize: Int): Long
    external fun zipSubFileStreamNext(ziphandle: Long): Boolean
    external fun zipSubFileStreamLeft(ziphandle: Long): Int
    external fun zipSubFileStreamEnd(ziphandle: Long)
    external fun zipSubFileStreamGetBufferSize(ziphandle: Long): Int
    external fun zipSubFileStreamGetBuffer(ziphandle: Long): ByteArray?
    external fun zipSubFileGetFileIndex(ziphandle: Long, path: String): Int
    external fun zipSubFileGetFilePath(ziphandle: Long, index: Int): ByteArray?
    external fun zipSubFileReadFile(ziphandle: Long, index: Int): ByteArray?
    external fun zipSubFileGetFileCompressedSize(ziphandle: Long, index: Int): Int
    external fun zipSubFileGetFileUnCompressedSize(ziphandle: Long, index: Int): Int
    external fun zipSubFileContains(ziphandle: Long, path: String): Int
    external fun zipSubFileFindFileIndexStartingBy(ziphandle: Long, foledername: String, previndex: Int, bool: Boolean): Int
    external fun zipSubFileClose(ziphandle: Long)
    external fun releaseZipSubFile(ziphandle: Long)
    external fun openResult(handle: Long): Int
    /**
     * Both the preference helpers here and DownloaderError.getLocalizedMessage rely on this value.
     */
    external fun getGlobalContext(): Any?
    fun init() {} // intentionally empty

    external fun getFile(handle: Long, filename: String): ByteArray?
    private external fun generateDeviceSignature(deviceId: String?): ByteArray?
    private external fun openArchive(filePath: String?, openType: Int): Long
    /**
     * This native form takes the machine id array and is reached only through the four-argument
     * overload above.
     */
    private external fun applyDRMblock(
        filepath: String,
        drmblock: ByteArray,
        drmblocklen: Int,
        machineIdsArray: Array<String?>,
        tmppath: String
    ): Boolean

    external fun getEndDate(filePath: String): ByteArray?
    external fun checkEndDate(filePath: String): Boolean
    external fun closeArchive(handle: Long)
    external fun getIsLeftToRight(handle: Long): Boolean

    external fun getZipSubFile(dlyhandle: Long, filename: String): Long
    external fun checkAuthorizedAllBonus(dlyhandle: Long): Boolean
}
