/*
 * Opens a delivery archive through the native core from a URI's encoded path and reports its
 * state: open status, reading direction, encryption, unique id, page thumbnails and a barcode
 * built from the archive serial. A native handle of zero stands for no archive. The constructors
 * open the archive, close resets the handle, and most accessors check isOpen before passing the
 * handle to native code. The restoring constructor reopens the archive from the parceled path.
 */
package com.elvavia.pdfreader.core.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.elvavia.adeliverycore.BarCode
import com.elvavia.adeliverycore.JNICore
import com.elvavia.adeliverycore.OpeningResult
import com.elvavia.logger.Logger
import java.lang.ref.WeakReference

class DLYDataProvider(private val fileUri: WeakReference<Uri>) : Parcelable {
    /**
     * Kept from init so that writeToParcel can still write the path after close clears the URI
     * reference.
     */
    private lateinit var encodedPath: String
    internal var dlyArchive: Long = 0

    /**
     * The saved handle is read past and not used: it belongs to the writer (and its process), so
     * the archive opened again from the path by init is kept.
     */
    constructor(parcel: Parcel) : this(WeakReference(Uri.parse(parcel.readString()))) {
        // Reads must follow writeToParcel's order: the path (consumed in the delegation call),
        // then the handle, then the uid.
        parcel.readLong()
        documentUidCache = parcel.readString()

        ensureOpen()
    }

    init {
        synchronized(this) {
            encodedPath = fileUri.get()!!.encodedPath!!
            ensureOpen()
        }
    }

    private fun ensureOpen() {
        // Opens when there is no handle or the existing one did not report success. If the result
        // is still not OK, the error is logged and the handle is dropped to zero, so isOpen stays
        // false without a native call.
        if (dlyArchive == 0L || !isOpen) {
            dlyArchive = JNICore.openArchive(encodedPath, JNICore.DlyArchiveOpenType.FULL)
        }
        if (!isOpen) {
            logOpeningResult(JNICore.openResult(dlyArchive))
            dlyArchive = 0
        }
    }

    fun close() {
        synchronized(this) {
            if (isOpen) {
                JNICore.closeArchive(dlyArchive)
            }
            // The handle is zeroed even when the archive was not open, so later calls skip native
            // code. Nothing reopens the archive afterwards.
            dlyArchive = 0
            fileUri.clear()
        }
    }

    private var documentUidCache: String? = null

    fun documentUid(): String? {
        return synchronized(this) {
            // While open, the uid is fetched once and cached. After close, the cached value,
            // possibly null, is returned.
            documentUidCache = if (isOpen) {
                documentUidCache ?: JNICore.getUid(dlyArchive)?.let { String(it) }
            } else {
                documentUidCache
            }
            return documentUidCache
        }
    }


    internal fun extractDeliveryId(serial: String): String? {
        val verifiedSerial = verifySerial(serial)

        return if (!verifiedSerial){
            null
        } else {
            val numberRegex = Regex("\\d+")

            val numbers = numberRegex.findAll(serial)
                .map { it.value }
                .toList()

            // The pattern allows exactly one digit run per dash-separated field, so a valid serial
            // gives four numbers and the third is used. For AB12-345-678-9 the numbers are 12,
            // 345, 678 and 9, and the id is 678.
            if (numbers.size > 3) numbers[2]
            else return null
        }
    }

    /**
     * Evaluated once on first access; a closed archive (which is never reopened) gives null
     * without a native call.
     */
    private val barcodeLazy: Lazy<Bitmap?> = lazy {
        if (!isOpen) return@lazy null
        JNICore.getSerial(dlyArchive)?.let {
            extractDeliveryId(String(it))?.let { deliveryId ->
                BarCode.generate(deliveryId)
            }
        }
    }

    val barcode by barcodeLazy

    internal fun verifySerial(serial: String): Boolean {
        val pattern = Regex("([A-Z]+[0-9]+)-([0-9]+)-([0-9]+)-([0-9]+(?![a-zA-Z]+))")
        return pattern.matches(serial)
    }

    fun getThumbnail(page: Int): Bitmap? {
        var bitmap: Bitmap? = null

        if (isOpen) {
            val thumbnailByteArray = JNICore.getThumbNail(dlyArchive, page)

            // A mutable bitmap is requested. Null is returned when the archive is closed, when no
            // bytes come back or when the bytes cannot be decoded.
            BitmapFactory.Options().apply {
                inMutable = true
            }.let { options ->
                thumbnailByteArray?.let {
                    bitmap = BitmapFactory.decodeByteArray(it, 0, it.size, options)
                }
            }
        }

        return bitmap
    }

    @Deprecated("Not used function because now we use toc.json")
    val tocPage: Int
        get() = if (isRightToLeft) 0 else JNICore.getSummary(dlyArchive) - 1

    // Logs the name of the opening result matching the native error code.
    private fun logOpeningResult(result: Int) {
        Logger.log(
            Log.ERROR,
            OpeningResult.values().get(Math.abs(result) - 1).name
        )
    }

    val isOpen: Boolean
        get() = dlyArchive != 0L && JNICore.openResult(dlyArchive) == OpeningResult.DOCOPEN_OK.value

    val isRightToLeft: Boolean
        get() = synchronized(this) {
            return isOpen && !JNICore.getIsLeftToRight(dlyArchive)
        }

    val isUnCrypted: Boolean
        get() = synchronized(this) {
            return isOpen && JNICore.isUncrypt(dlyArchive)
        }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        synchronized(this) {
            dest?.writeString(encodedPath)
            // The raw handle is only meaningful within the same process; the restoring
            // constructor skips it and reopens from the path.
            dest?.writeLong(dlyArchive)
            dest?.writeString(documentUidCache)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DLYDataProvider> {
        override fun createFromParcel(parcel: Parcel): DLYDataProvider {
            return DLYDataProvider(parcel)
        }

        override fun newArray(size: Int): Array<DLYDataProvider?> {
            return arrayOfNulls(size)
        }
    }
}
