/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): the viewer's day (DEFAULT) or night theme.
 */
package com.pspdfkit.configuration.theming;

public enum ThemeMode {
    DEFAULT,
    NIGHT
}
