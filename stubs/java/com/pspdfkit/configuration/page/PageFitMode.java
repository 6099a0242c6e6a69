/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): how a page is fitted into the view.
 */
package com.pspdfkit.configuration.page;

public enum PageFitMode {
    FIT_TO_SCREEN, FIT_TO_WIDTH
}
