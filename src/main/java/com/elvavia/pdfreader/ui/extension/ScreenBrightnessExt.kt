/*
 * Reads the system screen brightness setting and reports it as a percentage, and sets a window's
 * own brightness override.
 */
package com.elvavia.pdfreader.ui.extension

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.Window

private fun Context.readScreenBrightness(): Int {
    // Without a default, getInt throws SettingNotFoundException when the setting is absent;
    // negative readings are clamped to 0.
    val value = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
    getMaxBrightness(this, 255)
    return if (value < 0) 0 else value
}

fun getMaxBrightness(context: Context, defaultValue: Int): Int {
    val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    // Finds a declared field named BRIGHTNESS_ON on the PowerManager class by reflection; a
    // missing field or an IllegalAccessException yields defaultValue.
    return power.javaClass.declaredFields.firstOrNull { it.name == "BRIGHTNESS_ON" }
            ?.let {
                it.isAccessible = true

                try {
                    it.getInt(power)
                } catch (e: IllegalAccessException) {
                    defaultValue
                }
            } ?: defaultValue
}

fun Context.currentScreenBrightness(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    //return estimated value from linear scale to android P
    BrightnessLookup.lookup(readScreenBrightness(), true)
} else {
    (kotlin.math.round(readScreenBrightness().toDouble() / 255 * 100)).toInt()
}

fun Window.changeScreenBrightness(value: Float) {
    // The assignment back to attributes is what makes the window apply the change. Per
    // LayoutParams, values run from 0 to 1, and a negative value means the system setting is used.
    attributes = attributes.apply { screenBrightness = value }
}
