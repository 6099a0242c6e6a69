/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): a source of the bytes of a PDF that is not a
 * plain file (e.g. a PDF inside an archive).
 */
package com.pspdfkit.document.providers;

public interface DataProvider {
    long getSize();
    String getUid();
    String getTitle();
    byte[] read(long offset, long length);
    void release();
}
