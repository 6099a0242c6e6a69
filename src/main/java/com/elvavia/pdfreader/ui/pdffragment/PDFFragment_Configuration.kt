/*
 * Builds the PSPDFKit viewer configuration for PDFFragment from stored reader preferences and
 * device traits. Each preference reader looks up a string key in ReaderUtils.prefs and maps known
 * values to a library enum. It falls back to a default for unknown values and when the fragment
 * has no context. pdfConfiguration combines those readers with fixed read-only choices (no
 * copying, no annotation or form editing, no text selection, no autosave) into one
 * PdfConfiguration. fitMode and pagePadding both depend on pageLayoutMode, so a layout change also
 * changes fit and padding.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.content.res.Configuration
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ReaderUtils
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageFitMode
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.theming.ThemeMode

/**
 * Pages get no gap when one page shows at a time and 16 otherwise; for example AUTO on a tablet in
 * landscape gives 16, while AUTO on a phone in either orientation gives 0.
 */
private fun PDFFragment.pagePadding(): Int {
    val orientation = resources.configuration.orientation
    val isSingle =
        (pageLayoutMode() == PageLayoutMode.AUTO || pageLayoutMode() == PageLayoutMode.SINGLE) &&
                (resources.getBoolean(R.bool.pdfreader_is_smart_phone) || orientation == Configuration.ORIENTATION_PORTRAIT)
    return if (isSingle) 0 else 16
}

/**
 * A double layout always fits whole pages; otherwise phones fit page width and larger devices fit
 * whole pages, and a detached fragment gets FIT_TO_SCREEN.
 */
internal fun PDFFragment.fitMode(): PageFitMode {
    return context?.let { context ->
        when (pageLayoutMode()) {
            PageLayoutMode.DOUBLE -> PageFitMode.FIT_TO_SCREEN
            else -> when (context.resources.getBoolean(R.bool.pdfreader_is_smart_phone)) {
                true -> PageFitMode.FIT_TO_WIDTH
                false -> PageFitMode.FIT_TO_SCREEN
            }
        }
    } ?: PageFitMode.FIT_TO_SCREEN
}

/**
 * Unrecognised LAYOUT_MODE values and a missing context both give AUTO.
 */
internal fun PDFFragment.pageLayoutMode(): PageLayoutMode {
    return context?.let { context ->
        when (ReaderUtils.prefs(context).getString("LAYOUT_MODE", "AUTO")) {
            "SINGLE" -> PageLayoutMode.SINGLE
            "DOUBLE" -> PageLayoutMode.DOUBLE
            else -> PageLayoutMode.AUTO
        }
    } ?: PageLayoutMode.AUTO
}

/**
 * Only the exact stored value HORIZONTAL, or a missing context, gives horizontal; every other
 * stored string means vertical.
 */
internal fun PDFFragment.pageScrollDirection(): PageScrollDirection {
    return context?.let { context ->
        when (ReaderUtils.prefs(context).getString("SCROLL_DIRECTION", "HORIZONTAL")) {
            "HORIZONTAL" -> PageScrollDirection.HORIZONTAL
            else -> PageScrollDirection.VERTICAL
        }
    } ?: PageScrollDirection.HORIZONTAL
}

/**
 * Only CONTINUOUS switches to continuous scrolling; any other value, or no context, gives
 * per-page.
 */
internal fun PDFFragment.pageScrollMode(): PageScrollMode {
    return context?.let { context ->
        when (ReaderUtils.prefs(context).getString("SCROLL_MODE", "PER_PAGE")) {
            "CONTINUOUS" -> PageScrollMode.CONTINUOUS
            else -> PageScrollMode.PER_PAGE
        }
    } ?: PageScrollMode.PER_PAGE
}

internal fun PDFFragment.pdfConfiguration(): PdfConfiguration {
    // Night theme is shown by inverting page colors rather than by a separate palette.
    val invertColors = this.themeMode() == ThemeMode.NIGHT
    return PdfConfiguration.Builder()
            .scrollDirection(this.pageScrollDirection())
            .layoutMode(this.pageLayoutMode())
            .invertColors(invertColors)
            .scrollMode(this.pageScrollMode())
            .fitMode(this.fitMode())
            .disableCopyPaste()
            .automaticallyGenerateLinks(true)
            .disableAnnotationEditing()
            .disableFormEditing()
            .disableAnnotationRotation()
            .textSelectionEnabled(false)
            .firstPageAlwaysSingle(true)
            .autosaveEnabled(false)
            .restoreLastViewedPage(Restore.restoreLastViewedPage)
            .scrollOnEdgeTapEnabled(false)
            .pagePadding(pagePadding())
            .build()
}

/**
 * A null context flows through the safe-call chain into the else branch, so it also yields
 * DEFAULT.
 */
internal fun PDFFragment.themeMode() : ThemeMode {
    return when (this.context?.let { ReaderUtils.prefs(it) }?.getString("THEME_MODE", "DEFAULT")) {
        "NIGHT" -> ThemeMode.NIGHT
        else -> ThemeMode.DEFAULT
    }
}
