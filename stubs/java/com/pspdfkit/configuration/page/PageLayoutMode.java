/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): one or two pages side by side (AUTO: two in landscape).
 */
package com.pspdfkit.configuration.page;

public enum PageLayoutMode {
    AUTO, SINGLE, DOUBLE
}
