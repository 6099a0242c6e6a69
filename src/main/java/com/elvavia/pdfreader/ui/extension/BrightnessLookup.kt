package com.elvavia.pdfreader.ui.extension

import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Converts between the system brightness setting (0–255, linear light) and the percentage the
 * brightness slider shows from Android P on (a gamma curve: half the slider is about 1/12 of the
 * light).
 */
object BrightnessLookup {
    /**
     * Below linear 1 (R, half the slider) the curve is a square root, and above it a logarithm.
     * Both give 0.5 at linear 1, so the curve has no step.
     */
    private const val R = 0.5
    private const val A = 0.17883277
    private const val B = 0.28466892
    private const val C = 0.55991073

    /** settingToPercent: 0–255 setting to 0–100 percent when true, the other way when false. */
    fun lookup(value: Int, settingToPercent: Boolean): Int = if (settingToPercent) {
        // The setting is spread over 0–12. Example: 21 gives 0.99, then 0.5 x sqrt(0.99) ≈ 0.497,
        // shown as 50%; 255 gives 12 and 100%.
        val linear = value.coerceIn(0, 255) / 255.0 * 12
        val gamma = if (linear <= 1) R * sqrt(linear) else A * ln(linear - B) + C
        (gamma * 100).roundToInt().coerceIn(0, 100)
    } else {
        val gamma = value.coerceIn(0, 100) / 100.0
        // This is the inverse of the curve above. 50% gives linear 1, so setting 21 (1/12 of 255,
        // rounded); 100% gives about 12, so 255.
        val linear = if (gamma <= R) (gamma / R) * (gamma / R) else exp((gamma - C) / A) + B
        (linear / 12 * 255).roundToInt().coerceIn(0, 255)
    }
}
