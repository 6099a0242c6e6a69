/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): the direction pages are scrolled in.
 */
package com.pspdfkit.configuration.page;

public enum PageScrollDirection {
    HORIZONTAL, VERTICAL
}
