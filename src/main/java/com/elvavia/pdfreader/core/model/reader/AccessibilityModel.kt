package com.elvavia.pdfreader.core.model.reader

import com.elvavia.pdfreader.core.ModeType
import com.pspdfkit.configuration.theming.ThemeMode

/**
 * Settings of the accessibility sheet.
 */
data class AccessibilityModel(
    val isActiveTTS: Boolean = false,
    val themeMode: ThemeMode = ThemeMode.DEFAULT,
    val fontSize: Int = 0,
    val isFontsDys: Boolean = false,
    val modeType: ModeType = ModeType.PDF
) {
    val appearance: ThemeMode get() = themeMode

    val fontDys: Boolean get() = isFontsDys

    val ttsIsActive: Boolean get() = isActiveTTS
}
