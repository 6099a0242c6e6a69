/*
 * Holds one immutable AccessibilityModel in LiveData. Each update copies the current value with
 * one field changed and sets it, so observers always receive a new instance with the other
 * settings kept. Setting value must happen on the main thread. The start value is non-null, so the
 * copies never produce null.
 */
package com.elvavia.pdfreader.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.model.reader.AccessibilityModel
import com.pspdfkit.configuration.theming.ThemeMode

class AccessibilityViewModel : ViewModel() {

    /**
     * Exposes the read-only view, so only the update methods below can change the model.
     */
    fun model(): LiveData<AccessibilityModel> = modelLiveData

    private val modelLiveData = MutableLiveData(
        AccessibilityModel()
    )

    fun onActiveTTS(ttsIsActive: Boolean) {
        modelLiveData.value = model().value?.copy(
            ttsIsActive = ttsIsActive
        )
    }

    fun updateAppearance(appearance: ThemeMode) {
        modelLiveData.value = model().value?.copy(
            appearance = appearance
        )
    }

    fun updateFontSize(fontSize: Int) {
        modelLiveData.value = model().value?.copy(
            fontSize = fontSize
        )
    }

    fun updateFontsDys(fontDys: Boolean) {
        modelLiveData.value = model().value?.copy(
            fontDys = fontDys
        )
    }
    fun updateMode(modeType: ModeType) {
        modelLiveData.value = model().value?.copy(
            modeType = modeType
        )
    }
}
