/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): page by page or continuous scrolling.
 */
package com.pspdfkit.configuration.page;

public enum PageScrollMode {
    PER_PAGE, CONTINUOUS
}
