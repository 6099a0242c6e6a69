/*
 * Process-wide flag read by pdfConfiguration to decide whether the last viewed page is restored.
 */
package com.elvavia.pdfreader.ui.pdffragment

internal object Restore {
    internal var restoreLastViewedPage = true
}
