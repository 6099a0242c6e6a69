/*
 * Serves the PDF bytes held in a delivery archive to PSPDFKit as a DataProvider, reading blocks,
 * size, uid and password from the native core through the DLYDataProvider handle. Each method
 * locks on this instance and returns an empty or zero result once the archive is closed. Release
 * closes the archive itself. The size is cached and parceled after the archive.
 */
package com.elvavia.pdfreader.core.provider.pdf

import android.os.Parcel
import android.os.Parcelable
import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.core.provider.DLYDataProvider
import com.pspdfkit.document.providers.DataProvider

class DlyPdfDataProvider(internal val dlyData: DLYDataProvider) : DataProvider, Parcelable {

    /**
     * Zero means not yet known. A value is fetched only while the archive is open, and a zero
     * result is asked for again on the next call.
     */
    private var cachedSize: Long = 0L

    constructor(parcel: Parcel) : this(parcel.readParcelable(DLYDataProvider::class.java.classLoader)!!) {
        cachedSize = parcel.readLong()
    }

    internal val password : String?
        get() = synchronized(this) {
            // No password is given when the archive is closed or reports itself unencrypted.
            return if (!dlyData.isOpen || dlyData.isUnCrypted) null else JNICore.getPassword(dlyData.dlyArchive)?.let { String(it) }
        }

    override fun getSize(): Long = synchronized(this) {
            return if (cachedSize <= 0L) {
                if (dlyData.isOpen) {
                    cachedSize = JNICore.getFileSize(dlyData.dlyArchive).toLong()
                    cachedSize
                }
                else 0L
            }
            else
                cachedSize
        }

    override fun getUid(): String = synchronized(this) {
            return dlyData.documentUid() ?: ""
        }

    override fun getTitle(): String? = null

    override fun read(offset: Long, length: Long): ByteArray? {
        return synchronized(this) {
            return if (!dlyData.isOpen) ByteArray(0) else JNICore.getFileReadBlock(dlyData.dlyArchive, offset.toInt(), length.toInt())
        }
    }

    override fun release() {
        synchronized(this) {
            dlyData.close()
        }
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeParcelable(dlyData, flags)
        dest?.writeLong(cachedSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DlyPdfDataProvider> {
        override fun createFromParcel(parcel: Parcel): DlyPdfDataProvider {
            return DlyPdfDataProvider(parcel)
        }

        override fun newArray(size: Int): Array<DlyPdfDataProvider?> {
            return arrayOfNulls(size)
        }
    }
}
