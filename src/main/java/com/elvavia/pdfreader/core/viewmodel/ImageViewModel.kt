package com.elvavia.pdfreader.core.viewmodel

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.model.xml.ImageInfos
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds ImageInfos from a JSON item description. It reads itemModel.content.src, maps that path
 * into the provider's "/Images" folder, loads the bytes, and Base64-encodes them. The legend comes
 * from the optional text with single-letter tags removed. Parceling stores only the provider and
 * the raw JSON, and the Creator rebuilds the object by running init again, which reloads the
 * image.
 */
class ImageViewModel(val provider: DlyXmlDataProvider, val json:String) : ViewModel(), Parcelable {
    /**
     * Set on both branches of init, so it is always initialized after construction.
     */
    lateinit var imageInfos:ImageInfos

    init {
        try {
            val obj = JSONObject(json)
            val imageSrc = obj.getJSONObject("itemModel").getJSONObject("content").getString("src")
            // For example, "/api/document/current/xmlv3/image/a.png" becomes "/Images/a.png".
            val imageData = provider.getSubFile(imageSrc.replace("/api/document/current/xmlv3/image", "/Images"))
            // optString gives a value even when text is absent. For the regex, "<b>Title</b>"
            // becomes "Title", while multi-letter tags such as "<br>" are kept.
            val text = obj.getJSONObject("itemModel").getJSONObject("content").optString("text")
            // strip simple single-letter html tags from the legend
            imageInfos = ImageInfos(Base64.encodeToString(imageData, Base64.DEFAULT), null, text = text.replace(Regex("<(/?)[a-z]>"), ""))
        } catch (e: JSONException){
            // On a parse error imageInfos holds no image and no legend.
            Logger.log(Log.DEBUG, "ImageViewModel json parse error")
            imageInfos = ImageInfos(null, null, null)
        }

    }

    override fun describeContents() = 0

    /**
     * The write order (provider, then json) must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(provider, flags)
        parcel.writeString(json)
    }

    class Creator : Parcelable.Creator<ImageViewModel> {
        override fun createFromParcel(parcel: Parcel) : ImageViewModel {
            return ImageViewModel(parcel.readParcelable<DlyXmlDataProvider>(ImageViewModel::class.java.classLoader)!!, parcel.readString()!!)
        }
        override fun newArray(size: Int): Array<ImageViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageViewModel> = Creator()
    }

}
