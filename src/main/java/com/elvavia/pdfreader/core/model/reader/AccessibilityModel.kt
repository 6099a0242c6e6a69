package com.elvavia.pdfreader.core.model.reader

import com.elvavia.pdfreader.core.ModeType
import com.pspdfkit.configuration.theming.ThemeMode

/**
 * Settings of the accessibility sheet.
 */
data class AccessibilityModel(
    val ttsIsActive: Boolean = false,
    val appearance: ThemeMode = ThemeMode.DEFAULT,
    val fontSize: Int = 0,
    val fontDys: Boolean = false,
    val modeType: ModeType = ModeType.PDF
)
