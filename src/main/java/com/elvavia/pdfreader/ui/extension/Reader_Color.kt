/*
 * Resolves a color resource against a fresh, unstyled theme created from the given resources.
 */
package com.elvavia.pdfreader.ui.extension

import android.content.res.Resources
import androidx.annotation.ColorRes

internal fun colorFromResource(resources: Resources, @ColorRes resId: Int): Int {
    return resources.getColor(resId, resources.newTheme())
}
