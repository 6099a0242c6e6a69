/*
 * Holds table-of-contents display state: which TOC variant is shown, the entity to navigate to,
 * and a background color read from a theme stylesheet. The variant picks the CSS class stored in
 * TocModel, and tocBackgroundColor looks that class up in style.css. A color that is found is
 * written through backgroundColor into the model. setEntityToGo publishes the model's current
 * entity on entityToGo, which callers observe through goto(). Only tocSize and toc are saved when
 * the object is parceled.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elvavia.pdfreader.core.TocSize
import com.elvavia.pdfreader.core.model.xml.TocModel
import com.elvavia.pdfreader.core.provider.xml.RxeFileAccess

import java.io.File

@SuppressLint("ParcelCreator")
class TocViewModel(val tocSize: TocSize, val toc: String): ViewModel(), Parcelable {

    val entityToGo = MutableLiveData<Pair<TocSize, String>>(Pair(TocSize.FULL, ""))

    /**
     * The setter keeps model.backgroundColor in step. The initial value is stored without calling
     * the setter, so the model is built with TRANSPARENT.
     */
    var backgroundColor: Int = Color.TRANSPARENT
        set(value) { field = value; model.backgroundColor = value }

    val model = if (tocSize == TocSize.FILTERED) {
                        TocModel(tocSize, ".filtered-toc", backgroundColor)
                    } else {
                        TocModel(tocSize, ".natif-toc-background", backgroundColor)
                    }

    val templateId: String
    get() = when(tocSize) {
        TocSize.FULL -> "toc"
        TocSize.FILTERED -> "filtered-toc"
    }

    fun goto(): LiveData<Pair<TocSize, String>> = entityToGo
    /**
     * A null entityId is published as an empty string.
     */
    fun setEntityToGo() { entityToGo.value = Pair(model.tocSize, model.entityId ?: "")}

    /**
     * Falls back to the bundled default theme when theme is empty or its path does not exist on
     * disk. If no stylesheet, rule or color is found, backgroundColor is left unchanged.
     */
    fun tocBackgroundColor(theme: Uri) {
        var resource = if (theme != Uri.EMPTY && File(theme.path!!).exists()) {
            RxeFileAccess.themeFromUri(theme, "style.css") }
        else {
            val defaultTheme = Uri.parse("file://android_assets/rxe-base-stable")
            RxeFileAccess.themeFromUri(defaultTheme, "style.css")
        }
        if (resource != null) {
            val css = resource.data.bufferedReader().use { it.readText() }
            // The class name must be followed directly by "{", and the capture runs to the first
            // "}". Example: ".natif-toc-background{background-color: #112233;}" yields
            // "background-color: #112233;", then " #112233", which is trimmed before parsing.
            val inline = Regex("${model.cssName}\\{([^}]+)") // ex: .natif-toc-background
                            .find(css)?.destructured?.toList()?.first()
            val background = if (inline!=null) {
                Regex("background-color:([^;]+)").find(inline)?.destructured?.toList()?.first()
            } else { null }
            // parseColor throws on a value it cannot read; spaces around the value are trimmed.
            val color = if (background != null) { Color.parseColor(background.trim()) } else { null }
            if (color != null) { backgroundColor = color }
        }
    }

    override fun describeContents(): Int { return 0 }

    /**
     * createFromParcel reads these two strings back in the same order. backgroundColor and
     * entityToGo are not written, so a restored instance starts from their defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.run { writeString(tocSize.name); writeString(toc) } }

    companion object CREATOR: Parcelable.Creator<TocViewModel> {
        override fun createFromParcel(parcel: Parcel): TocViewModel = with(parcel) {
            TocViewModel(TocSize.valueOf(readString()!!), readString()!!)
        }
        override fun newArray(size: Int): Array<TocViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
