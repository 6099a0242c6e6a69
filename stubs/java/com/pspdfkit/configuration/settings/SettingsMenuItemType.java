// Stand-in for the PSPDFKit SDK (not served): settings menu item types, called members only.
package com.pspdfkit.configuration.settings;

/** The rows a SettingsModePicker can show. */
public enum SettingsMenuItemType {
    PAGE_LAYOUT,
    PAGE_TRANSITION,
    SCROLL_DIRECTION
}
