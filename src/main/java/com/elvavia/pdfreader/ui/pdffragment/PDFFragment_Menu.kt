/*
 * Opens the settings and search popups for PDFFragment and detaches their listeners when they
 * close. Each opener shows a popup through displayPopupWindow on the host activity, wires views
 * inside its content, and registers a dismiss listener that nulls those listeners again, so no
 * callbacks stay attached after the popup closes. Settings changes go to the ReaderActivity's
 * readerMenu, and search events go to a Search listener holding the fragment and the popup. With
 * no activity, both openers return null and do nothing.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.extension.displayPopupWindow
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.ui.search.PdfSearchViewModular
import com.pspdfkit.ui.settings.SettingsModePicker
import java.util.EnumSet

/**
 * Returns null when there is no activity; logging happens only when the activity is a
 * ReaderActivity whose state gives logger info.
 */
internal fun PDFFragment.openSettings() =
    activity?.displayPopupWindow(R.layout.pdfreader_setting_menu)?.let { popup ->
        configureSettingsPicker(popup.contentView)
        popup.setOnDismissListener { clearSettingsListener(popup) }
        (activity as? ReaderActivity)?.state?.infosForLogger()?.let { info ->
            Logger.event("nil", info, "options", "open_settings")
        }
    }

/**
 * The popup is as high as the screen. If the search view is missing from the layout, the result is
 * null and no listeners are attached.
 */
internal fun PDFFragment.search() =
    activity?.displayPopupWindow(R.layout.pdfreader_search_view, ViewGroup.LayoutParams.MATCH_PARENT)?.let { popup ->
        val searchView = popup.contentView.findViewById<PdfSearchViewModular>(R.id.searchModularView) ?: return@let null
        // Without a fragment or loaded document the search view is still shown, just with no
        // document set.
        pspdffragment?.let { fragment ->
            fragment.document?.let { document ->
                searchView.setDocument(document, fragment.configuration)
            }
        }
        searchView.setSearchViewListener(
            Search(this, popup)
        )
        searchView.show()
        // The clear button is looked up here only so its listener can be released on dismiss;
        // Search sets its click handler when a search starts.
        val cancel = popup.contentView.findViewById<Button>(R.id.cancel)
        val clear = popup.contentView.findViewById<Button>(R.id.search_clear_btn)
        // Cancelling dismisses the popup, so the dismiss listener then runs too and nulls the same
        // listeners again.
        cancel?.setOnClickListener { cancelSearch(clear, searchView, popup, it) }
        popup.setOnDismissListener { releaseSearchListeners(cancel, clear, popup) }
    }

/**
 * The picker offers only layout, transition and scroll direction, and is seeded from the current
 * preferences before any listener is attached, so the seed calls run with no listener set.
 */
private fun PDFFragment.configureSettingsPicker(contentView: View) {
    (contentView.findViewById<SettingsModePicker>(R.id.settingsMode))?.let { picker ->
        picker.setItemsVisibility(EnumSet.of(
                SettingsMenuItemType.PAGE_LAYOUT,
                SettingsMenuItemType.PAGE_TRANSITION,
                SettingsMenuItemType.SCROLL_DIRECTION
        ))
        picker.setScrollMode(pageScrollDirection())
        picker.setPageLayoutMode(pageLayoutMode())
        picker.setTransitionMode(pageScrollMode())
        // Clearing first means a host that is not a ReaderActivity leaves the picker with no
        // listener.
        picker.setOnModeChangedListener(null)
        (activity as? ReaderActivity)?.let { activity ->
            picker.setOnModeChangedListener(activity.readerMenu.configurationInterface)
        }
    }
}

private fun clearSettingsListener(popup: PopupWindow) {
    (popup.contentView.findViewById<SettingsModePicker>(R.id.settingsMode))?.setOnModeChangedListener(null)
    // Dropping the dismiss listener releases the closure that captured the popup.
    popup.setOnDismissListener(null)
}

/**
 * view is the clicked cancel button itself; button is the clear button.
 */
private fun cancelSearch(button: Button?, searchView: PdfSearchViewModular, popup: PopupWindow, view: View) {
    view.setOnClickListener(null)
    button?.setOnClickListener(null)
    searchView.setSearchViewListener(null)
    popup.dismiss()
}

private fun releaseSearchListeners(cancel: Button?, clear: Button?, popup: PopupWindow) {
    cancel?.setOnClickListener(null)
    clear?.setOnClickListener(null)
    popup.contentView.findViewById<PdfSearchViewModular>(R.id.searchModularView)?.setSearchViewListener(null)
    popup.setOnDismissListener(null)
}
